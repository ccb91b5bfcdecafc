/*
 * Shared string constants for the Hibernate plugin: spec version strings, file names, preference
 * keys, a perspective id, template names and image keys. HIBERNATE_CFG_XML_DEFAULT_FILENAME is the
 * name HibernateConfiguration.getFile falls back to when no file name is set.
 */
package com.privavik.eclipse.hibernate.core;

public class HibernateConstants {
	
	/**
	 * The LIBRARYMODULE_CATEGORY constants below reuse these three values, so a category string
	 * and the matching spec string compare equal with equals.
	 */
	public static final String SPEC_21 = "2.1"; //$NON-NLS-1$
	public static final String SPEC_30 = "3.0"; //$NON-NLS-1$
	public static final String SPEC_31 = "3.1"; //$NON-NLS-1$
	
    /**
     * Name of the per-project data file, given as a plain file name with no directory part.
     */
    public static final String PROPERTIES_FILENAME = ".myhibernatedata"; //$NON-NLS-1$

	/**
	 * Used when the configured file name is blank, giving for example "/hibernate.cfg.xml" when
	 * the path is blank too.
	 */
	public static final String HIBERNATE_CFG_XML_DEFAULT_FILENAME = "hibernate.cfg.xml"; //$NON-NLS-1$
	
	public static final String DEFAULT_SESSIONFACTORY_NAME = "HibernateSessionFactory"; //$NON-NLS-1$

    public static final String PREF_COPYLIBS = "me.copyHibernateLibs"; //$NON-NLS-1$

	/**
	 * One library path preference key for each of the three spec versions; changing one of these
	 * strings stops earlier stored values for it from being found.
	 */
	public static final String PREF_LIBPATH_21 = "me.libpath"; //$NON-NLS-1$

	public static final String PREF_LIBPATH_30 = "me.libpath3"; //$NON-NLS-1$

	public static final String PREF_LIBPATH_31 = "me.libpath31"; //$NON-NLS-1$

    /**
     * Unlike most preference keys here, this one carries a full dotted plugin prefix.
     */
    public static final String PREF_INSTALL_HIBTOOLS_NATURE = "com.privavik.eclipse.hibernate.installHTNature"; //$NON-NLS-1$

	/**
	 * Same value as SPEC_21, not a separate category name.
	 */
	public static final String LIBRARYMODULE_CATEGORY_SPEC21 = SPEC_21;

	public static final String LIBRARYMODULE_CATEGORY_SPEC30 = SPEC_30;

	public static final String LIBRARYMODULE_CATEGORY_SPEC31 = SPEC_31;

	/**
	 * Preference keys below are short unprefixed strings, so each one must stay unique within the
	 * store it is used with.
	 */
	public static final String PREF_CONFIG_WIZARD_OPEN_ON_CREATE = "openconfigoncreate"; //$NON-NLS-1$

	public static final String PREF_CONFIG_WIZARD_SET_ACTIVE_ON_CREATE = "setactiveconfigoncreate"; //$NON-NLS-1$

	public static final String PREF_SHOW_CLASSPATH_WARNING = "classpathwarning"; //$NON-NLS-1$

	public static final String PREF_START_MODE = "startmode"; //$NON-NLS-1$

    public static final String PREF_SWITCH_PERSPECTIVE = "switchperspective"; //$NON-NLS-1$

    public static final String PERSPECTIVE_ID = "com.privavik.eclipse.hibernate.perspective.HibernatePerspective"; //$NON-NLS-1$

	public static final String PREF_SWITCH_PERSPECTIVE_HQL = "switchperspective_hql"; //$NON-NLS-1$

	public static final String PREF_SWITCH_PERSPECTIVE_CRITERIA = "switchperspective_criteria"; //$NON-NLS-1$

	/**
	 * Template names; their values must match the names under which the templates are looked up.
	 */
	public static final String SESSION_FACTORY_TEMPLATE = "sessionfactoryjava2"; //$NON-NLS-1$

	public static final String HIBERNATE_CFG_XML_TEMPLATE = "hibernatecfgxml"; //$NON-NLS-1$

	public static final String HIBERNATE_MAPPING_XML_TEMPLATE = "mappingxml"; //$NON-NLS-1$

	public static final String HIBERNATE_MAPPED_OBJECT_TEMPLATE = "mappedobject"; //$NON-NLS-1$

	public static final String HIBERNATE_MAPPED_OBJECT_SUBCLASS_STUB_TEMPLATE = "mappedobjectsub"; //$NON-NLS-1$

	public static final String HIBERNATE_COMPOSITE_ID_CLASS_TEMPLATE = "compositeid"; //$NON-NLS-1$

	/**
	 * Image keys from here to the end; each value must be unique so that two constants do not
	 * resolve to the same image entry.
	 */
	public static final String HIBERNATE_IMAGE = "hibernate"; //$NON-NLS-1$

    public static final String HIBERNATE_ENABLE_WIZ_IMAGE = "enable_wizard_image"; //$NON-NLS-1$

	public static final String HIBERNATE_MAPPING_WIZ_IMAGE = "mapping_wizard_image"; //$NON-NLS-1$

	public static final String HIBERNATE_SUPPORT_PAGE2_IMAGE = "hibernate_support_page2_image"; //$NON-NLS-1$

	public static final String HIBERNATE_SUPPORT_PAGE3_IMAGE = "hibernate_support_page3_image"; //$NON-NLS-1$

	public static final String JAVA_HIBERNATE_PROPERTY_IMAGE = "java_hibernate_property_image"; //$NON-NLS-1$

	public static final String JAVA_HIBERNATE_MAPPING_IMAGE = "java_hibernate_mapping_image"; //$NON-NLS-1$

	public static final String JAVA_PRJ_IMAGE = "jproject_image"; //$NON-NLS-1$

	public static final String HIBERNATE_PROPDIALOG_WIZBAN_IMAGE = "property.wizban_image"; //$NON-NLS-1$

	public static final String ERROR_IMAGE = "error_image"; //$NON-NLS-1$

	public static final String MAPPED_PACKAGE_IMAGE = "package_obj"; //$NON-NLS-1$

	public static final String MAPPED_IMPORTS_IMAGE = "impc_obj"; //$NON-NLS-1$

	public static final String MAPPED_IMPORT_IMAGE = "imp_obj"; //$NON-NLS-1$

	public static final String MAPPED_QUERIES_IMAGE = "queries"; //$NON-NLS-1$

	public static final String MAPPED_QUERY_IMAGE = "query"; //$NON-NLS-1$

	public static final String MAPPED_HQLQUERY_IMAGE = "query_hql"; //$NON-NLS-1$

	public static final String MAPPED_TABLE_IMAGE = "table_obj"; //$NON-NLS-1$

	public static final String MAPPED_CLASS_IMAGE = "class_obj"; //$NON-NLS-1$

	public static final String MAPPED_COMPONENT_IMAGE = "nested_class_obj"; //$NON-NLS-1$

	public static final String MAPPED_FIELD_IMAGE = "field_private_obj"; //$NON-NLS-1$

	public static final String MAPPED_IDENTIFIER_IMAGE = "identifier_private"; //$NON-NLS-1$

	public static final String MAPPED_IDENTIFIER_CLASS_IMAGE = "identifier_class"; //$NON-NLS-1$

	public static final String MAPPED_MANY_TO_ONE_IMAGE = "many_to_one"; //$NON-NLS-1$

	public static final String MAPPED_COLLECTION_IMAGE = "collection"; //$NON-NLS-1$

	public static final String MAPPED_COLLECTION_CLASS_IMAGE = "collection_class_obj"; //$NON-NLS-1$

	public static final String MAPPED_DISCRIMINATOR_IMAGE = "discriminator"; //$NON-NLS-1$
    
}
