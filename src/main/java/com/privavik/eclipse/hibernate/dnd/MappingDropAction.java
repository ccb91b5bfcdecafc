/*
 * Handles drops of workspace resources onto a structured XML editor by adding each dropped mapping
 * file to a session factory bean. The bean is one whose class attribute
 * HibernateUtils.isLocalSessionFactoryBean accepts. Each mapping file that is on the Java
 * classpath becomes a value entry in the bean's mappingResources property list. run first looks
 * for such a bean around the caret. If none is found and the edited file is the Hibernate
 * project's config file, it looks for the bean whose id equals the configured session factory id.
 * findMappingsParent gathers the paths already listed so that addMappingsConfigs skips them, and
 * all edits run between beginRecording and endRecording on the DOM model.
 */
package com.privavik.eclipse.hibernate.dnd;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.hibernate.util.JavaUtils;
import com.privavik.eclipse.springhibernate.SpringHibernatePlugin;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatContraints;
import org.eclipse.wst.sse.core.internal.format.StructuredFormatContraints;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.ui.internal.AbstractDropAction;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.ISourceEditingTextTools;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.provisional.format.ElementNodeFormatter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class MappingDropAction extends AbstractDropAction {
	
	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
	private static final String ATTR_ID = "id"; //$NON-NLS-1$
	private static final String MAPPING_RESOURCES = "mappingResources"; //$NON-NLS-1$
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ELEMENT_LIST = "list"; //$NON-NLS-1$
	private static final String ELEMENT_BEAN = "bean"; //$NON-NLS-1$
	private static final String ELEMENT_PROPERTY = "property"; //$NON-NLS-1$
	private static final String ELEMENT_VALUE = "value"; //$NON-NLS-1$
	
	/**
	 * True only for files that have a content description whose content type is, or derives from,
	 * DnDSupportUtil.MAPPING_CONTENT_TYPE; folders and projects give false, and a CoreException
	 * while reading the description is logged and treated as not a mapping file.
	 */
	private static final boolean isMappingFile(IResource resource) {
		if (resource.getType() == IResource.FILE) {
			IFile file = (IFile)resource;
			try {
				if (file.getContentDescription() != null && file.getContentDescription().getContentType().isKindOf(DnDSupportUtil.MAPPING_CONTENT_TYPE))
					return true;
			} catch (CoreException e) {
				SpringHibernatePlugin.getDefault().log(e);
			}
		}
		return false;
	}
	
	/**
	 * storage is the existing list element or null; when it is null, the first accepted resource
	 * creates a mappingResources property holding an empty list under parent, and later resources
	 * reuse that list through the local variable.
	 */
	private void addMappingsConfigs(IResource[] resources, Element storage, Set addedMappings, Element parent, IJavaProject jProject) {
		for (int i = 0; i < resources.length; i++) {
			IResource resource = resources[i];
			// Only resources on jProject's classpath pass, since each entry is written as a
			// classpath-relative path.
			if(isMappingFile(resource) && jProject.isOnClasspath(resource)) {
				// The key is the classpath-relative path in portable form with forward slashes;
				// recording it in addedMappings means the same file dropped twice in one gesture
				// yields a single value entry.
				String path =JavaUtils.getClassPathRelativePath(jProject, resource).toPortableString();
				if(!addedMappings.contains(path)) {
					Element property = null;
					if(storage == null) {
						property = parent.getOwnerDocument().createElement(ELEMENT_PROPERTY);
						property.setAttribute(ATTR_NAME, MAPPING_RESOURCES);
						parent.appendChild(property);
						storage = property.getOwnerDocument().createElement(ELEMENT_LIST);
						property.appendChild(storage);
					}
					Element resourceEntry = storage.getOwnerDocument().createElement(ELEMENT_VALUE);
					storage.appendChild(resourceEntry);
					resourceEntry.appendChild(resourceEntry.getOwnerDocument().createTextNode(path));
					addedMappings.add(path);
				}
			}
		}
	}
	
	private void addMappingsToBean(DropTargetEvent event, IJavaProject jProject, 
			Element sessionBean) {
		// Holds the trimmed paths already listed in the bean; findMappingsParent fills it before
		// addMappingsConfigs reads and extends it.
		TreeSet addedMappings = new TreeSet();
		Element editRoot = sessionBean;
		// When an existing list is found, only that list is reformatted; otherwise the whole bean
		// is, because a new property and list may be appended to it.
		Element mappingParent = findMappingsParent(addedMappings, sessionBean);
		if(mappingParent != null)
			editRoot = mappingParent;
		// event.data is taken as an IResource array, the same assumption isSupportedData makes.
		addMappingsConfigs((IResource[])event.data, mappingParent, addedMappings, sessionBean, jProject);
		format(editRoot);
	}
	
	/**
	 * Scans only the bean's direct property children and uses the first one named
	 * mappingResources. Its first list at any depth is returned after the trimmed text of each
	 * direct value child is added to addedMappings. If the property has no list, an empty one is
	 * appended, formatted and returned. null means there is no such property, which tells
	 * addMappingsConfigs to create it.
	 */
	private Element findMappingsParent(Set addedMappings, Element sessionBean) {
		Element mappingsEntry = null;
		
		NodeList beanProps = sessionBean.getChildNodes();
		for (int j = 0; j < beanProps.getLength(); j++) {
			Node beanNode = beanProps.item(j);
			if(beanNode.getNodeType() == Node.ELEMENT_NODE && beanNode.getNodeName().equals(ELEMENT_PROPERTY)) {
				Element property = (Element)beanNode;
				String propertyName = property.getAttribute(ATTR_NAME);
				if(MAPPING_RESOURCES.equals(propertyName)) {
					NodeList entries = property.getElementsByTagName(ELEMENT_LIST);
					if(entries.getLength() == 0) {
						mappingsEntry = property.getOwnerDocument().createElement(ELEMENT_LIST);
						property.appendChild(mappingsEntry);
						format(property);
						return mappingsEntry;
					}
					mappingsEntry = (Element)entries.item(0);
					
					NodeList mappingNodes = mappingsEntry.getChildNodes();
					for (int k = 0; k < mappingNodes.getLength(); k++) {
						Node mappingNode = mappingNodes.item(k);
						if(mappingNode.getNodeType() == Node.ELEMENT_NODE && mappingNode.getNodeName().equals(ELEMENT_VALUE)) {
							// Only the first child of a value is read, and only if it is a text
							// node.
							Node textNode = mappingNode.getFirstChild();
							if(textNode != null && textNode.getNodeType() == Node.TEXT_NODE) {
								addedMappings.add(Util.trimString(textNode.getNodeValue()));
							}
						}
					}
					return mappingsEntry;
				}
			}
		}
		return mappingsEntry;
	}
	
	/**
	 * Treats the editor caret offset as the drop location, maps it to the indexed region there and
	 * walks up the parent chain to the nearest accepted bean. Returns null if the editor has no
	 * ISourceEditingTextTools adapter, the region is not a DOM node, or no ancestor qualifies.
	 */
	private Element findSessionFactoryAtDropLocation(IEditorPart part, IStructuredModel model) {
		ISourceEditingTextTools sourceEditingTextTools= (ISourceEditingTextTools)part.getAdapter(ISourceEditingTextTools.class);
		if(sourceEditingTextTools == null)
			return null;
		int dropOffset = sourceEditingTextTools.getCaretOffset();
		
		IndexedRegion hit = model.getIndexedRegion(dropOffset);
		if(hit instanceof IDOMNode) {
			Node node = (Node) hit;
			while (node != null) {
	        	if(node.getNodeType() == Node.ELEMENT_NODE) {
	        		Element element = (Element)node;
	        		if (ELEMENT_BEAN.equals(node.getNodeName())) { 
	        			String className = element.getAttribute(ATTR_CLASS); 
	        			if (HibernateUtils.isLocalSessionFactoryBean(className))
	        				return (Element)node;
	        		}
	        	}
				node = node.getParentNode();
			}
		}
		return null;
	}	
	
	/**
	 * Returns the first bean, in list order, whose id attribute equals sessionFactoryId, or null;
	 * sessionFactoryId must not be null since equals is called on it.
	 */
	private Element findSessionFactoryDeclaration(String sessionFactoryId, NodeList beanNodes) {
		int beansCount = beanNodes.getLength();
		
		for (int i = 0; i < beansCount; i++) {
			Element beanNode = (Element)beanNodes.item(i);
			String id = beanNode.getAttribute(ATTR_ID); 
			if (sessionFactoryId.equals(id))
				return beanNode;
		}
		return null;
	}
	
	/**
	 * Reformats parent and its subtree with sibling indentation enabled, so inserted nodes are
	 * laid out alongside their neighbours.
	 */
	private void format(Element parent) {
		IStructuredFormatContraints formatConstraints = new StructuredFormatContraints();
		formatConstraints.setFormatWithSiblingIndent(true);
		ElementNodeFormatter formatter = new ElementNodeFormatter();
		formatter.format(parent, formatConstraints);
	}

	/**
	 * Accepts the drop if at least one resource is a mapping file; the rest are filtered out later
	 * in addMappingsConfigs.
	 */
	public boolean isSupportedData(Object data) {
		IResource[] resources = (IResource[])data;
		for (int i = 0; i < resources.length; i++) {
			if(isMappingFile(resources[i]))
				return true;
		}
		return false;
	}

	/**
	 * Returns false when the input is not a file or the editor offers no DOM model; with a DOM
	 * model it returns true even when no bean was found and nothing changed.
	 */
	public boolean run(DropTargetEvent event, IEditorPart targetEditorPart) {
		IEditorInput editorInput = targetEditorPart.getEditorInput();
		IResource resource = (IResource)editorInput.getAdapter(IResource.class);
		if(resource == null || resource.getType() != IResource.FILE)
			return false;
		IJavaProject jProject = JavaCore.create(resource.getProject());
		IStructuredModel structuredModel = (IStructuredModel)targetEditorPart.getAdapter(IStructuredModel.class);
		if(structuredModel instanceof IDOMModel) {
			IDOMModel domModel = (IDOMModel) structuredModel;
			
			Element sessionFactoryBean = findSessionFactoryAtDropLocation(targetEditorPart, structuredModel);
			
			if(sessionFactoryBean == null)
				sessionFactoryBean = findSessionBeanInProject(resource, structuredModel);
			
			if(sessionFactoryBean != null) {
				try {
					// The finally block makes sure endRecording is called even if an edit throws.
					domModel.beginRecording(this);
					addMappingsToBean(event, jProject, sessionFactoryBean);
				} finally { 
					domModel.endRecording(this);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Fallback used only when the edited file's full workspace path equals the Hibernate project's
	 * configured config file. null when the project has no Hibernate project or the paths differ.
	 */
	private Element findSessionBeanInProject(IResource resource, IStructuredModel structuredModel) {
		HibernateProject hProject = HibernateCore.getHibernateProject(resource.getProject());
		if(hProject != null) {
			String configFile = hProject.getConfigFile();
			if(resource.getFullPath().equals(new Path(configFile))) {
				IDOMModel domModel = (IDOMModel) structuredModel;
				IDOMDocument document = domModel.getDocument();
				String sessionFactoryId = hProject.getSessionFactoryId();
				Element documentElement = document.getDocumentElement();
				// getElementsByTagName searches every descendant of the root in document order, so
				// nested beans are matched too.
				NodeList beanNodes = documentElement.getElementsByTagName(ELEMENT_BEAN);
				return findSessionFactoryDeclaration(sessionFactoryId, beanNodes);
			}
		}
		return null;
	}
	
}
