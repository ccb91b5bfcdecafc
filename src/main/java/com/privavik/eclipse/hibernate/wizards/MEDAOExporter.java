/*
 * Generates DAO or facade classes, or facade interfaces after genManagerIF, for each mapped
 * entity. It can also add a Spring bean definition for each generated class to a beans XML file.
 * The constructor installs a Cfg2JavaTool that produces MEDAOPojoClass decorators. setupTemplates
 * puts hib2, the entries gathered in contextMap and the exporter itself into the template context.
 * doStart loads the bean file's DOM, runs the export, then saves the file on the display thread.
 * exportPersistentClass skips listed tables, records the generated name and appends a bean wired
 * to sessionFactoryId when none with that id exists.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.tool.MEDAOPojoClass;
import com.privavik.eclipse.hibernate.tool.hbm2x.VDAOExporter;
import com.privavik.eclipse.springhibernate.configuration.SpringBeansConfigFile;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatProcessor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Table;
import org.hibernate.tool.hbm2x.Cfg2JavaTool;
import org.hibernate.tool.hbm2x.pojo.POJOClass;
import org.springframework.ide.eclipse.core.SpringCore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MEDAOExporter extends VDAOExporter {
	private boolean hib2;
	private MECfg2JavaTool c2j;

	private IFile daoBeanFile;
	private String declName, pkgName;
	private String sessionFactoryId;
	private IDOMDocument daoDocument;
	/**
	 * Table names whose classes are not exported; null means every class is exported.
	 */
	private HashSet skipTableFiles;
	/**
	 * Extra template variables; entries with null values are not put into the template context.
	 */
	private HashMap contextMap = new HashMap();
	private boolean generateLocal;
	private boolean generateRemote;
	/**
	 * Local or Remote once genManagerIF has run; null means classes rather than interfaces are
	 * generated.
	 */
	private String ifType;
	
	public MEDAOExporter(boolean hib2, HashSet skipTableFiles) {
		this.hib2 = hib2;
		this.skipTableFiles = skipTableFiles;
		
		// Anonymous subclass so that each POJOClass handed to the templates is an MEDAOPojoClass.
		c2j = new MECfg2JavaTool() {
			public POJOClass getPOJOClass(PersistentClass clazz) {
				return new MEDAOPojoClass(clazz, this);
			}
		};
		
	}
	
	public Cfg2JavaTool getCfg2JavaTool() {
		return c2j;
	}
	
	/**
	 * Passes no skip set, so every persistent class is exported.
	 */
	public MEDAOExporter(Configuration cfg, File destdir, boolean hib2) {
		this(hib2, null);
		setConfiguration(cfg);
		setOutputDirectory(destdir);
	}

	protected void init() {
		super.init();
	}
	
	public void setEjb3(boolean ejb3) {
		super.setEjb3(ejb3);
		// The pattern becomes {package-name}/{class-name}DAO.java, or
		// {package-name}/{class-name}Facade.java when ejb3 is true.
		StringBuffer buf = new StringBuffer("{package-name}/{class-name}"); //$NON-NLS-1$
		buf.append(ejb3 ? "Facade" : "DAO"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append(".java"); //$NON-NLS-1$
		setFilePattern(buf.toString());		
		
	}
	
	/* configures generation of the Local or Remote facade interface */
	public void genManagerIF(boolean local) {
		// For local false the pattern is {package-name}/{class-name}FacadeRemote.java. ifType is
		// also stored as the template variable ifType and changes the declaration name in
		// exportPersistentClass.
		setTemplateName("facadeif.vm"); //$NON-NLS-1$
		ifType = local ? "Local" : "Remote"; //$NON-NLS-1$ //$NON-NLS-2$
		StringBuffer buf = 
			new StringBuffer("{package-name}/{class-name}Facade"); //$NON-NLS-1$
		buf.append(ifType);		
		buf.append(".java"); //$NON-NLS-1$
		setFilePattern(buf.toString());

		contextMap.put("ifType", ifType); //$NON-NLS-1$
	}
	
	protected void setupTemplates() {
		super.setupTemplates();

		/* add hib2 property into context */
		getTemplateHelper().putInContext("hib2", new Boolean(hib2)); //$NON-NLS-1$

		// Copied on each setup, so entries added by addToContext or genManagerIF before the
		// templates are set up take effect.
		for (Object entryObj : contextMap.entrySet()) {
			Map.Entry entry = (Map.Entry)entryObj;
			Object val = entry.getValue();
			if (val != null)
			  getTemplateHelper().putInContext((String)entry.getKey(), val);
		}

		/* expose this exporter to the templates */
		getTemplateHelper().putInContext("daoExporter", this); //$NON-NLS-1$
	}

	public void addToContext(String name, Object val) {
		contextMap.put(name, val);
	}

	public String getExtends() {
	    // hibernateDaoSupport wins over baseDaoClass when both are set; the result is null when
	    // neither is.
	    String ret = (String)contextMap.get("hibernateDaoSupport"); //$NON-NLS-1$
	    if (ret == null)
	    	ret = (String)contextMap.get("baseDaoClass"); //$NON-NLS-1$
	    return ret;
	}
	
	public String getImplementsString(String pkgAndDeclName) {
		// Example: with both flags and com.x.Order the result is implements
		// com.x.OrderFacadeLocal, com.x.OrderFacadeRemote followed by a space; with neither flag
		// it is empty.
		if (generateLocal && generateRemote) {
			return "implements " + pkgAndDeclName + "FacadeLocal, " + pkgAndDeclName + "FacadeRemote "; //$NON-NLS-1$ //$NON-NLS-2$
		} else		
			if (generateLocal)
				return "implements " + pkgAndDeclName + "FacadeLocal "; //$NON-NLS-1$
			else
				if (generateRemote)
					return "implements " + pkgAndDeclName + "FacadeRemote "; //$NON-NLS-1$
		return ""; //$NON-NLS-1$
	}
	
	public void setGenerateLocalInterface(boolean local) {
		generateLocal = local;
	}

	public void setGenerateRemoteInterface(boolean remote) {
		generateRemote = remote;
	}
	
	public void doStart() {
		if (daoBeanFile != null) {
			final SpringBeansConfigFile cfgFile = new SpringBeansConfigFile(daoBeanFile, false);
			if (cfgFile != null)
				daoDocument = cfgFile.getXMLModel().getDocument();
			// The export runs between loading and saving the document so that each
			// exportPersistentClass call can append to daoDocument.
			super.doStart();
			if (cfgFile != null) {
				/* processing completed, write out changes */
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						cfgFile.save();						
					}});
			}			
		} else
		    super.doStart();
	}
	
	protected void exportPersistentClass(Map additionalContext, POJOClass pc) {
		if (skipTableFiles != null) {
			Object decorated = pc.getDecoratedObject();
			if (decorated instanceof PersistentClass) {
				Table table = ((PersistentClass)decorated).getTable();
				// A class is skipped only when its table name matches an entry exactly.
				if (table != null && skipTableFiles.contains(table.getName()))
					return;
			}
				
		}
		super.exportPersistentClass(additionalContext, pc);
		
		// For a class Order this gives OrderDAO or OrderFacade, or OrderFacadeLocal after
		// genManagerIF(true).
		if (ifType == null)
			declName = pc.getDeclarationName() + (ejb3 ? "Facade" : "DAO"); //$NON-NLS-1$ //$NON-NLS-2$
		else
			declName = pc.getDeclarationName() + "Facade" + ifType; //$NON-NLS-1$
		pkgName = pc.getPackageName();
		
		classList.add(declName); 
		
		if (daoDocument != null) {
			// declName and pkgName are fields read by the runnable; syncExec waits for the edit,
			// so it sees this class's values.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					// An existing bean with this id is left unchanged and only logged.
					if (SpringBeansConfigFile.getBeanXMLNode(daoDocument, declName, false) == null) {
						Element beanNode = getDaoBean(daoDocument, declName);
						
						daoDocument.getDocumentElement().appendChild(beanNode);
						format(beanNode);
				    } else
						HibernateCore.getDefault().log(new StatusInfo(IStatus.INFO,
								"DAO bean " + declName + " already existed")); //$NON-NLS-1$ //$NON-NLS-2$
				}});
		}
	}

	public void setDaoBeanFile(IFile daoBeanFile) {
		this.daoBeanFile = daoBeanFile;
	}
	
	public void setSessionFactoryId(String sessionFactoryId) {
		this.sessionFactoryId = sessionFactoryId;
	}

	/**
	 * For declName OrderDAO in package com.x, builds a bean with id OrderDAO and class
	 * com.x.OrderDAO. Its sessionFactory property references the sessionFactoryId bean; the class
	 * name stays unqualified when the package is empty.
	 */
	private Element getDaoBean(Document doc, String nameId) {
		Element daoBean = doc.createElement("bean"); //$NON-NLS-1$
		daoBean.setAttribute("id", nameId); //$NON-NLS-1$
		daoBean.setAttribute("class", Util.isNullOrEmpty(pkgName) ? declName  //$NON-NLS-1$
				: pkgName+"."+declName); //$NON-NLS-1$
	
		Element sfProp = doc.createElement("property"); //$NON-NLS-1$
		daoBean.appendChild(sfProp);
		sfProp.setAttribute("name", "sessionFactory"); //$NON-NLS-1$ //$NON-NLS-2$
		
		Element sfRef = doc.createElement("ref"); //$NON-NLS-1$
		sfProp.appendChild(sfRef);
		sfRef.setAttribute("bean", sessionFactoryId); //$NON-NLS-1$
		
		return daoBean;
	}
	
	/**
	 * A formatting failure is logged and the unformatted node stays in the document.
	 */
	protected void format(Element newNode) {
		try {
			IStructuredFormatProcessor formatProcessor = new FormatProcessorXML();
			formatProcessor.formatNode(newNode);
		} catch (Exception e) {
			SpringCore.log(e.getMessage(), e);
		}
	}
}
