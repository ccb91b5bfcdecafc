/*
 * Keeps a set of localized text strings as public static fields that Eclipse's NLS class fills in
 * from one properties bundle, named by BUNDLE_NAME, when the class is first initialized. The
 * static initializer calls NLS.initializeMessages, which reads the bundle and copies each entry
 * into the field whose name equals the entry's key exactly. Other code reads the fields directly,
 * so it needs no bundle lookup of its own. The class is never instantiated and holds no state
 * other than these fields. The values are set once, during class initialization, before any
 * reading code can see the class.
 */
package com.privavik.eclipse.hibernate.core;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS is what makes the inherited static initializeMessages and bind helpers reachable
 * without a qualifier. The subclass adds only fields, the bundle name and a private constructor.
 */
public class Messages extends NLS {
    /**
     * Base name of the bundle in dotted form. NLS turns the dots into slashes and appends
     * .properties, so the default file sits beside this class as messages.properties. For a
     * default locale such as fr_CA it also tries messages_fr_CA.properties and
     * messages_fr.properties, and the more specific file wins for any key it defines.
     */
    private static final String BUNDLE_NAME = "com.privavik.eclipse.hibernate.core.messages";

    /**
     * Every field below follows the same contract. It is public, static, not final, and has no
     * initializer, so it starts as null and is then set by NLS during class initialization. NLS
     * writes only fields with exactly these modifiers, so adding final would stop the value from
     * ever being assigned.
     */
    public static String ConnectionDetailsPart_description_connection_details;

    /**
     * Field order carries no meaning to NLS. It matches keys by the field's name through
     * reflection, so moving declarations around does not change any value.
     */
    public static String ConnectionDetailsPart_radio_use_jdbc_driver;

    /**
     * A key in the properties file with no field of the same name is not loaded into any field.
     * Adding a new string therefore needs both a field here and an entry in the bundle.
     */
    public static String ConnectionDetailsPart_radio_use_jndi_datasource;

    /**
     * If the bundle has no entry for a field's name, NLS puts a placeholder text naming the
     * missing key into the field instead of leaving it null. A gap therefore shows up as odd text,
     * not as a NullPointerException.
     */
    public static String ConnectionDetailsPart_text_database_connection_details;

    /**
     * The name before the first underscore is only part of the key string. NLS does no grouping or
     * scoping by prefix, so DataSourceDetailsPage_button_search is one flat key like any other.
     */
    public static String DataSourceDetailsPage_button_search;

    /**
     * Renaming a field in code without renaming the matching key in every locale file splits the
     * two. Readers then get the missing-key placeholder in each locale where the key was not
     * changed.
     */
    public static String DataSourceDetailsPage_dialog_message_select_initial_context;

    public static String DataSourceDetailsPage_dialog_title_select_initial_context;

    /**
     * Keys in this block start with DataSourceDetailsPage_. The suffix after it is free text, and
     * only an exact character-for-character match with the bundle entry counts.
     */
    public static String DataSourceDetailsPage_label_datasource;

    public static String DataSourceDetailsPage_label_dialect;

    public static String DataSourceDetailsPage_label_factory;

    public static String DataSourceDetailsPage_label_password;

    public static String DataSourceDetailsPage_label_url;

    public static String DataSourceDetailsPage_label_username;

    /**
     * The value is the raw bundle text. Messages itself does no substitution, so if the text
     * carries {0}-style slots, callers fill them with NLS.bind.
     */
    public static String DataSourceDetailsPage_tooltip_dialect;

    public static String DataSourceDetailsPage_tooltip_jndi_name;

    public static String DataSourceDetailsPage_tooltip_jndi_url;

    public static String DataSourceDetailsPage_tooltip_password;

    public static String DataSourceDetailsPage_tooltip_username;

    /**
     * The name, spelled as it stands, is the lookup key. Changing the spelling here alone would
     * leave this field without a bundle entry.
     */
    public static String DataSourceDetailsPage_tooltipl_jndi_context;

    /**
     * The DnDSupportUtil_ keys start here. Like every field, each is assigned once, while the
     * class initializes.
     */
    public static String DnDSupportUtil_dialog_warning_title_hibernate;

    /**
     * Class initialization runs under the JVM's initialization lock, so a thread reading this
     * field sees the loaded value and not the initial null, even on first access.
     */
    public static String DnDSupportUtil_message_resource_not_mapping_file;

    public static String DnDSupportUtil_message_resource_not_on_cp;

    /**
     * The DriverDetailsPage_ keys run through the tooltip entries below. Each one is read directly
     * by name wherever it is used.
     */
    public static String DriverDetailsPage_button_keep_existing;

    public static String DriverDetailsPage_button_replace;

    /**
     * If this text is passed to NLS.bind, each {n} slot is filled from the argument with index n.
     * For example, a value "Cannot copy {0}" bound with "a.jar" gives "Cannot copy a.jar".
     */
    public static String DriverDetailsPage_dialog_error_message_unable_install_jdbc_libraries;

    public static String DriverDetailsPage_dialog_error_title_hibernate_install_problems;

    public static String DriverDetailsPage_dialog_message_select_jdbc_driver;

    public static String DriverDetailsPage_dialog_title_conflicting_resources;

    public static String DriverDetailsPage_dialog_title_select_jdbc_driver;

    /**
     * Because the field is not final, any code can reassign it at run time. Every reader then sees
     * the new value, since there is only one static copy per class loader.
     */
    public static String DriverDetailsPage_error_no_driver_found_for_profile;

    public static String DriverDetailsPage_error_no_jdbc_jars_specified;

    public static String DriverDetailsPage_label_db_connect_profile;

    public static String DriverDetailsPage_label_driver;

    public static String DriverDetailsPage_link_copy_jdbc_driver;

    public static String DriverDetailsPage_message_drivers_exist;

    public static String DriverDetailsPage_message_keep_or_replace_drivers;

    public static String DriverDetailsPage_tooltip_db_explorer_profile;

    public static String DriverDetailsPage_tooltip_driver;

    public static String DriverDetailsPage_tooltip_jdbc_url;

    /**
     * Last of the DriverDetailsPage_ keys. Entries for other prefixes follow in roughly
     * alphabetical order, but that order matters only to readers of this file.
     */
    public static String DriverDetailsPage_tooltip_only_when_profile_selected;

    /**
     * The GenerateArtifactsJob_ keys start here, covering dialog, task-name, title and warning
     * entries. All of them are loaded in the same single pass as the rest.
     */
    public static String GenerateArtifactsJob_dialog_message_entities_associated_persistence_perspective;

    public static String GenerateArtifactsJob_dialog_message_hbm_files_associated_hibernate_perspective;

    public static String GenerateArtifactsJob_dialog_title_open_me_persistence_perspective;

    /**
     * The taskname_ entries of this prefix are separate keys from the GeneratePOJOWizard_taskname_
     * entry further down. Identical text in two keys is stored and translated twice.
     */
    public static String GenerateArtifactsJob_taskname_building_configuration;

    public static String GenerateArtifactsJob_taskname_generating_daos;

    public static String GenerateArtifactsJob_taskname_generating_entities;

    public static String GenerateArtifactsJob_taskname_generating_facades;

    public static String GenerateArtifactsJob_taskname_generating_mapping_files;

    public static String GenerateArtifactsJob_taskname_generating_pojos;

    public static String GenerateArtifactsJob_title_generating_artifacts;

    /**
     * The warning_message and warning_title entries are two independent keys. Nothing links them
     * except the shared prefix of their names.
     */
    public static String GenerateArtifactsJob_warning_message_invalid_re_settings;

    public static String GenerateArtifactsJob_warning_title_invalid_re_settings;

    /**
     * The GeneratePOJOWizard_ keys begin here, and the GeneratePOJOWizardPage_ keys follow. These
     * are two different prefixes, each matched only by full field name.
     */
    public static String GeneratePOJOWizard_dialog_warning_message_cc_not_built;

    public static String GeneratePOJOWizard_dialog_warning_title_mapping_error;

    public static String GeneratePOJOWizard_taskname_generating_pojos;

    public static String GeneratePOJOWizard_title_hibernate_forward_engineering;

    /**
     * From here the GeneratePOJOWizardPage_ keys run to the label_ entries. Each one must have a
     * bundle line with exactly this key.
     */
    public static String GeneratePOJOWizardPage_check_create_abstract_class;

    public static String GeneratePOJOWizardPage_check_use_custom_templates;

    public static String GeneratePOJOWizardPage_dialog_description_generate_pojos_from_hbm;

    public static String GeneratePOJOWizardPage_dialog_message_base_persistence_class;

    public static String GeneratePOJOWizardPage_dialog_message_select_directory_containing_templates;

    public static String GeneratePOJOWizardPage_dialog_message_select_source_folder;

    public static String GeneratePOJOWizardPage_dialog_title_base_persistence_class;

    public static String GeneratePOJOWizardPage_dialog_title_hibernate_pojo_generation;

    public static String GeneratePOJOWizardPage_dialog_title_output_folder;

    public static String GeneratePOJOWizardPage_dialog_title_select_template_directory;

    /**
     * Whether this text takes arguments is set by the bundle entry, not by the field. The field is
     * just a String either way.
     */
    public static String GeneratePOJOWizardPage_error_template_folder_not_exist;

    public static String GeneratePOJOWizardPage_label_base_persistent_class;

    public static String GeneratePOJOWizardPage_label_output_folder;

    public static String GeneratePOJOWizardPage_label_template_directory;

    /**
     * The HibernateConfigEditorPreferencePage_ keys start here. The three groupbox_ entries differ
     * only in their last word, and each needs its own line in every locale file.
     */
    public static String HibernateConfigEditorPreferencePage_groupbox_open_hibernate_perspective_on_criteria;

    public static String HibernateConfigEditorPreferencePage_groupbox_open_hibernate_perspective_on_hql;

    public static String HibernateConfigEditorPreferencePage_groupbox_open_hibernate_perspective_on_mapping;

    public static String HibernateConfigEditorPreferencePage_label_start_mode;

    /**
     * The radio_ entries below are plain strings with no link between them. Any grouping of them
     * into choices happens in the code that reads them.
     */
    public static String HibernateConfigEditorPreferencePage_radio_always_open;

    public static String HibernateConfigEditorPreferencePage_radio_configuration;

    public static String HibernateConfigEditorPreferencePage_radio_design;

    public static String HibernateConfigEditorPreferencePage_radio_never_open;

    public static String HibernateConfigEditorPreferencePage_radio_prompt;

    public static String HibernateConfigEditorPreferencePage_radio_source;

    /**
     * Single keys for HibernateConfigFormPage_ and HibernateConfigProvider_ sit here ahead of the
     * HibernateConfigurationInstaller_ block. Each is an independent field.
     */
    public static String HibernateConfigFormPage_editor_title;

    public static String HibernateConfigProvider_text_error;

    /**
     * The HibernateConfigurationInstaller_ keys start here, with error_ entries first and
     * taskname_ entries after them. Only the full names matter for loading.
     */
    public static String HibernateConfigurationInstaller_error_config_file_contains_errors;

    public static String HibernateConfigurationInstaller_error_creating_config_file;

    public static String HibernateConfigurationInstaller_error_file_exists;

    public static String HibernateConfigurationInstaller_error_invalid_path;

    public static String HibernateConfigurationInstaller_error_null_session_factory_id;

    public static String HibernateConfigurationInstaller_error_specified_bean_not_exist;

    /**
     * A missing translation for one locale falls back to the less specific file. For example, a
     * key absent from messages_de.properties takes its text from messages.properties before the
     * missing-key placeholder would apply.
     */
    public static String HibernateConfigurationInstaller_error_unable_to_copy_jdbc_libraries;

    public static String HibernateConfigurationInstaller_error_unable_to_create_config_file;

    public static String HibernateConfigurationInstaller_error_unable_to_create_sf;

    public static String HibernateConfigurationInstaller_error_unable_to_update_config_file;

    public static String HibernateConfigurationInstaller_error_updating_config_file;

    public static String HibernateConfigurationInstaller_taskname_copy_jdbc_libraries;

    public static String HibernateConfigurationInstaller_taskname_create_configuration_file;

    public static String HibernateConfigurationInstaller_taskname_creating_sf;

    public static String HibernateConfigurationInstaller_taskname_installing_jdbc;

    public static String HibernateConfigurationInstaller_taskname_update_mappings;

    /**
     * Single keys for HibernateConfigXMLEditor_ and HibernateInstallerSupport_ come before the
     * HibernateLibraryPreferencePage_ block. Each one loads like every other field.
     */
    public static String HibernateConfigXMLEditor_tab_configuration;

    public static String HibernateInstallerSupport_error_creating_file;

    public static String HibernateLibraryPreferencePage_button_view_readme;

    public static String HibernateLibraryPreferencePage_dialog_message_cannot_locate_readme;

    public static String HibernateLibraryPreferencePage_dialog_title_hibernate_readme;

    public static String HibernateLibraryPreferencePage_label_library_modules;

    /**
     * The three tab_ keys are separate entries. A new one needs a new field and new bundle lines;
     * no list of tabs is kept in this class.
     */
    public static String HibernateLibraryPreferencePage_tab_hibernate_2;

    public static String HibernateLibraryPreferencePage_tab_hibernate_3;

    public static String HibernateLibraryPreferencePage_tab_hibernate_3_1;

    /**
     * The HibernateLocationSelectionDialog_ keys start here, with the main-preference-page labels
     * right after them.
     */
    public static String HibernateLocationSelectionDialog_dialog_warning_message_location_not_on_cp;

    public static String HibernateLocationSelectionDialog_dialog_warning_question_do_not_show_again;

    public static String HibernateLocationSelectionDialog_dialog_warning_title;

    public static String HibernateMainPreferencePage_label_message;

    public static String HibernateMainPreferencePage_label_title;

    /**
     * The HibernateMappingInstaller_ keys start here. The spelling unabel two entries down is the
     * key as it stands and must match the bundle entry exactly.
     */
    public static String HibernateMappingInstaller_error_creating_concrete_object_class;

    public static String HibernateMappingInstaller_error_creating_updating_base_object_class;

    public static String HibernateMappingInstaller_error_creating_updating_composite_object_class;

    public static String HibernateMappingInstaller_error_creating_updating_mapping_file;

    public static String HibernateMappingInstaller_error_file_already_exists;

    public static String HibernateMappingInstaller_error_invalid_path;

    public static String HibernateMappingInstaller_error_unabel_create_object_classes;

    public static String HibernateMappingInstaller_error_unable_create_update_mapping_file;

    /**
     * The four message_ entries of this prefix, create, creating, update and updating, are four
     * distinct keys. Each is loaded by its own name.
     */
    public static String HibernateMappingInstaller_message_create;

    public static String HibernateMappingInstaller_message_creating;

    public static String HibernateMappingInstaller_message_update;

    public static String HibernateMappingInstaller_message_updating;

    public static String HibernateMappingInstaller_taskname_create_mapped_classes;

    public static String HibernateMappingInstaller_taskname_create_update_mapping_file;

    /**
     * Short HibernateProjectInstaller_ block. Its three keys are read straight from the fields
     * after class initialization.
     */
    public static String HibernateProjectInstaller_error_adding_nature_to_project;

    public static String HibernateProjectInstaller_error_unable_populate_libraries;

    public static String HibernateProjectInstaller_taskname_installing;

    /**
     * The HibernateProjectPropertiesPage_ keys start here. The key with confi in it matches only
     * the bundle entry spelled the same way.
     */
    public static String HibernateProjectPropertiesPage_button_browse;

    public static String HibernateProjectPropertiesPage_error_config_file_not_exist;

    public static String HibernateProjectPropertiesPage_error_no_lsf_beans_found;

    public static String HibernateProjectPropertiesPage_error_no_lsf_selected;

    public static String HibernateProjectPropertiesPage_label_active_confi_file;

    public static String HibernateProjectPropertiesPage_label_hibernate_version;

    public static String HibernateProjectPropertiesPage_label_lsf_id;

    public static String HibernateProjectPropertiesPage_warning_config_file_different_project;

    /**
     * HibernateUtils_ keys. The error and warning title and message entries are separate keys with
     * no pairing in this class.
     */
    public static String HibernateUtils_dialog_error_message;

    public static String HibernateUtils_dialog_error_message_spring_bean;

    public static String HibernateUtils_dialog_error_title;

    public static String HibernateUtils_dialog_warning_message_assuming_hibernate_3;

    public static String HibernateUtils_dialog_warning_title;

    /**
     * A single MappingSelectionValidation_ key, followed by the MappingsSectionPart_ block.
     */
    public static String MappingSelectionValidation_error_already_added;

    public static String MappingsSectionPart_description_specify_location_of_hbm_files;

    public static String MappingsSectionPart_dialog_error_message_file_not_found;

    public static String MappingsSectionPart_dialog_message_choose_mapping_files_to_add;

    public static String MappingsSectionPart_dialog_message_edit_mapping_location;

    public static String MappingsSectionPart_dialog_title_error;

    public static String MappingsSectionPart_dialog_title_mapping_file_location;

    public static String MappingsSectionPart_dialog_title_mapping_file_locations;

    public static String MappingsSectionPart_text_mappings;

    /**
     * This key breaks the alphabetical run of its prefix, which NLS does not care about. Its
     * lookup uses only the exact field name.
     */
    public static String MappingsSectionPart_common_text_unknown;

    /**
     * The MEConsoleConfiguration_ keys, all error_ entries. Any argument slots in their text are
     * filled by callers, not here.
     */
    public static String MEConsoleConfiguration_error_could_not_build_sf;

    public static String MEConsoleConfiguration_error_could_not_create_lsfb;

    public static String MEConsoleConfiguration_error_could_not_locate_config_file;

    public static String MEConsoleConfiguration_error_could_not_locate_lsfb;

    public static String MEConsoleConfiguration_error_only_basic_ds_supported;

    /**
     * A single MEDAODExporter-style key, MEDAOExporter_text_pu_name_na, precedes the
     * MEExecuteHQLAction_ block.
     */
    public static String MEDAOExporter_text_pu_name_na;

    /**
     * The MEExecuteHQLAction_ keys start here. Names such as execuite and taksname are used
     * exactly as spelled, because the field name is the bundle key.
     */
    public static String MEExecuteHQLAction_dialog_error_message_hibernate_project_context_not_found;

    public static String MEExecuteHQLAction_dialog_error_title_cannot_execuite_criteria;

    public static String MEExecuteHQLAction_dialog_error_title_cannot_execute_hql;

    public static String MEExecuteHQLAction_error_criteria_editor_cannot_execuite;

    public static String MEExecuteHQLAction_error_hql_editor_cannot_execute;

    public static String MEExecuteHQLAction_taksname_executing_hql;

    /**
     * The taskname_execute_ and taskname_executing_ entries are four separate keys. Their text can
     * be translated independently.
     */
    public static String MEExecuteHQLAction_taskname_execute_criteria;

    public static String MEExecuteHQLAction_taskname_execute_hql;

    public static String MEExecuteHQLAction_taskname_executing_criteria;

    public static String MEExecuteHQLAction_text_criteria;

    public static String MEExecuteHQLAction_text_hql;

    /**
     * The MEHQLEditor_ keys. The spelling persepective in the title key is the key as it stands.
     */
    public static String MEHQLEditor_dialog_message_hql_files_associated_hibernate_perspective;

    public static String MEHQLEditor_dialog_question_remember_decision;

    public static String MEHQLEditor_dialog_title_open_me_hibernate_persepective;

    public static String MEHQLEditor_text_criteria;

    public static String MEHQLEditor_text_hql;

    /**
     * The MEJDBCMetaDataConfiguration_ keys begin here, and four more with the same prefix are
     * declared at the end of the class. Their position in the file does not change how they load.
     */
    public static String MEJDBCMetaDataConfiguration_dialog_question_do_not_show_again;

    public static String MEJDBCMetaDataConfiguration_dialog_warning_message;

    public static String MEJDBCMetaDataConfiguration_title_warning;

    /**
     * The MERefreshCCAction_ keys, with dialog, error, taskname and tooltip entries. The spelling
     * compatability is part of the key.
     */
    public static String MERefreshCCAction_dialog_warning_message_jdk_not_compatible;

    public static String MERefreshCCAction_dialog_warning_title_hql_compatability;

    public static String MERefreshCCAction_error_message_cc_not_built;

    public static String MERefreshCCAction_error_message_sf_not_built;

    public static String MERefreshCCAction_error_title_error_building_sf;

    public static String MERefreshCCAction_error_title_error_creating_configuration;

    public static String MERefreshCCAction_taskname_refreshing_hibernate_context;

    public static String MERefreshCCAction_tooltip_refresh_hibernate_context;

    /**
     * NewEJB3ArtifactWizardPage_ keys. Each one resolves separately against the same bundle.
     */
    public static String NewEJB3ArtifactWizardPage_check_generate_local_if;

    public static String NewEJB3ArtifactWizardPage_check_generate_remote_if;

    public static String NewEJB3ArtifactWizardPage_dialog_description_generate_jpa_beans;

    public static String NewEJB3ArtifactWizardPage_dialog_title_jpa_reverse_engineering;

    public static String NewEJB3ArtifactWizardPage_label_java_dao;

    public static String NewEJB3ArtifactWizardPage_label_update_persistence_xml;

    /**
     * The NewHibernateArtifactWizardPage_ block, the largest in the class, starts here and runs
     * through the warning_ entry. The spelling ojbect a few lines down is the key as it stands.
     */
    public static String NewHibernateArtifactWizardPage_check_create_abstract_class;

    public static String NewHibernateArtifactWizardPage_check_create_base_persistent_class;

    public static String NewHibernateArtifactWizardPage_check_entity_bean;

    public static String NewHibernateArtifactWizardPage_check_generate_precise_methods;

    public static String NewHibernateArtifactWizardPage_check_java_data_access_object;

    public static String NewHibernateArtifactWizardPage_check_java_data_ojbect;

    public static String NewHibernateArtifactWizardPage_check_jndi_dao;

    public static String NewHibernateArtifactWizardPage_check_manager;

    public static String NewHibernateArtifactWizardPage_check_spring_dao;

    public static String NewHibernateArtifactWizardPage_check_update_config_file_with_mapping_location;

    public static String NewHibernateArtifactWizardPage_check_update_hbm_for_each_table;

    public static String NewHibernateArtifactWizardPage_check_use_custom_templates;

    /**
     * The dialog_ entries of this prefix run from here to the warning message. Description and
     * title texts are separate keys.
     */
    public static String NewHibernateArtifactWizardPage_dialog_description_generate_ejb3_beans;

    public static String NewHibernateArtifactWizardPage_dialog_description_generate_mapping_java_classes;

    public static String NewHibernateArtifactWizardPage_dialog_message_base_persistence_class;

    public static String NewHibernateArtifactWizardPage_dialog_message_select_directory_with_templates;

    public static String NewHibernateArtifactWizardPage_dialog_message_select_java_source_folder_or_pkg;

    public static String NewHibernateArtifactWizardPage_dialog_message_select_pkg_for_generation;

    public static String NewHibernateArtifactWizardPage_dialog_title_base_persistence_class;

    public static String NewHibernateArtifactWizardPage_dialog_title_ejb3_artifact_generation;

    public static String NewHibernateArtifactWizardPage_dialog_title_hibernate_mapping_artifact_generation;

    public static String NewHibernateArtifactWizardPage_dialog_title_java_source_folder;

    public static String NewHibernateArtifactWizardPage_dialog_title_output_package;

    public static String NewHibernateArtifactWizardPage_dialog_title_select_template_directory;

    public static String NewHibernateArtifactWizardPage_dialog_warning_message_hibernate_2_project_selected;

    /**
     * The error_ entries of this prefix. If a caller binds arguments into them, a text with no
     * slot simply ignores the extra arguments.
     */
    public static String NewHibernateArtifactWizardPage_error_basic_dao_class_not_selected;

    public static String NewHibernateArtifactWizardPage_error_dao_sf_not_selected;

    public static String NewHibernateArtifactWizardPage_error_hibernate_project_not_selected;

    public static String NewHibernateArtifactWizardPage_error_jndi_lookup_path_empty;

    public static String NewHibernateArtifactWizardPage_error_spring_config_not_selected;

    public static String NewHibernateArtifactWizardPage_error_template_folder_not_exist;

    /**
     * The label_ and radio_ entries of this prefix. They follow the same one-field-per-key rule as
     * every other entry.
     */
    public static String NewHibernateArtifactWizardPage_label_base_class;

    public static String NewHibernateArtifactWizardPage_label_dao_type;

    public static String NewHibernateArtifactWizardPage_label_enter_jndi_path;

    public static String NewHibernateArtifactWizardPage_label_java_package;

    public static String NewHibernateArtifactWizardPage_label_java_src_folder;

    public static String NewHibernateArtifactWizardPage_label_sf_id;

    public static String NewHibernateArtifactWizardPage_label_spring_config_file;

    public static String NewHibernateArtifactWizardPage_label_template_directory;

    public static String NewHibernateArtifactWizardPage_radio_basic_dao;

    public static String NewHibernateArtifactWizardPage_text_default_base_dao;

    public static String NewHibernateArtifactWizardPage_warning_files_default_package;

    /**
     * The NewHibernateBasicDAOWizard_ and NewHibernateBasicDAOWizardPage_ keys. These are two
     * prefixes that differ only by the word Page.
     */
    public static String NewHibernateBasicDAOWizard_dialog_title_basic_dao_base_class;

    public static String NewHibernateBasicDAOWizardPage_dialog_description_create_base_class_basic_daos;

    public static String NewHibernateBasicDAOWizardPage_dialog_error_class_name_blank;

    public static String NewHibernateBasicDAOWizardPage_label_class_name;

    /**
     * The NewHibernateConfigFileChoicePage_ keys, followed by the NewHibernateConfigWizard_ block.
     */
    public static String NewHibernateConfigFileChoicePage_dialog_description_hibernate_configuration;

    public static String NewHibernateConfigFileChoicePage_dialog_title_hibernate_configuration;

    public static String NewHibernateConfigFileChoicePage_label_hibernate_steps;

    public static String NewHibernateConfigFileChoicePage_label_spring_capabilities_select_config_type;

    public static String NewHibernateConfigFileChoicePage_label_spring_steps;

    public static String NewHibernateConfigFileChoicePage_radio_hibernate_configuration_file;

    public static String NewHibernateConfigFileChoicePage_radio_spring_configuration_file;

    public static String NewHibernateConfigWizard_dialog_error_message_hibernate_wizard_error;

    public static String NewHibernateConfigWizard_dialog_error_message_no_java_projects;

    public static String NewHibernateConfigWizard_dialog_error_message_no_java_projects_found_in_workspace;

    public static String NewHibernateConfigWizard_dialog_error_message_unable_install_configuration_file;

    public static String NewHibernateConfigWizard_dialog_error_title_hibernate_install_problems;

    public static String NewHibernateConfigWizard_dialog_title_new_hibernate_configuration_file;

    /**
     * The NewHibernateHibernateConfigChosenPage_ keys. The repeated word Hibernate in the prefix
     * must be kept, because the key is matched in full.
     */
    public static String NewHibernateHibernateConfigChosenPage_dialog_description_define_hibernate_spring_config_details;

    public static String NewHibernateHibernateConfigChosenPage_label_create_config_file_reference;

    public static String NewHibernateHibernateConfigChosenPage_label_hibernate_tools_spring_configuration;

    public static String NewHibernateHibernateConfigChosenPage_label_sf_id;

    public static String NewHibernateHibernateConfigChosenPage_label_spring_config;

    /**
     * The NewHibernateMappingAction_ and NewHibernateMappingWizard_ keys. The three
     * reverse_engineering title entries are separate strings.
     */
    public static String NewHibernateMappingAction_dialog_error_message_select_single_schema;

    public static String NewHibernateMappingAction_dialog_error_title_unable_create_mappings;

    public static String NewHibernateMappingWizard_dialog_message_package_files_will_be_overwritten;

    public static String NewHibernateMappingWizard_dialog_title_confirm_overwrite;

    public static String NewHibernateMappingWizard_dialog_title_ejb3_reverse_engineering;

    public static String NewHibernateMappingWizard_dialog_title_hibernate_reverse_engineering;

    public static String NewHibernateMappingWizard_dialog_title_jpa_reverse_engineering;

    /**
     * The NewHibernateNewMappingWizardPage_ keys, covering check, dialog, label and radio entries.
     */
    public static String NewHibernateNewMappingWizardPage_check_update_hibernate_config_file;

    public static String NewHibernateNewMappingWizardPage_dialog_error_invalid_project_source_folder;

    public static String NewHibernateNewMappingWizardPage_dialog_error_source_folder_not_exist;

    public static String NewHibernateNewMappingWizardPage_dialog_message_select_base_superclass;

    public static String NewHibernateNewMappingWizardPage_dialog_message_select_hibernate_project_pkg_folder;

    public static String NewHibernateNewMappingWizardPage_dialog_title_base_persistence_class;

    public static String NewHibernateNewMappingWizardPage_dialog_title_hibernate_project_pkg_folder;

    public static String NewHibernateNewMappingWizardPage_dialog_warning_location_not_in_source_folder;

    public static String NewHibernateNewMappingWizardPage_label_base_persistence_class;

    public static String NewHibernateNewMappingWizardPage_label_id_generator;

    public static String NewHibernateNewMappingWizardPage_label_location;

    public static String NewHibernateNewMappingWizardPage_label_types;

    public static String NewHibernateNewMappingWizardPage_radio_use_hibernate_types;

    public static String NewHibernateNewMappingWizardPage_radio_use_java_types;

    /**
     * The NewHibernateRETypeMappingWizardPage_ block starts here, with the button_ entries first.
     * Each button text is its own key.
     */
    public static String NewHibernateRETypeMappingWizardPage_button_add;

    public static String NewHibernateRETypeMappingWizardPage_button_create_new;

    public static String NewHibernateRETypeMappingWizardPage_button_down;

    public static String NewHibernateRETypeMappingWizardPage_button_remove;

    public static String NewHibernateRETypeMappingWizardPage_button_setup;

    public static String NewHibernateRETypeMappingWizardPage_button_up;

    public static String NewHibernateRETypeMappingWizardPage_button_use_existing;

    public static String NewHibernateRETypeMappingWizardPage_check_enable_m2m;

    public static String NewHibernateRETypeMappingWizardPage_check_generate_basic_typed_ids;

    public static String NewHibernateRETypeMappingWizardPage_check_generate_version_and_timestamp;

    /**
     * The column_ entries of this prefix. This class keeps no link between them and any table
     * layout.
     */
    public static String NewHibernateRETypeMappingWizardPage_column_hibernate_type;

    public static String NewHibernateRETypeMappingWizardPage_column_java_type;

    public static String NewHibernateRETypeMappingWizardPage_column_jdbc_type;

    public static String NewHibernateRETypeMappingWizardPage_column_length;

    public static String NewHibernateRETypeMappingWizardPage_column_not_null;

    public static String NewHibernateRETypeMappingWizardPage_column_precision;

    public static String NewHibernateRETypeMappingWizardPage_column_scale;

    public static String NewHibernateRETypeMappingWizardPage_dialog_description_configure_type_mapping_details;

    public static String NewHibernateRETypeMappingWizardPage_dialog_message_choose_re_file;

    public static String NewHibernateRETypeMappingWizardPage_dialog_message_create_new_use_existing;

    public static String NewHibernateRETypeMappingWizardPage_dialog_title_jpa_generation;

    public static String NewHibernateRETypeMappingWizardPage_dialog_title_select_re_file;

    public static String NewHibernateRETypeMappingWizardPage_dialog_title_setup_re;

    public static String NewHibernateRETypeMappingWizardPage_error_rev_eng_strategy_nonexistent;

    public static String NewHibernateRETypeMappingWizardPage_label_customized_type_mappings;

    public static String NewHibernateRETypeMappingWizardPage_label_id_generator;

    public static String NewHibernateRETypeMappingWizardPage_label_re_settings_file;

    public static String NewHibernateRETypeMappingWizardPage_label_re_strategy;

    public static String NewHibernateRETypeMappingWizardPage_label_type_mapping;

    public static String NewHibernateRETypeMappingWizardPage_message_no_delegating_strategy_found;

    public static String NewHibernateRETypeMappingWizardPage_message_select_subclass_defaultrestrategy;

    public static String NewHibernateRETypeMappingWizardPage_radio_hibernate_types;

    public static String NewHibernateRETypeMappingWizardPage_radio_java_types;

    public static String NewHibernateRETypeMappingWizardPage_title_no_re_strategy_found;

    public static String NewHibernateRETypeMappingWizardPage_title_select_re_strategy;

    /**
     * The NewHibernateREWizardPage_ block, which runs to the taskname_ entries.
     */
    public static String NewHibernateREWizardPage_check_include_referenced_tables;

    public static String NewHibernateREWizardPage_dialog_description_configure_re_details;

    public static String NewHibernateREWizardPage_dialog_title_jpa_generation;

    public static String NewHibernateREWizardPage_label_catalog;

    public static String NewHibernateREWizardPage_label_class_name;

    public static String NewHibernateREWizardPage_label_column_details;

    public static String NewHibernateREWizardPage_label_exclude_column;

    public static String NewHibernateREWizardPage_label_generate_artifacts_for;

    public static String NewHibernateREWizardPage_label_generate_support_listed_to_unlisted;

    public static String NewHibernateREWizardPage_label_generate_support_unlisted_to_listed;

    public static String NewHibernateREWizardPage_label_hibernate_type;

    public static String NewHibernateREWizardPage_label_id_generator;

    public static String NewHibernateREWizardPage_label_include_referencing_tables;

    public static String NewHibernateREWizardPage_label_java_type;

    public static String NewHibernateREWizardPage_label_jdbc_type;

    public static String NewHibernateREWizardPage_label_mapping_strategy_unlisted_tables;

    public static String NewHibernateREWizardPage_label_name;

    public static String NewHibernateREWizardPage_label_property_name;

    public static String NewHibernateREWizardPage_label_schema;

    public static String NewHibernateREWizardPage_label_select_column;

    public static String NewHibernateREWizardPage_label_table_details;

    /**
     * If these taskname_ texts carry slots such as {0}, they are filled through NLS.bind at each
     * call.
     */
    public static String NewHibernateREWizardPage_taskname_found_table;

    public static String NewHibernateREWizardPage_taskname_searching_for_related_tables;

    /**
     * The NewHibernateSessionFactoryWizard_ keys. There are two pairs of near-identical error
     * messages, and each key is stored separately.
     */
    public static String NewHibernateSessionFactoryWizard_dialog_error_message_no_hibernate_projects;

    public static String NewHibernateSessionFactoryWizard_dialog_error_message_no_hibernate_projects_in_workspace;

    public static String NewHibernateSessionFactoryWizard_dialog_error_message_no_java_projects;

    public static String NewHibernateSessionFactoryWizard_dialog_error_message_no_java_projects_in_workspace;

    public static String NewHibernateSessionFactoryWizard_dialog_title_define_sf_properties;

    public static String NewHibernateSessionFactoryWizard_dialog_title_hibernate_wizard_error;

    public static String NewHibernateSpringConfigChosenPage_dialog_description_define_spring_hibernate_configuration;

    public static String NewHibernateSpringConfigChosenPage_label_datasource_id;

    public static String NewHibernateSpringConfigChosenPage_label_existing_spring_file_details;

    public static String NewHibernateSpringConfigChosenPage_label_multiple_sf_found;

    public static String NewHibernateSpringConfigChosenPage_label_new_spring_file_details;

    public static String NewHibernateSpringConfigChosenPage_label_no_sf_found_details;

    public static String NewHibernateSpringConfigChosenPage_label_sf_id;

    public static String NewHibernateSpringConfigChosenPage_label_spring_hibernate_configuration_support;

    public static String NewHibernateSpringSupportWizardPage_dialog_error_config_file_not_exist;

    public static String NewHibernateSpringSupportWizardPage_dialog_error_config_file_not_specified;

    public static String NewHibernateSpringSupportWizardPage_dialog_error_file_exists;

    public static String NewHibernateSpringSupportWizardPage_dialog_error_no_hibernate_config_specified;

    public static String NewHibernateSpringSupportWizardPage_dialog_error_specified_path_not_exist;

    public static String NewHibernateSpringSupportWizardPage_dialog_message_choose_configuration_file;

    public static String NewHibernateSpringSupportWizardPage_dialog_message_choose_location_config_file;

    public static String NewHibernateSpringSupportWizardPage_dialog_title_hibernate_config_filepath;

    public static String NewHibernateSpringSupportWizardPage_dialog_title_hibernate_config_selection;

    public static String NewHibernateSpringSupportWizardPage_dialog_warning_not_subfolder_of_source_folder;

    public static String NewHibernateSpringSupportWizardPage_label_file;

    public static String NewHibernateSpringSupportWizardPage_label_file_name;

    public static String NewHibernateSpringSupportWizardPage_label_folder;

    public static String NewHibernateSpringSupportWizardPage_label_spring_config;

    public static String NewHibernateSpringSupportWizardPage_label_spring_hibernate_config_file;

    public static String NewHibernateSpringSupportWizardPage_radio_exising_config_file;

    public static String NewHibernateSpringSupportWizardPage_radio_new_config_file;

    public static String NewHibernateSpringSupportWizardPage_text_no_configs_found;

    /**
     * The NewHibernateSupportCreationWizard_ keys. The spellings hibenate and confliciting are
     * part of their keys.
     */
    public static String NewHibernateSupportCreationWizard_dialog_error_message_unable_access_build_path;

    public static String NewHibernateSupportCreationWizard_dialog_error_message_unable_create_config_file;

    public static String NewHibernateSupportCreationWizard_dialog_error_message_unable_create_sf;

    public static String NewHibernateSupportCreationWizard_dialog_error_message_unable_install_hibernate_libraries;

    public static String NewHibernateSupportCreationWizard_dialog_error_message_unable_install_hibernate_nature;

    public static String NewHibernateSupportCreationWizard_dialog_error_title_hibernate_install_problems;

    public static String NewHibernateSupportCreationWizard_dialog_message_cannot_resolve_libraries_to_jars;

    public static String NewHibernateSupportCreationWizard_dialog_message_keep_replace_resources;

    public static String NewHibernateSupportCreationWizard_dialog_title_add_hibenate_capabilities;

    public static String NewHibernateSupportCreationWizard_dialog_title_confliciting_resources;

    public static String NewHibernateSupportCreationWizard_dialog_title_new_hibernate_project;

    public static String NewHibernateSupportCreationWizard_message_files_already_exist;

    public static String NewHibernateSupportCreationWizard_taskname_adding_hibernate_support;

    public static String NewHibernateSupportDetailsWizardPage_check_create_sf_class;

    public static String NewHibernateSupportDetailsWizardPage_dialog_description_define_sf_properties;

    public static String NewHibernateSupportDetailsWizardPage_dialog_error_class_exists;

    public static String NewHibernateSupportDetailsWizardPage_dialog_error_invalid_project_name;

    public static String NewHibernateSupportDetailsWizardPage_dialog_error_please_enter_sf_name;

    public static String NewHibernateSupportDetailsWizardPage_dialog_error_sf_in_default_package;

    public static String NewHibernateSupportDetailsWizardPage_dialog_title_create_hibernate_sf;

    public static String NewHibernateSupportDetailsWizardPage_label_class_name;

    public static String NewHibernateSupportDetailsWizardPage_label_java_5;

    public static String NewHibernateSupportDetailsWizardPage_label_java_compliance_level;

    public static String NewHibernateSupportDetailsWizardPage_label_project;

    public static String NewHibernateSupportDetailsWizardPage_radio_java_1_4;

    public static String NewHibernateSupportMainWizardPage_check_myeclipse_libraries;

    public static String NewHibernateSupportMainWizardPage_check_user_libraries;

    public static String NewHibernateSupportMainWizardPage_dialog_description_enable_project_hibernate;

    public static String NewHibernateSupportMainWizardPage_dialog_error_invalid_library_folder;

    public static String NewHibernateSupportMainWizardPage_dialog_info_library_folder_will_be_created;

    public static String NewHibernateSupportMainWizardPage_dialog_info_no_jars_in_selected_libraries;

    public static String NewHibernateSupportMainWizardPage_dialog_message_choose_config_file;

    public static String NewHibernateSupportMainWizardPage_dialog_message_choose_library_folder;

    public static String NewHibernateSupportMainWizardPage_dialog_message_choose_library_folder_for_jar_files;

    public static String NewHibernateSupportMainWizardPage_dialog_title_folder_selection;

    public static String NewHibernateSupportMainWizardPage_dialog_title_hibernate_config_selection;

    public static String NewHibernateSupportMainWizardPage_dialog_title_hibernate_support_for_myeclipse;

    public static String NewHibernateSupportMainWizardPage_dialog_warning_hibernate2_requires_orm_module;

    public static String NewHibernateSupportMainWizardPage_dialog_warning_hibernate3_requires_orm_module;

    public static String NewHibernateSupportMainWizardPage_dialog_warning_libraries_added_root_folder;

    public static String NewHibernateSupportMainWizardPage_dialog_warning_no_libraries_selected;

    public static String NewHibernateSupportMainWizardPage_groupbox_jar_library_installation;

    /**
     * This key has no dialog_, label_ or other kind word after the prefix. NLS needs none, because
     * only the full name is matched.
     */
    public static String NewHibernateSupportMainWizardPage_select_me_libraries;

    public static String NewHibernateSupportMainWizardPage_label_hibernate_specification;

    public static String NewHibernateSupportMainWizardPage_label_library_folder;

    public static String NewHibernateSupportMainWizardPage_label_project;

    public static String NewHibernateSupportMainWizardPage_label_show;

    public static String NewHibernateSupportMainWizardPage_link_view_edit_libraries;

    public static String NewHibernateSupportMainWizardPage_radio_add_checked_build_path;

    public static String NewHibernateSupportMainWizardPage_radio_copy_checked_add_build_path;

    public static String NewHibernateSupportMainWizardPage_text_no_jars_zips_in_libraries;

    /**
     * The NewHibernateSupportNewConfigWizardPage_ keys run through the radio_ entries.
     */
    public static String NewHibernateSupportNewConfigWizardPage_check_open_configuration_file;

    public static String NewHibernateSupportNewConfigWizardPage_dialog_description_create_hibernate_config_file;

    public static String NewHibernateSupportNewConfigWizardPage_dialog_error_config_file_exists;

    public static String NewHibernateSupportNewConfigWizardPage_dialog_error_config_file_not_exist;

    public static String NewHibernateSupportNewConfigWizardPage_dialog_error_config_file_not_specified;

    public static String NewHibernateSupportNewConfigWizardPage_dialog_error_config_path_not_specified;

    public static String NewHibernateSupportNewConfigWizardPage_dialog_error_no_config_file_specified;

    public static String NewHibernateSupportNewConfigWizardPage_dialog_error_specified_path_not_exist;

    public static String NewHibernateSupportNewConfigWizardPage_dialog_warning_config_cfg_xml_extension;

    public static String NewHibernateSupportNewConfigWizardPage_dialog_warning_config_file_should_be_in_src_folder;

    public static String NewHibernateSupportNewConfigWizardPage_dialog_warning_config_location_in_source_folder;

    public static String NewHibernateSupportNewConfigWizardPage_dialog_warning_not_me_hibernate_project;

    public static String NewHibernateSupportNewConfigWizardPage_label_configuration_file_name;

    public static String NewHibernateSupportNewConfigWizardPage_label_configuration_folder;

    public static String NewHibernateSupportNewConfigWizardPage_label_existing_config_file;

    public static String NewHibernateSupportNewConfigWizardPage_label_hibernate_config_file;

    public static String NewHibernateSupportNewConfigWizardPage_label_set_as_active_config_file;

    public static String NewHibernateSupportNewConfigWizardPage_radio_existing;

    public static String NewHibernateSupportNewConfigWizardPage_radio_new;

    /**
     * NewHibernateWizardPage_ keys, then single editor-tab keys for the two ActionDelegate
     * prefixes.
     */
    public static String NewHibernateWizardPage_dialog_error_message_search_failed;

    public static String NewHibernateWizardPage_dialog_error_no_project_selected;

    public static String NewHibernateWizardPage_dialog_error_title_system_error;

    public static String NewHibernateWizardPage_dialog_warning_type_name_discouraged;

    public static String NewHibernateWizardPage_text_default;

    public static String OpenCriteriaEditorActionDelegate_editor_tab_name;

    public static String OpenHQLEditorActionDelegate_editor_tab_name;

    /**
     * The PropertiesSectionPart_ keys. Their loading works the same as for the earlier
     * MappingsSectionPart_ block.
     */
    public static String PropertiesSectionPart_description_specify_additional_properties;

    public static String PropertiesSectionPart_dialog_message_edit_configuration_property;

    public static String PropertiesSectionPart_dialog_message_new_configuration_property;

    public static String PropertiesSectionPart_dialog_title_hibernate_configuration_property;

    public static String PropertiesSectionPart_dialog_title_hibernate_properties_wizard;

    public static String PropertiesSectionPart_label_property;

    public static String PropertiesSectionPart_label_value;

    public static String PropertiesSectionPart_text_properties;

    /**
     * The common_ keys have no class-style prefix and can be read from anywhere in the package.
     * One translation of these serves every caller that uses them.
     */
    public static String common_button_browse;

    public static String common_button_new;

    public static String common_button_add;

    public static String common_button_edit;

    public static String common_button_remove;

	/**
	 * These four MEJDBCMetaDataConfiguration_ keys are declared after the common_ group. NLS
	 * collects fields through reflection, so declaring them here loads them exactly as if they sat
	 * beside the earlier entries of the same prefix.
	 */
	public static String MEJDBCMetaDataConfiguration_finding_exported_fks;

	public static String MEJDBCMetaDataConfiguration_finding_tables;

	/**
	 * If this text has a slot for a count or name, callers fill it with NLS.bind. For example,
	 * "{0} found" bound with "12" gives "12 found".
	 */
	public static String MEJDBCMetaDataConfiguration_found;

	public static String MEJDBCMetaDataConfiguration_finding_columns;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor blocks instances, since all access goes through the static fields.
     * The static block above must stay after every field declaration: a field with an initializer
     * written after it would overwrite the value loaded from the bundle.
     */
    private Messages() {
    }
}
