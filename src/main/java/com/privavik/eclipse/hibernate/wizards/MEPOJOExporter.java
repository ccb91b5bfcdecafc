/*
 * Generates POJO Java sources from a Hibernate configuration in single, abstract or concrete class
 * mode. It skips classes mapped to listed tables, and in concrete mode it leaves existing files
 * alone. doStart requires a file pattern and loads the known entity names from the persistence
 * model. It then exports per class, entities first and then the components collected from them,
 * through the nested tool that creates the project's own POJO class wrappers. exportPOJO records
 * every exported class and each entity name not yet in the model. After export, those names are
 * added to the model and saved on the display thread.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.tool.MEComponentPOJOClass;
import com.privavik.eclipse.hibernate.tool.hbm2x.VPOJOExporter;
import com.privavik.eclipse.hibernate.util.PersistenceFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.mapping.Component;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Table;
import org.hibernate.tool.hbm2x.Cfg2JavaTool;
import org.hibernate.tool.hbm2x.ConfigurationNavigator;
import org.hibernate.tool.hbm2x.ExporterException;
import org.hibernate.tool.hbm2x.pojo.POJOClass;
import org.hibernate.util.StringHelper;

public class MEPOJOExporter extends VPOJOExporter {
	
	/**
	 * Passed to each POJO class and, through setupContext, to templates as pojoMode. Concrete mode
	 * also switches the template and keeps files that already exist.
	 */
	public static final int SINGLE_CLASS_MODE = 0;

	public static final int ABSTRACT_CLASS_MODE = 1;
	
	public static final int CONCRETE_CLASS_MODE = 2;

	private MEPOJOCfg2JavaTool c2j;

	private int mode;
	private String filePattern;
	/**
	 * Names of tables whose entities and components are not exported; null turns this filter off.
	 */
	private HashSet skipTableNames;
	private PersistenceFile pModel;
	/**
	 * Filled in doStart only when pModel is set, so setPersistenceModel must be called before
	 * doStart for entity tracking to work.
	 */
	private Set entities;
	/**
	 * Qualified names of exported entities that the persistence model did not list yet.
	 */
	private List newEntityList = new ArrayList();

	public MEPOJOExporter(String baseClass, int mode,
			HashSet skipTableNames) {
		this.mode = mode;
		this.skipTableNames = skipTableNames;
		init();
		c2j = new MEPOJOCfg2JavaTool(baseClass);
		if (mode == CONCRETE_CLASS_MODE) {
			setTemplateName("pojo/ConcretePojo");
		}
	}

	public void setPersistenceModel(PersistenceFile pModel) {
		this.pModel = pModel;
	}

	/**
	 * Reads the pattern copy kept by setFilePattern. For example,
	 * "{package-name}/{class-name}.java" with shop.model.Order gives "shop/model/Order.java", and
	 * a class in the default package gives "./Order.java".
	 */
	protected String resolveFilename(POJOClass pojoc) {
		String result = StringHelper.replace(filePattern, "{class-name}", pojoc
						.getDeclarationName());
		String packName = StringHelper.replace(pojoc.getPackageName(), ".", "/");
		if (StringHelper.isEmpty(packName) ) {
			packName = ".";
		}
		result = StringHelper.replace(result, "{package-name}", packName);
		return result;
	}

	protected void exportPOJO(Map additionalContext, POJOClass pojoc) {
		Object decoratedObject = pojoc.getDecoratedObject();
		if (skipTableNames != null) {
			Table table = null;
			if (decoratedObject instanceof PersistentClass) {
				table = ((PersistentClass)decoratedObject).getTable();
			} else if (decoratedObject instanceof Component) {
				table = ((Component)decoratedObject).getTable();
			}
			if (table != null && skipTableNames.contains(table.getName())) {
				return;
			}
		}
				
		String className = pojoc.getDeclarationName();
		// Recorded before the concrete-mode file check, so classes whose files already exist are
		// still listed and registered as entities.
		classList.add(className);
		if (pModel != null) {
			// The entity name is the package-qualified class name, or just the class name when
			// there is no package.
			String entityName = pojoc.getPackageName();
			if (Util.isNullOrEmpty(entityName)) {
				entityName = className;
			} else {
				entityName += "." + className;
			}
			if (!entities.contains(entityName)) {
				newEntityList.add(entityName);
			}
		}
		// An existing concrete class file is not regenerated, so its content is kept.
		if (mode == CONCRETE_CLASS_MODE) {
			// check if file exists
			File file = new File(getOutputDirectory(), resolveFilename(pojoc));
			if (file.exists()) {
				return;
			}
		}
		super.exportPOJO(additionalContext, pojoc);
	}

	protected void setupContext() {
		// Put in place before the superclass builds the template context, so templates can read
		// the mode.
		getProperties().put("pojoMode", new Integer(mode));
		super.setupContext();
	}

	public void setFilePattern(String string) {
		super.setFilePattern(string);
		// Kept locally because resolveFilename and doStart read the pattern directly.
		filePattern = string;
	}

	public Cfg2JavaTool getCfg2JavaTool() {
		return c2j;
	}

	public class MEPOJOCfg2JavaTool extends MECfg2JavaTool {
		private String baseClass;

		public MEPOJOCfg2JavaTool(String baseClass) {
			this.baseClass = baseClass;
		}

		public POJOClass getPOJOClass(PersistentClass pc) {
			return new MEEntityPOJOClass(pc, this, baseClass, mode);
		}

		/**
		 * In EJB3 output, components always use single class mode, whatever the exporter's mode
		 * is.
		 */
		public POJOClass getPOJOClass(Component component) {
			return new MEComponentPOJOClass(component, this, baseClass, ejb3
					? SINGLE_CLASS_MODE
					: mode);
		}

		/**
		 * Wraps the component iterator lazily: each component is turned into a POJO class when
		 * next is called, and remove is passed through.
		 */
		public Iterator getPOJOComponentIterator(final Iterator components) {
			return new Iterator() {
				public Object next() {
					Component component = (Component) components.next();
					return getPOJOClass(component);
				}

				public boolean hasNext() {
					return components.hasNext();
				}

				public void remove() {
					components.remove();
				}
			};
		}

	}

	public void doStart() {
		if (filePattern == null)
			throw new ExporterException(
					"File pattern not set on GenericExporter");

		if (pModel != null) {
			entities = pModel.getEntityClasses();
		}

		// A pattern with {class-name} means one file per class, handled by exportClasses; any
		// other pattern is handed to the superclass.
		if (filePattern.indexOf("{class-name}") >= 0) {
			exportClasses();
		} else {
			super.doStart();
		}

		if (pModel != null) {
			// Runs after all exports so the model is updated and saved once, with the full list.
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					pModel.addEntities(newEntityList);
					pModel.save();
				}
			});
		}
	}

	/**
	 * All entities are exported first while their components are collected, and then the
	 * components are exported. exportedKeys is shared by both loops.
	 */
	private void exportClasses() {
		Map components = new HashMap();
		MEPOJOCfg2JavaTool c2j = (MEPOJOCfg2JavaTool) getCfg2JavaTool();
		Iterator classes = c2j.getPOJOIterator(getConfiguration()
				.getClassMappings());
		HashMap exportedKeys = new HashMap();
		while (classes.hasNext()) {
			POJOClass element = (POJOClass) classes.next();
			ConfigurationNavigator.collectComponents(components, element);
			exportPersistentClass(exportedKeys, element);
		}
		Iterator pocomponents = c2j.getPOJOComponentIterator(components
				.values().iterator());
		while (pocomponents.hasNext()) {
			POJOClass element = (POJOClass) pocomponents.next();
			exportComponent(exportedKeys, element);
		}
	}
}
