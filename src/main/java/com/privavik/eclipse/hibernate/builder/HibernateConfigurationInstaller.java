/*
 * Writes Hibernate setup into a workspace project. It generates a configuration file and a session
 * factory class from Velocity templates. It adds mapping resources either to a Hibernate
 * configuration file or to a Spring beans file, and copies JDBC driver jars with an optional
 * classpath update. All members are static and the constructor is private. Most entry points
 * gather failures as IStatus objects and return either an OK status or a MultiStatus wrapping
 * them. XML changes go through the structured DOM model, new elements are reindented by format,
 * and the model is then saved.
 */
package com.privavik.eclipse.hibernate.builder;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateConfiguration;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HibernateConfigProvider;
import com.privavik.eclipse.hibernate.util.HibernateREFile;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.hibernate.util.MappingModelUtils;
import com.privavik.eclipse.hibernate.util.VelocityRunner;
import com.privavik.eclipse.springhibernate.configuration.SpringBeansConfigFile;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatProcessor;
import org.eclipse.wst.xml.core.internal.XMLCorePlugin;
import org.eclipse.wst.xml.core.internal.document.TextImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Installs hibernate configuration files<br>
 * 
 * 
 */
public class HibernateConfigurationInstaller extends HibernateInstallerSupport
{
	private HibernateConfigurationInstaller()
	{
	}

	/**
	 * Monitor work totals 10 units: 5 are reported up front and the other 5 go to the Velocity run
	 * through a sub-monitor. A null configFilePath falls back to the project's configured file. An
	 * existing file without overwrite makes an error, and then the template is never run.
	 */
	public static IStatus installConfigFile(final HibernateConfiguration configuration, HibernateProject hibernateProject,
			String configFilePath, final boolean overwrite, IProgressMonitor monitor)
	{
		VelocityRunner vr = null;
		List status = new ArrayList();
		monitor.beginTask("", 10); //$NON-NLS-1$
		monitor.subTask(Messages.HibernateConfigurationInstaller_taskname_create_configuration_file);
		monitor.worked(5);
		IFile file = null;
		try
		{
			// verify whether file can be created
			try
			{
					if(configFilePath==null)
						configFilePath = hibernateProject.getConfigFile();
					file = HibernateCore.getWorkspace().getRoot().getFile( new Path(configFilePath)  );
				    

				if (file.exists() && !overwrite)
				    status.add(new Status(IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, //$NON-NLS-1$
						    MessageFormat.format(Messages.HibernateConfigurationInstaller_error_file_exists, 
						    		new Object[]{file.getName()}), null));
			} catch (Exception ex)
			{
			    status.add(new Status(IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, //$NON-NLS-1$
					    MessageFormat.format(Messages.HibernateConfigurationInstaller_error_invalid_path, 
					    		new Object[]{configFilePath}), ex)); 
			}

			// The template runs only if the path checks added no error.
			if (status.isEmpty())
			{
				try
				{
					vr = new VelocityRunner("hibernatecfgxml", file, true); //$NON-NLS-1$

					vr.add("config", configuration); //$NON-NLS-1$
					// determine codeset, defaulting to UTF-8
					String codeset = XMLCorePlugin.getDefault().getPluginPreferences()
							.getString("outputCodeset"); //$NON-NLS-1$
					// An empty preference means the XML plugin has no output codeset set, so UTF-8
					// is used. The same value goes into the template's XML declaration and into
					// the writer encoding, so the two agree.
					if (Util.isNullOrEmpty(codeset))
						codeset = "UTF-8"; //$NON-NLS-1$
					vr.add("xmlencoding", codeset); //$NON-NLS-1$
					vr.setEncoding(codeset);
					vr.add(
							"hibernateVersion", HibernateCore.getHibernateDTDVersionString(hibernateProject)); //$NON-NLS-1$
					// Any exception from template setup or output is both returned in the status
					// and logged.
					vr.run(new SubProgressMonitor(monitor, 5));
				} catch (Exception ex)
				{
					IStatus errorStatus = new Status(IStatus.ERROR,
							"com.privavik.eclipse.hibernate", 0, MessageFormat.format( //$NON-NLS-1$
									Messages.HibernateConfigurationInstaller_error_creating_config_file,
									new Object[]{file.getName()}), ex); 
					status.add(errorStatus);
					HibernateCore.getDefault().log(errorStatus);
				}
			}

		} finally
		{
			monitor.done();
		}
		if (status.isEmpty())
			return Util.getOKStatus();
		else
			return new MultiStatus("com.privavik.eclipse.hibernate", 0, (IStatus[]) status  //$NON-NLS-1$
					.toArray(new IStatus[status.size()]),
					Messages.HibernateConfigurationInstaller_error_unable_to_create_config_file, null);
	}

	//--------------------------------------------------------------------------------
	
	/**
	 * Installs mapping files into configuration file
	 * @return Status
	 */
	public static IStatus createSpringMapping(HibernateProject project, IFile configFile, List resources)
	{
		// The session factory id names the Spring bean whose "mappingResources" property is
		// edited; without it the method fails before loading the file.
		String sessionFactoryId = project.getSessionFactoryId();
		
		if(Util.isNullOrEmpty(sessionFactoryId))
			return new StatusInfo(IStatus.ERROR, Messages.HibernateConfigurationInstaller_error_null_session_factory_id);
		
		SpringBeansConfigFile springBeansConfig= new SpringBeansConfigFile(configFile, false);
		IDOMModel model = springBeansConfig.getXMLModel();
		Node beanNode = springBeansConfig.getBeanXMLNode(sessionFactoryId);
	
		IDOMDocument xmlDoc = model.getDocument();
		
		// The file is saved only when the bean exists; an unknown bean id returns an error and
		// leaves the file untouched.
		if(beanNode!=null)
		{
			// The property node and its list are created on demand, so a bean with no
			// mappingResources property gains one.
			Node mappingResourcesNode = getMappingResourcesNode(xmlDoc,beanNode);
			Node listNode = getListNode(xmlDoc,mappingResourcesNode);
			for( Object resource : resources )
			{
				addSpringMapping(xmlDoc,listNode,(String)resource);
			}
			
			springBeansConfig.save();
		}
		else
		{
			return new StatusInfo(IStatus.ERROR, Messages.HibernateConfigurationInstaller_error_specified_bean_not_exist);
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Add a spring mapping
	 * @param xmlDoc
	 * @param listNode
	 * @param value
	 */
	private static void addSpringMapping(Document xmlDoc,Node listNode,String value)
	{
		
		// A resource is skipped when any existing value child holds the same trimmed text; for
		// example, " a.hbm.xml " matches "a.hbm.xml".
		NodeList children = listNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (("value".equals(child.getNodeName())) )
			{
				if (value.equals(getStringValue(child)))
				{
					HibernateCore.getDefault().log(new StatusInfo(IStatus.INFO, "Mapping already existed"));
					return;
				}
					
			}
		}
		
		Element mapping = xmlDoc.createElement("value");
		Node data = xmlDoc.createTextNode(value);
		mapping.appendChild(data);
		// The new value element goes at the end of the list, after any whitespace text nodes
		// already there.
		listNode.appendChild(mapping);      
      
		format(mapping);

	}
	
	/**
	 * Returns the string value of the given node.
	 * <p>
	 * Note: The returned value doesn't contain any whitespace at the beginning or end.
	 * 
	 * @return String the string value of the text node or an empty string if the given Node is not a text node or
	 *         contains no text.
	 */
	public static String getStringValue(Node node)
	{
		// Only the first child is examined, so a value whose first child is a comment or element
		// reads as empty.
		Node child = node.getFirstChild();
		if (!(child instanceof TextImpl))
		{
			return ""; //$NON-NLS-1$
		}
		TextImpl text = (TextImpl) child;
		String value = text.getNodeValue();
		return value != null ? value.trim() : ""; //$NON-NLS-1$
	}
		
	/**
	 * Locates list node inside the property node. If list node is not found, then create it. 
	 * @param xmlDoc
	 * @param propertyNode
	 * @return
	 */
	private static Node getListNode(Document xmlDoc,Node propertyNode)
	{
		NodeList list = propertyNode.getChildNodes();
		for (int i = 0; i < list.getLength(); i++)
		{
			Node child = list.item(i);
			// The first list child is used, even if the property holds several.
			if (("list".equals(child.getNodeName())))
			{
			
				return child;
			}
		}

		//must create list node
		Element elem = xmlDoc.createElement("list");
		propertyNode.appendChild(elem);

		format(elem);
		
		return elem;
	}
	
	/**
	 * Locate the property node inside the root xmlDoc contains name="mappingResources" attribute	
	 * @param xmlDoc
	 * @param beanNode
	 * @return
	 */
	private static Node getMappingResourcesNode(Document xmlDoc,Node beanNode)
	{
		NodeList properties = beanNode.getChildNodes();
		

		for (int i = 0; i < properties.getLength(); i++)
		{
			Node child = properties.item(i);
			// Matches property children by their name attribute; the first one named
			// "mappingResources" is returned.
			if (("property".equals(child.getNodeName())))
			{
			   Node attribute = child.getAttributes().getNamedItem("name");
			   if(attribute!=null)
			   {
			   	String nodeValue = attribute.getNodeValue();
					if("mappingResources".equals(nodeValue))
					{
						return child;
					}
			   }
			}
		}
		
		//found nothing => must create
		Element property = xmlDoc.createElement("property");
		// A new property is created with an empty list already inside, so the later getListNode
		// call finds that list instead of creating a second one.
		property.setAttribute("name", "mappingResources");

		Element elem = xmlDoc.createElement("list");
		property.appendChild(elem);

		beanNode.appendChild(property);
		
		format(property);
		
		return property;
	}
	
	/**
	 * Format new modification
	 * @param node
	 */
	protected static void format(Element node)
	{
		
        // Formatting failures are only logged, so callers go on to save the edited but unformatted
        // model.
        try
        {
        	IStructuredFormatProcessor formatter=new FormatProcessorXML();
    		formatter.formatNode(node);
        }
        catch (Exception e)
        {
        	HibernateCore.getDefault().log(e.getMessage(), e);
        }
	}
	
	//--------------------------------------------------------------------------------
	
	/**
	 * Installs mapping files into configuration file
	 * @param project
	 * @param resources
	 *            Mapping resources to add
	 * @param monitor
	 * @return Status
	 */
	public static IStatus updateMappings(HibernateProject project, List resources, IProgressMonitor monitor)
	{
		// Same 10-unit monitor scheme as installConfigFile, but the second half of the work is
		// never reported.
		List status = new ArrayList();
		monitor.beginTask("", 10); //$NON-NLS-1$
		monitor.subTask(Messages.HibernateConfigurationInstaller_taskname_update_mappings);
		monitor.worked(5);
		
				
		IFile configFile = null;
		try
		{
			configFile = HibernateCore.getWorkspace().getRoot().getFile( new Path(project.getConfigFile())  );
		} catch (Exception ex)
		{
		    status.add(new Status(IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, //$NON-NLS-1$
				    MessageFormat.format(Messages.HibernateConfigurationInstaller_error_invalid_path, 
				    		new Object[]{project.getConfigFile()}), ex)); 
		}
		
		// Spring bean files are handed off entirely to createSpringMapping, whose status is
		// returned directly.
		if(HibernateUtils.isSpringConfigFile(configFile))
		{
			return createSpringMapping(project,configFile,resources);
		}
		else
		{
			if (status.isEmpty())
			{
				HibernateREFile configXmlFile = null;
				try
				{				
					configXmlFile = new HibernateREFile(configFile);
					IDOMDocument xmlDoc = configXmlFile.getXMLDocument();
					
					// The whole document is reformatted and saved only when createMapping
					// succeeds; otherwise its error status is returned unchanged.
					IStatus modifyStatus = createMapping(xmlDoc, resources);
					if (modifyStatus.isOK())
					{
						format(xmlDoc.getDocumentElement());
						configXmlFile.save();
					}
					else
						status.add(modifyStatus);
				} 
				catch (Exception ex)
				{
					IStatus errorStatus = new Status(IStatus.ERROR,
							"com.privavik.eclipse.hibernate", 0, MessageFormat.format( //$NON-NLS-1$
									Messages.HibernateConfigurationInstaller_error_updating_config_file,
									new Object[]{configFile.getName()}), ex); 
					status.add(errorStatus);
					HibernateCore.getDefault().log(errorStatus);
				} 
				finally
				{
					// The model is released in every case, including after save or an exception.
					if (configXmlFile != null)
						configXmlFile.release();
				}
			}
		}
	

		
		if (status.isEmpty())
			return Util.getOKStatus();
		else
			return new MultiStatus("com.privavik.eclipse.hibernate", 0, (IStatus[]) status  //$NON-NLS-1$
					.toArray(new IStatus[status.size()]),
					Messages.HibernateConfigurationInstaller_error_unable_to_update_config_file, null);
	}

	/**
	 * Creates mapping files in the config file.
	 * 
	 * @param document
	 * @param resources
	 * @return Status
	 */
	private static IStatus createMapping(IDOMDocument document, List resources)
	{
		// Existing resource attributes go into a set, and each new resource is added to it once
		// created. For input ["a", "b", "a"] with "a" already present, only "b" is created.
		NodeList mappingNodes = document.getElementsByTagName(HibernateConfigProvider.MAPPING);
		// skip existing mapping resources and remember last one
		Set existingResources = new TreeSet();
		for (int i = 0; i < mappingNodes.getLength(); i++)
			existingResources.add(((IDOMElement) mappingNodes.item(i)).getAttribute(HibernateConfigProvider.RESOURCE));
		
		// Holds the last existing mapping element, which sets where new mappings go; it is null
		// when the file has no mappings.
		Node insertBefore = mappingNodes.getLength() > 0 ? mappingNodes.item(mappingNodes.getLength() - 1) : null;
		
			
		List mappingElementList = new ArrayList(resources.size());
		
		for (Iterator iter = resources.iterator(); iter.hasNext();)
		{
			String resource = (String) iter.next();
			if (!existingResources.contains(resource))
			{
				Element mapping = document.createElement(HibernateConfigProvider.MAPPING);
				mapping.setAttribute(HibernateConfigProvider.RESOURCE, resource);
				mappingElementList.add(mapping);
				existingResources.add(resource);
			}
				
		
			
		}
		

			// Only the first session-factory element is used; a file without one returns an error
			// and nothing is inserted.
			Node sessFactory = document.getElementsByTagName(HibernateConfigProvider.SESSION_FACTORY).item(0);
			if (sessFactory != null)
			{
				NodeList factChildren = sessFactory.getChildNodes();
				int idx = 0;
				if (insertBefore == null)
					idx = factChildren.getLength();
				else if (factChildren != null && factChildren.getLength() > 0)
					// advance the index past the last existing mapping
					for (Node child = null; (idx < factChildren.getLength() && (insertBefore != child)); idx++)
						child = factChildren.item(idx);
				
				insertNodesAtIndex(sessFactory,mappingElementList,idx);
				return Util.getOKStatus();
			} else
				return new Status(IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, //$NON-NLS-1$
						Messages.HibernateConfigurationInstaller_error_config_file_contains_errors, null);
		
	}

	
	/**
	 * Inserts list of nodes into specified container node at selected index. Index properties follows the rule:
	 * 
	 * <ul>
	 * <li>index = 0 - 			nodes will be inserted at the begining of the list of children</li>
	 * <li>index = -1 = length - nodes will be appended as the last child</li>
	 * <li>NODES WILL BE PLACED BEHIND NODE AT SPECIFIED INDEX</li>
	 * </ul>
	 * @param parent
	 * @param nodesList
	 * @param index
	 */
	private static void insertNodesAtIndex(Node parent, List nodesList, int index)
	{
		NodeList insertionPointList = parent.getChildNodes();
		
		if(index==-1)
			index=insertionPointList.getLength();
		
		Node insertionPoint = (index< insertionPointList.getLength()) ? insertionPointList.item(index): null;
		
		int previousIndex = index-1;
		Node prevNode  = (previousIndex < insertionPointList.getLength()) ? insertionPointList.item(previousIndex) : null;
		
		// If the child just before the index is whitespace text, insertion moves in front of it.
		// Appending to [m1, ws] then places new nodes between m1 and ws instead of after the
		// trailing whitespace.
		if(MappingModelUtils.isWhitespaceTextNode( prevNode ))
			insertionPoint = prevNode;
		
		for( Iterator i = nodesList.iterator(); i.hasNext(); )
		{
			Node node = (Node) i.next();
			
			// Attribute nodes become attributes of the parent instead of children.
			if(node.getNodeType()==Node.ATTRIBUTE_NODE)
		    {
			  ((Element)parent).setAttributeNode((Attr)node);
			}
		    else
		    {
			  parent.insertBefore(node,insertionPoint);
		    }
		}
	}
	
	/**
	 * Copies JDBC driver libraries into project and optionally adds it to classpath
	 * 
	 * @param projectToModify
	 * @param source
	 *            source paths
	 * @param lib
	 *            destination
	 * @param overwriteExisting
	 * @param addToClasspath
	 * @param monitor
	 * @return Status
	 */
	public static IStatus installJdbcLibrary(IProject projectToModify, List source, IPath lib,
			boolean overwriteExisting, boolean addToClasspath, IProgressMonitor monitor)
	{
		List status = new ArrayList();
		IProject project = projectToModify;
		ArrayList jars = new ArrayList();

		// One monitor unit per source jar plus one more for the classpath step.
		int steps = source.size() + 1;
		monitor.beginTask(Messages.HibernateConfigurationInstaller_taskname_copy_jdbc_libraries, steps);
		try
		{
			if (status.isEmpty())
			{
				for (int i = 0; i < source.size(); i++)
				{
					IPath pathToSource = new Path((String) source.get(i));
					monitor
							.subTask(
									MessageFormat
											.format(
													Messages.HibernateConfigurationInstaller_taskname_installing_jdbc,
													new Object[]
													{
														pathToSource
																.lastSegment()
													}
									)
							);

					// installLibrary returns null when it skips an existing file, an IStatus when
					// it fails, and the copied file's workspace path when it succeeds. Only the
					// paths go on to the classpath step.
					Object modifyStatus = installLibrary(project, pathToSource, lib, overwriteExisting, monitor);
					if (modifyStatus != null)
					{
						if (modifyStatus instanceof IStatus)
						{
							status.add(modifyStatus);
						} else
						{
							jars.add(modifyStatus);
						}
					}
					monitor.worked(1);
				}
			}
			// Runs after every copy, with only the jars actually copied in this call.
			installClassPathEntry(project, jars, addToClasspath, monitor);
		} finally
		{
			monitor.done();
		}
		if (status.isEmpty())
			return Util.getOKStatus();
		else
			return new MultiStatus("com.privavik.eclipse.j2eedt.core", 0, (IStatus[]) status //$NON-NLS-1$
					.toArray(new IStatus[status.size()]),
					Messages.HibernateConfigurationInstaller_error_unable_to_copy_jdbc_libraries, null);
	}

	/**
	 * Collects collisions for JDBC driver libraries
	 * 
	 * @param project
	 * @param source
	 * @param lib
	 * @return
	 */
	public static IFile[] findLibCollisions(IProject project, List source, IPath lib)
	{
		// Reports only destination files that already exist in the lib folder for sources that
		// exist on disk.
		return findPathCollisions(project, lib, getDriverJarLibraryPaths(source));
	}

	/**
	 * Returns drivers list
	 * 
	 * @return
	 */
	private static IPath[] getDriverJarLibraryPaths(List source)
	{
		if (!source.isEmpty())
		{
			int len = source.size();
			IPath[] pathsToSourceArray = new Path[len];
			for (int i = 0; i < len; i++)
			{
				IPath pathToSource = new Path((String) source.get(i));
				pathsToSourceArray[i] = pathToSource;
			}
			return pathsToSourceArray;
		} else
		{
			return new Path[0];
		}
	}

	/**
	 * Returns the open editor for an input, or null if there is none
	 * 
	 * @param input
	 */
	private static IEditorPart getEditorForInput(IEditorInput input)
	{
		// Searches every page of every workbench window and returns the first editor found for the
		// input.
		IWorkbenchWindow[] windows = Util.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++)
		{
			IWorkbenchWindow window = windows[i];
			IWorkbenchPage[] pages = window.getPages();
			for (int j = 0; j < pages.length; j++)
			{
				IWorkbenchPage page = pages[j];
				IEditorPart part = page.findEditor(input);
				if (part != null)
					return part;
			}
		}

		return null;
	}

	/**
	 * Generates the session factory class into the named package, creating the package if it does
	 * not exist. The file name is the base class name plus ".java". Any failure becomes an error
	 * status holding the exception message, not a thrown exception.
	 */
	public static IStatus createSessionFactory(IProgressMonitor monitor, IPackageFragmentRoot packageFragment,
			HibernateProject project, boolean java2Legacy)
	{
		IStatus status = Util.getOKStatus();
			
		String sfname = project.getSessionFactoryName();
		String packageName = project.getSessionFactoryPackageName();

		monitor
				.subTask(Messages.HibernateConfigurationInstaller_taskname_creating_sf);
		IPackageFragment targetPackage = packageFragment.getPackageFragment(packageName);
		try
		{
			if (!targetPackage.exists())
				targetPackage = packageFragment.createPackageFragment(packageName, false, monitor);

			monitor.worked(2);

			String baseClassname = JavaMetaUtils.getBaseClassname(sfname);

			IFile file = Util.getWorkspace().getRoot().getFile(
					targetPackage.getPath().append(baseClassname).addFileExtension("java")); //$NON-NLS-1$
			VelocityRunner vr = new VelocityRunner("sessionfactoryjava2", file); //$NON-NLS-1$
			IPath configPathOptional = new Path(project.getConfigFile());
			configPathOptional = JavaMetaUtils.makeClasspathRelative(project.getProject(), configPathOptional);
			
			IFile configFile = HibernateCore.getWorkspace().getRoot().getFile(new Path(project.getConfigFile()));
			
			IPath configPath = null;
			// Spring bean files get the fixed location "/hibernate.cfg.xml". Otherwise the config
			// path is made relative to the classpath, then absolute, so a resource
			// "conf/hibernate.cfg.xml" becomes "/conf/hibernate.cfg.xml".
			if(HibernateUtils.isSpringConfigFile(configFile))
			{
				 configPath = new Path("/hibernate.cfg.xml"); //hard coded for Spring config files
			}
			else
			{
				configPath = configPathOptional;
			}
			configPath = configPath.makeAbsolute();
			
			vr.add( "configLocation", configPath.toString() ); //$NON-NLS-1$
			
			vr.add("packageName", packageName); //$NON-NLS-1$
			vr.add("baseClassname", baseClassname); //$NON-NLS-1$
			vr.add("hibernateVersion", project.getVersion()); //$NON-NLS-1$
			
			// The "java5" template flag is set only when legacy Java 2 output is not requested.
			if(!java2Legacy)
				vr.add("java5", "true"); //$NON-NLS-1$
			
			vr.run(monitor);
			
			monitor.worked(2);
		} catch (Exception ex)
		{
			status = new StatusInfo(IStatus.ERROR, MessageFormat.format(
					Messages.HibernateConfigurationInstaller_error_unable_to_create_sf,
					new Object[] { ex.getMessage() }
			));
		} finally
		{
			// Writes back the name read at the start, whether or not generation succeeded.
			project.setSessionFactoryName(sfname);
			monitor.done();
		}
		return status;
	}

	/**
	 * Builds the same path that createSessionFactory writes to, so the two must stay in step when
	 * naming changes.
	 */
	public static IFile getSessionFactoryFile(HibernateProject project,IPackageFragmentRoot packageFragment)
	{
		
			
		String baseClassname = JavaMetaUtils.getBaseClassname(project.getSessionFactoryName());

		IPackageFragment targetPackage = packageFragment.getPackageFragment(project.getSessionFactoryPackageName());
		return Util.getWorkspace().getRoot().getFile(
				targetPackage.getPath().append(baseClassname).addFileExtension("java")); //$NON-NLS-1$
		
	}
}
