/*
 * Builds and drives a wizard page where the user picks a Java source folder and package and
 * chooses which Hibernate artifacts to generate: mapping files, persistent classes, and DAOs of a
 * basic, Spring or JNDI kind. createControl builds the widgets and routes their events through the
 * adapter to typePageChangeControlPressed and typePageDialogFieldChanged, which end by running
 * validate and updateStatus. Choosing a source root runs updatePackageFragmentRoot, which calls
 * loadProjectProperties to read the project's stored settings, fill the Spring and base-DAO combos
 * and pick a DAO kind. init must run after createControl, because it writes straight into the
 * fields; it restores them from the plugin preference store, and savePageSettings writes them
 * back. The public getters expose the final choices to the wizard.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.portability.wizard.Separator;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.core.portability.wizard.TypedElementSelectionValidator;
import com.privavik.eclipse.core.portability.wizard.TypedViewerFilter;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.HibernateLocationSelectionDialog;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeDeclarationMatch;
import org.eclipse.jdt.core.search.TypeReferenceMatch;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jdt.internal.corext.refactoring.CollectingSearchRequestor;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

/**
 * This common page is subclassed by the Hibernate and EJB3 wizards.
 */

public class NewHibernateArtifactWizardPage extends NewHibernateWizardPage {
    
    /**
     * Page name passed to the superclass constructor.
     */
    protected static String PAGE_NAME = "NEW_HIBERNATE_NEW_MAPPING";

    /**
     * Common prefix of every preference key below; HIBERNATE_RE_PACKAGE, for example, is this
     * prefix followed by JAVA_PACKAGE, and at runtime each key is further prefixed with
     * prefPrefix.
     */
    public static final String RE_PREFIX = 
        "com.privavik.eclipse.hibernate.";

    /**
     * Simple type name used in two Java searches: classes implementing it fill the base-DAO combo,
     * and its own declaration, if found, becomes existingBasicDAOIF.
     */
    public static final String BASIC_DAO_BASE_INTERFACE =
        "IBaseHibernateDAO";
    public static final String BASIC_DAO_BASE_CLASS =
        "BaseHibernateDAO";
    
    /**
     * Indices of the three radio buttons in daoRadioDF, matching the label order given in
     * createControl; updateDAORadio needs them to be 0, 1 and 2 so it can reach the other two with
     * modulo 3.
     */
    public static final int BASIC_DAO = 0;
    public static final int SPRING_DAO = 1;
    public static final int JNDI_DAO = 2;
    
    /**
     * Output folder for generator.
     */
    public static final String HIBERNATE_RE_FOLDER = 
        RE_PREFIX + "JAVA_FOLDER";

    /**
     * Package for generated files.
     */
    public static final String HIBERNATE_RE_PACKAGE = 
        RE_PREFIX + "JAVA_PACKAGE";

    /**
     * Generate HBM's for each table
     */
    public static final String HIBERNATE_RE_GEN_MAPPING = 
        RE_PREFIX + "GEN_MAPPING";

    /**
     * Update the configuration file with HBM's locations
     */
    public static final String HIBERNATE_RE_UPDATE_CONFIG = 
        RE_PREFIX + "UPDATE_CONFIG";

    /**
     * Generate POJO's for each table
     */
    public static final String HIBERNATE_RE_GEN_POJO = 
        RE_PREFIX + "GEN_POJO";

    /**
     * Generate abstract classes for each table
     */
    public static final String HIBERNATE_RE_GEN_ABSTRACT = 
        RE_PREFIX + "GEN_ABSTRACT";

    /**
     * Generate DAO's for each table
     */
    public static final String HIBERNATE_RE_GEN_DAO = 
        RE_PREFIX + "GEN_DAO";

    /**
     * Generate 'find by' methods for each column
     */
    public static final String HIBERNATE_RE_GEN_PRECISE_FINDBY_DAO = 
        RE_PREFIX + "GEN_PRECISE_FINDBY_DAO";

    /**
     * Use custom templates
     */
    public static final String HIBERNATE_RE_USE_TEMPLATES = 
        RE_PREFIX + "USE_TEMPLATES";
    
    /**
     * Generate local interfaces
     */
    public static final String EJB_RE_GEN_LOCAL = 
        RE_PREFIX + "GEN_LOCAL";

    /**
     * Generate remote interfaces
     */
    public static final String EJB_RE_GEN_REMOTE = 
        RE_PREFIX + "GEN_REMOTE";

    /**
     * Template folder
     */
    public static final String HIBERNATE_RE_TEMPLATE_FOLDER = 
        RE_PREFIX + "TEMPLATE_FOLDER_4.1.1";

    /**
     * Common indent for dependent fields
     */
    public static final int INDENT = 30;
    
    
    
    // creation fields
    protected StringButtonDialogField javaFolderDF;
    /**
     * Holds the package name typed or browsed; an empty value means the default package.
     */
    protected StringButtonDialogField javaPackageDF;
    private SelectionButtonDialogField genMappingDF;
    protected SelectionButtonDialogField updateConfigDF;
    protected SelectionButtonDialogField genPOJODF;
    protected SelectionButtonDialogField abstractClassDF;
    private StringButtonDialogField baseClassDF;
    protected SelectionButtonDialogField genDAODF;
    protected SelectionButtonDialogField genPreciseFindByDAODF;
    protected SelectionButtonDialogField useTemplatesDF;
    protected StringButtonDialogField templateDirDF;

    // local fields
    private IPackageFragmentRoot activePFR;

    /**
     * Parent of the three DAO option panels; its StackLayout shows only one of them at a time.
     */
    private Composite daoComposite;

    private Composite basicDAOComposite;
    private Composite jndiDAOComposite;
    private Composite springDAOComposite;
    /**
     * Its topControl is changed only through switchDAOComposite, which relayouts daoComposite
     * afterwards.
     */
    private StackLayout daoLayout;
    private SelectionButtonDialogFieldGroup daoRadioDF;

    private StringDialogField jndiPathDF;
    private ComboDialogField springConfigsDF;
    private ComboDialogField sFactoryDF;

    /**
     * True when the project is a Spring project and its first config item is not the no-configs
     * placeholder; when false, the Spring radio button is disabled.
     */
    private boolean springProject;

    /**
     * Fully qualified name of Spring's HibernateDaoSupport, picked from the Hibernate 3 or older
     * package in loadProjectProperties; getHibernateDaoImport hands it out only while the Spring
     * radio is selected.
     */
    private String hibernateDaoImport;
    private String sessionFactoryId;
    /**
     * First source root found by setSelectedProject; when set, init uses it instead of the folder
     * stored in preferences.
     */
    private IPackageFragmentRoot packageFragmentRoot;
    /**
     * DAO kind last chosen by the user or derived from the project settings; updateDAORadio
     * reapplies it whenever the generate-DAO checkbox changes.
     */
    private int preferredDAO;
    /**
     * The code looks this map up with a session factory id to get the combo text, and with the
     * combo text to get the id.
     */
    private HashMap sFactoryMap = new HashMap();

    /**
     * Boolean rather than boolean, so null means no project has been loaded yet;
     * showHib2HBMWarning does nothing while it is null.
     */
    private Boolean hibernate3;

    /**
     * Limits the Hibernate 2 warning to one showing per loaded project; loadProjectProperties
     * resets it.
     */
    private boolean hib2hbmWarningShown;

    /**
     * Its item texts are fully qualified class names; the Combo also keeps each name's IType
     * through setData.
     */
    private ComboDialogField basicDAOBaseClassDF;

    private SelectionButtonDialogField basicDAONewBaseDF;

    /**
     * First declaration of the base DAO interface found in the project, or null; it is passed to
     * the wizard that creates a new base DAO.
     */
    private IType existingBasicDAOIF;

    /**
     * Prepended to every preference key; the constructor sets it to empty.
     */
    protected String prefPrefix;

    public NewHibernateArtifactWizardPage(HibernateProject project) {
        super(PAGE_NAME, project);
        setTitle(Messages.NewHibernateArtifactWizardPage_dialog_title_hibernate_mapping_artifact_generation);
        setDescription(Messages.NewHibernateArtifactWizardPage_dialog_description_generate_mapping_java_classes);
        // With an empty prefix, preference keys are used exactly as the constants spell them.
        this.prefPrefix = "";
    }

    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        // The page grid and every nested composite use this column count, so labels, text fields
        // and browse buttons line up across rows.
        int nColumns = 3;
        
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(nColumns, false));

        javaFolderDF = new StringButtonDialogField(getAdapter());
        javaFolderDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_java_src_folder);
        javaFolderDF.setButtonLabel(Messages.common_button_browse);
        javaFolderDF.doFillIntoGrid(composite, nColumns);
        // The folder text cannot be edited by hand; it changes only through the browse dialog or
        // setTextWithoutUpdate.
        javaFolderDF.getTextControl(composite).setEditable(false);
        javaFolderDF.setDialogFieldListener(getAdapter());
        
        javaPackageDF = new StringButtonDialogField(getAdapter());
        javaPackageDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_java_package);
        javaPackageDF.setButtonLabel(Messages.common_button_browse);
        javaPackageDF.doFillIntoGrid(composite, nColumns);
        LayoutUtil.setHorizontalGrabbing(javaPackageDF.getTextControl(composite));
        javaPackageDF.setDialogFieldListener(getAdapter());
        
        new Separator(SWT.SEPARATOR | SWT.HORIZONTAL).doFillIntoGrid(composite, nColumns);
        
        genMappingDF = new SelectionButtonDialogField(SWT.CHECK);
        genMappingDF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_update_hbm_for_each_table);
        genMappingDF.doFillIntoGrid(composite, nColumns);
        genMappingDF.setDialogFieldListener(getAdapter());
        
        updateConfigDF = new SelectionButtonDialogField(SWT.CHECK);
        updateConfigDF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_update_config_file_with_mapping_location);
        updateConfigDF.doFillIntoGrid(composite, nColumns);
        updateConfigDF.setSelection(true);
        
        // The update-config option is attached to the mapping checkbox; the mapping checkbox is
        // selected only after the attach.
        genMappingDF.attachDialogField(updateConfigDF);
        genMappingDF.setSelection(true);
        genMappingDF.setDialogFieldListener(getAdapter());

        // Dependent options are indented by INDENT pixels and span all columns, so they read as
        // sub-options of the checkbox above.
        GridData gdLocal = new GridData(GridData.FILL_HORIZONTAL);
        gdLocal.horizontalIndent = INDENT;
        gdLocal.horizontalSpan = nColumns;
        updateConfigDF.getSelectionButton(composite).setLayoutData(gdLocal);
        
        
        new Separator(SWT.SEPARATOR | SWT.HORIZONTAL).doFillIntoGrid(composite, nColumns);

        genPOJODF = new SelectionButtonDialogField(SWT.CHECK);
        genPOJODF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_java_data_ojbect);
        genPOJODF.doFillIntoGrid(composite, nColumns);
        genPOJODF.setSelection(true);
        genPOJODF.setDialogFieldListener(getAdapter());

        abstractClassDF = new SelectionButtonDialogField(SWT.CHECK);
        abstractClassDF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_create_abstract_class);
        abstractClassDF.doFillIntoGrid(composite, nColumns);

        gdLocal = new GridData(GridData.FILL_HORIZONTAL);
        gdLocal.horizontalIndent = INDENT;
        gdLocal.horizontalSpan = nColumns;
        abstractClassDF.getSelectionButton(composite).setLayoutData(gdLocal);

        // base persistent
        Composite localRow = new Composite(composite, SWT.NONE);
        // Zero margins keep the nested base-class row aligned with the indented checkbox above it.
        GridLayout layoutLocal = new GridLayout(nColumns, false);
        layoutLocal.marginHeight = 0;
        layoutLocal.marginWidth = 0;
        localRow.setLayout(layoutLocal);

        baseClassDF = new StringButtonDialogField(getAdapter());
        baseClassDF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_create_base_persistent_class);
        baseClassDF.setButtonLabel(Messages.common_button_browse);
        baseClassDF.doFillIntoGrid(localRow, nColumns);
        LayoutUtil.setHorizontalGrabbing(baseClassDF.getTextControl(localRow));

        gdLocal = new GridData(GridData.FILL_HORIZONTAL);
        gdLocal.horizontalIndent = INDENT;
        gdLocal.horizontalSpan = nColumns;
        localRow.setLayoutData(gdLocal);
        
        // The abstract-class and base-class options both depend on the persistent-class checkbox.
        genPOJODF.attachDialogFields(new DialogField[] {abstractClassDF, baseClassDF});
        
        new Separator(SWT.SEPARATOR | SWT.HORIZONTAL).doFillIntoGrid(composite, nColumns);
        
        genDAODF = new SelectionButtonDialogField(SWT.CHECK);
        genDAODF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_java_data_access_object);
        genDAODF.doFillIntoGrid(composite, nColumns);
        genDAODF.setDialogFieldListener(getAdapter());

        // Nested composite for the DAO sub-options, indented like the other dependent rows.
        Composite daoOptions = new Composite(composite, SWT.NONE);
        GridLayout daoOptionsLayout = new GridLayout(nColumns, false);
        daoOptionsLayout.marginHeight = 0;
        daoOptionsLayout.marginWidth = 0;

        gdLocal = new GridData(GridData.FILL_HORIZONTAL);
        gdLocal.horizontalIndent = INDENT;
        gdLocal.horizontalSpan = nColumns;
        daoOptions.setLayoutData(gdLocal);
        daoOptions.setLayout(daoOptionsLayout);
        
        genPreciseFindByDAODF = new SelectionButtonDialogField(SWT.CHECK);
        genPreciseFindByDAODF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_generate_precise_methods);
        genPreciseFindByDAODF.doFillIntoGrid(daoOptions, nColumns);
      
        // The order of these labels fixes the indices BASIC_DAO, SPRING_DAO and JNDI_DAO that the
        // rest of the class uses.
        daoRadioDF = new SelectionButtonDialogFieldGroup(SWT.RADIO,
                new String[] {
                        Messages.NewHibernateArtifactWizardPage_radio_basic_dao,
                        Messages.NewHibernateArtifactWizardPage_check_spring_dao, 
                        Messages.NewHibernateArtifactWizardPage_check_jndi_dao  
                },
                nColumns);
        daoRadioDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_dao_type);
        daoRadioDF.doFillIntoGrid(daoOptions, nColumns);
        daoRadioDF.setDialogFieldListener(getAdapter());
        
        // The three DAO panels below are all children of this composite; the StackLayout shows
        // only its topControl.
        daoComposite = new Composite(composite, SWT.NONE);
        daoLayout = new StackLayout();
        daoComposite.setLayout(daoLayout);
        
        gdLocal = new GridData(GridData.FILL_HORIZONTAL);
        gdLocal.horizontalIndent = INDENT;
        gdLocal.horizontalSpan = nColumns;
        daoComposite.setLayoutData(gdLocal);
        
        // first - basic DAO
        basicDAOComposite = new Composite(daoComposite, SWT.NONE);
        // Basic panel: the read-only combo takes two columns and the New button the third.
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        basicDAOComposite.setLayout(layout);

        basicDAOBaseClassDF = new ComboDialogField(SWT.READ_ONLY);
        basicDAOBaseClassDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_base_class);
        basicDAOBaseClassDF.doFillIntoGrid(basicDAOComposite, 2);
        basicDAOBaseClassDF.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(basicDAOBaseClassDF.getComboControl(basicDAOComposite));

        basicDAONewBaseDF = new SelectionButtonDialogField(SWT.PUSH);
        basicDAONewBaseDF.setLabelText(Messages.common_button_new);
        basicDAONewBaseDF.doFillIntoGrid(basicDAOComposite, 1);
        basicDAONewBaseDF.setDialogFieldListener(getAdapter());

        // second - DAO by JNDI
        jndiDAOComposite = new Composite(daoComposite, SWT.NONE);
        
        // JNDI panel: a single label and text pair over two columns.
        layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        jndiDAOComposite.setLayout(layout);

        jndiPathDF = new StringDialogField();
        jndiPathDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_enter_jndi_path);
        jndiPathDF.doFillIntoGrid(jndiDAOComposite, 2);
        LayoutUtil.setHorizontalGrabbing(jndiPathDF.getTextControl(jndiDAOComposite));
        jndiPathDF.setDialogFieldListener(getAdapter());
        
        // third - Spring
        springDAOComposite = new Composite(daoComposite, SWT.NONE);
        // Spring panel: a config file combo and a session factory combo, each a label plus combo
        // over two columns.
        layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        springDAOComposite.setLayout(layout);

        springConfigsDF = new ComboDialogField(SWT.DROP_DOWN
                | SWT.READ_ONLY);
        springConfigsDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_spring_config_file);
        springConfigsDF.doFillIntoGrid(springDAOComposite, 2);
        LayoutUtil.setHorizontalGrabbing(springConfigsDF.getComboControl(springDAOComposite));
        springConfigsDF.setDialogFieldListener(getAdapter());

        sFactoryDF = new ComboDialogField(SWT.DROP_DOWN
                | SWT.READ_ONLY);
        sFactoryDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_sf_id);
        sFactoryDF.doFillIntoGrid(springDAOComposite, 2);
        sFactoryDF.setDialogFieldListener(getAdapter());
        
        // The Spring panel is on top at first; updateDAORadio and switchDAOComposite may replace
        // it once a project is loaded.
        daoLayout.topControl = springDAOComposite;

        // All DAO detail fields, including the precise find-by checkbox, are attached to the
        // generate-DAO checkbox.
        genDAODF.attachDialogFields(
                new DialogField[] { basicDAOBaseClassDF,
                        basicDAONewBaseDF, jndiPathDF, springConfigsDF,
                        sFactoryDF, genPreciseFindByDAODF });
      
        new Separator(SWT.SEPARATOR | SWT.HORIZONTAL).doFillIntoGrid(composite, nColumns);

        // templates
        useTemplatesDF = new SelectionButtonDialogField(SWT.CHECK);
        useTemplatesDF
                .setLabelText(Messages.NewHibernateArtifactWizardPage_check_use_custom_templates);
        useTemplatesDF.doFillIntoGrid(composite, nColumns);
        useTemplatesDF.setDialogFieldListener(getAdapter());
        
        // templates composite
        Composite templatesComposite = new Composite(composite, SWT.NONE);
        GridLayout localLayout = new GridLayout(nColumns, false);
        localLayout.marginHeight = 0;
        localLayout.marginWidth = 0;
        templatesComposite.setLayout(localLayout);

        
        templateDirDF = new StringButtonDialogField(getAdapter());
        templateDirDF
                .setLabelText(Messages.NewHibernateArtifactWizardPage_label_template_directory);
        templateDirDF.setButtonLabel(Messages.common_button_browse);
        templateDirDF.doFillIntoGrid(templatesComposite,
                nColumns);
        gdLocal = new GridData(GridData.FILL_HORIZONTAL);
        // Gives the path field a preferred width of 30 average characters instead of one sized to
        // its text.
        gdLocal.widthHint = convertWidthInCharsToPixels(30);
        templateDirDF.getTextControl(templatesComposite)
                .setLayoutData(gdLocal);
        templateDirDF.setDialogFieldListener(getAdapter());

        gdLocal = new GridData(GridData.FILL_HORIZONTAL);
        gdLocal.horizontalIndent = INDENT;
        gdLocal.horizontalSpan = nColumns;
        templatesComposite.setLayoutData(gdLocal);

        // The template directory field is attached to the use-templates checkbox.
        useTemplatesDF.attachDialogField(templateDirDF);
        
        // The outer composite becomes the page's control.
        setControl(composite);
    }

    /**
     * Runs the checks in order and returns at once on most errors. An empty package gives a
     * default-package warning, and a package-name warning from JavaConventions is kept. A missing
     * template folder is recorded but not returned, so a DAO error can come first. The final
     * no-artifact check replaces whatever status was collected. For example, an empty package with
     * no checkbox selected yields ERROR_STATUS, not the warning.
     */
    protected IStatus validate() {
        IStatus status = OK_STATUS;

        // validate java package
        if (getJavaProject() == null) {
            // Package browsing needs a project, so the package field is disabled until one is set.
            javaPackageDF.setEnabled(false);
            return new StatusInfo(IStatus.ERROR, Messages.NewHibernateArtifactWizardPage_error_hibernate_project_not_selected);
        }
        else
            javaPackageDF.setEnabled(true);
        String pkg = javaPackageDF.getText();
        if (Util.isNullOrEmpty(pkg))
            status = new StatusInfo(IStatus.WARNING,
                    Messages.NewHibernateArtifactWizardPage_warning_files_default_package);
        else {
            IStatus packageStatus = JavaConventions.validatePackageName(pkg);
            // INFO or OK severities fall through the switch and leave status unchanged.
            switch (packageStatus.getSeverity()) {
            case IStatus.ERROR:
                return packageStatus;
            case IStatus.WARNING:
                status = packageStatus;
            }
        }
        
        // check templates folder if template option is selected
        if (useTemplatesDF.isSelected()) {
            String templatePath = templateDirDF.getText();
            // An empty path passes; only a non-empty path that does not exist on disk sets the
            // error.
            if (!Util.isNullOrEmpty(templatePath)
                    && !new File(templatePath).exists())
                status = new StatusInfo(IStatus.ERROR,
                        Messages.NewHibernateArtifactWizardPage_error_template_folder_not_exist);
        }

        // getDAO requires the checkbox to be both enabled and selected, so a Hibernate 2 project,
        // where it is disabled, skips all DAO checks.
        if (getDAO()) {
            if (daoRadioDF.isSelected(BASIC_DAO)) {
                // A negative index means no item of the combo is selected.
                if (basicDAOBaseClassDF.getSelectionIndex() < 0)
                    return new StatusInfo(
                            IStatus.ERROR,
                            Messages.NewHibernateArtifactWizardPage_error_basic_dao_class_not_selected);
            }
            else if (daoRadioDF.isSelected(JNDI_DAO)) {
                if (Util.isNullOrEmpty(jndiPathDF.getText()))
                    return new StatusInfo(IStatus.ERROR,
                            Messages.NewHibernateArtifactWizardPage_error_jndi_lookup_path_empty);
            }
            else {
                // This branch runs whenever neither the basic nor the JNDI radio is selected,
                // including the Spring case; both empty text and text that matches no item give
                // the same error.
                if (!Util.isNullOrEmpty(springConfigsDF.getText())) {
                    if (springConfigsDF.getSelectionIndex() < 0)
                        return new StatusInfo(
                                IStatus.ERROR,
                                Messages.NewHibernateArtifactWizardPage_error_spring_config_not_selected);
                } else
                    return new StatusInfo(IStatus.ERROR,
                            Messages.NewHibernateArtifactWizardPage_error_spring_config_not_selected);

                // The same two-part check is applied to the session factory combo.
                if (!Util.isNullOrEmpty(sFactoryDF.getText())) {
                    if (sFactoryDF.getSelectionIndex() < 0)
                        return new StatusInfo(
                                IStatus.ERROR,
                                Messages.NewHibernateArtifactWizardPage_error_dao_sf_not_selected);
                } else
                    return new StatusInfo(IStatus.ERROR,
                            Messages.NewHibernateArtifactWizardPage_error_dao_sf_not_selected);
            }
        }

        // At least one of mapping, persistent class or DAO generation must be chosen; this
        // overrides any warning set above.
        if (!genMappingDF.isSelected() && !genPOJODF.isSelected()
                && !genDAODF.isSelected())
            status = ERROR_STATUS;
        return status;
    }

    /**
     * Handles the browse and push buttons of the string fields. The folder browser lists the whole
     * workspace and accepts a source root or a package, and the package browser lists only
     * packages under activePFR. Choosing package "a.b" under root "/proj/src" from the folder
     * browser sets the package text to "a.b" and then treats the parent root as the result, so
     * both fields update.
     */
    public void typePageChangeControlPressed(DialogField field) {
        if (field == javaFolderDF || field == javaPackageDF) {
            HibernateLocationSelectionDialog dialog = new HibernateLocationSelectionDialog(
                    null, new JavaElementLabelProvider(
                            JavaElementLabelProvider.SHOW_DEFAULT),
                    new StandardJavaElementContentProvider(),
                    getSelectionDialogFilter());
            
            if (field == javaFolderDF) {
                dialog.setInput(JavaCore.create(Util.getWorkspaceRoot()));
                dialog.setTitle(Messages.NewHibernateArtifactWizardPage_dialog_title_java_source_folder);
                dialog.setMessage(Messages.NewHibernateArtifactWizardPage_dialog_message_select_java_source_folder_or_pkg);
                dialog.setValidator(new TypedElementSelectionValidator(new Class[] {IPackageFragmentRoot.class, IPackageFragment.class}, false));
            } else {
                // javaPackageDF
                dialog.setInput(activePFR);
                dialog.setTitle(Messages.NewHibernateArtifactWizardPage_dialog_title_output_package);
                dialog.setMessage(Messages.NewHibernateArtifactWizardPage_dialog_message_select_pkg_for_generation);
                dialog.setValidator(new TypedElementSelectionValidator(new Class[] {IPackageFragment.class}, false));
            }
            
            dialog.setAllowMultiple(false);
            if (dialog.open() == Window.OK) {
                Object result = dialog.getFirstResult();
                if (result instanceof IPackageFragment) {
                    IPackageFragment pkgFragment = ((IPackageFragment) result);
                    // setTextWithoutUpdate skips the field listener; validation runs once after
                    // all fields are updated.
                    javaPackageDF.setTextWithoutUpdate(pkgFragment
                            .getElementName());
                    
                    if (field == javaFolderDF) {
                        IJavaElement je = pkgFragment.getParent();
                        if (je instanceof IPackageFragmentRoot)
                            result = je;
                    }
                }
                if (result instanceof IPackageFragmentRoot) {
                    IPackageFragmentRoot root = (IPackageFragmentRoot) result;
                    // This also reloads the project's stored settings, which can reset the DAO
                    // options.
                    updatePackageFragmentRoot(root, true);
                }
                // Runs only when the dialog was confirmed; a cancelled dialog leaves the status
                // unchanged.
                updateStatus(validate());
            }
        } else if (field == baseClassDF) {
            
            try {
                // Class search limited to the current Java project, with "*" as the starting
                // filter.
                SelectionDialog dialog = JavaUI.createTypeDialog(
                        null,
                        null,
                        SearchEngine.createJavaSearchScope(new IJavaElement[] {getJavaProject()}),
                        IJavaElementSearchConstants.CONSIDER_CLASSES,
                        false, "*");
                dialog.setTitle(Messages.NewHibernateArtifactWizardPage_dialog_title_base_persistence_class);
                dialog.setMessage(Messages.NewHibernateArtifactWizardPage_dialog_message_base_persistence_class);
                if (dialog.open() == Window.OK) {
                    // Only the first selected type is used; its fully qualified name becomes the
                    // base class text.
                    IType type = (IType) dialog.getResult()[0];
                    baseClassDF.setText(type.getFullyQualifiedName());
                }
            } catch (JavaModelException e) {
                // On failure the error is logged and the base class field is left unchanged.
                HibernateCore.getDefault().log("Could not create type search dialog", e);
            }
        } else if (field == templateDirDF) {
            DirectoryDialog dialog = new DirectoryDialog(getShell());
            dialog.setText(Messages.NewHibernateArtifactWizardPage_dialog_title_select_template_directory);
            dialog.setMessage(Messages.NewHibernateArtifactWizardPage_dialog_message_select_directory_with_templates);
            // open returns null when the user cancels, and then the field keeps its old value.
            String directory = dialog.open();
            if (directory != null)
                templateDirDF.setText(directory);
        }
    }

    /**
     * Controls which elements the location dialogs show; subclasses may override it.
     */
    protected TypedViewerFilter getSelectionDialogFilter() {
        return new HibernateLocationSelectionDialog.HibernateTypedViewerFilter(new Class[] {IPackageFragment.class});
    }
  
    private void updatePackageFragmentRoot(IPackageFragmentRoot root,
            boolean updateFields) {
        // Shows the root's full workspace path, such as "/proj/src", then reloads that project's
        // settings; activePFR is updated only after the reload.
        javaFolderDF.setTextWithoutUpdate(root.getResource().getFullPath()
                .toString());
        loadProjectProperties(root.getJavaProject().getProject());
        activePFR = root;
    }

    /**
     * Reloads everything that depends on the project: the Hibernate version, the Spring configs
     * and session factories, the base-DAO combo, the stored DAO choice and the radio state. It
     * finally tells the wizard that the project changed.
     */
    protected void loadProjectProperties(IProject project) {
        HibernateProject props = getHibernateProject();
        props.setProject(project);
        props.enableLoadPolicy();
        String baseClass = props.getBasePersistenceClass();
        // A missing base persistence class becomes empty text.
        if (baseClass == null)
            baseClass = "";
        
        boolean isH3 = HibernateUtils.isHibernate3Project(props);
        // hibernate3 is set and the warning flag cleared before the warning check, so a newly
        // chosen Hibernate 2 project warns again.
        hibernate3 = isH3 ? Boolean.TRUE : Boolean.FALSE;
        hib2hbmWarningShown = false;
        showHib2HBMWarning();
        
        springProject = SpringCoreUtils.isSpringProject(project);
        if (springProject) {
            sessionFactoryId = props.getSessionFactoryId();

            BeansProject beansProject = (BeansProject) BeansCorePlugin.getModel().getProject(project);
            springConfigsDF.setItems(
                    NewHibernateSpringSupportWizardPage.getSpringConfigs(
                            springConfigsDF.getComboControl(null), beansProject));
            // If the first item is the no-configs placeholder, it is selected and the project is
            // treated as non-Spring, so the Spring radio will be disabled.
            if (NewHibernateSpringSupportWizardPage.NO_CONFIGS_FOUND
                    .equals(springConfigsDF.getItems()[0])) {
                springConfigsDF.selectItem(0);
                springProject = false;
            } else {
                // sFactoryMap is passed along here and later read for the id and combo-text
                // lookups.
                List sessionFactoryIds = HibernateUtils
                        .getSessionFactoryIds(beansProject, sFactoryMap, isH3);
                sFactoryDF
                        .setItems((String[]) sessionFactoryIds
                                .toArray(new String[sessionFactoryIds.size()]));
            }
        }

        String daoClass = props.getBaseDaoClass();
        String daoSpring = props.getSpringDaoFile();
        String daoJndiPath = props.getJndiPath();

        // DAO generation is offered only for Hibernate 3. There, the checkbox is selected when a
        // stored base DAO class, Spring DAO file or JNDI path is non-empty, which overrides any
        // value restored from preferences.
        enableGenDAO(isH3);
        if (!isH3)
            genDAODF.setSelection(false);
        else
            genDAODF.setSelection(!Util.isNullOrEmpty(daoSpring)
                    || !Util.isNullOrEmpty(daoJndiPath)
                    || !Util.isNullOrEmpty(daoClass));
        
        hibernateDaoImport = isH3 ? "org.springframework.orm.hibernate3.support.HibernateDaoSupport"
                : "org.springframework.orm.hibernate.support.HibernateDaoSupport";
        baseClassDF.setTextWithoutUpdate(baseClass);

        // The combo is rebuilt before the stored base DAO class is selected in it.
        initializeBaseDAOCombo(props);
        
        // select DAO
        if (!Util.isNullOrEmpty(daoClass)) {
            setComboText(basicDAOBaseClassDF, daoClass);
            preferredDAO = BASIC_DAO;
        }
        else if(!Util.isNullOrEmpty(daoSpring) && springProject) {
            springConfigsDF.setText(daoSpring);
            // A DAO-specific session factory id falls back to the project's general session
            // factory id.
            sessionFactoryId = props.getDaoSFId();
            if(Util.isNullOrEmpty(sessionFactoryId))
            	sessionFactoryId = props.getSessionFactoryId();
            
            String factoryText = null;
            if(!Util.isNullOrEmpty(sessionFactoryId)) {
            	factoryText = (String)sFactoryMap.get(sessionFactoryId);
            }
            // An id with no combo text falls back to the first session factory.
            if(factoryText != null) {
                sFactoryDF.setText(factoryText);
            }
            else {
                sFactoryDF.selectItem(0);
            }
            preferredDAO = SPRING_DAO;
        }
        else if (!Util.isNullOrEmpty(daoJndiPath)) {
            jndiPathDF.setText(daoJndiPath);
            preferredDAO = JNDI_DAO;
        }
        else
            preferredDAO = springProject ? SPRING_DAO : BASIC_DAO;

        // Both combos default to their first item when nothing is selected.
        if (springConfigsDF.getSelectionIndex() == -1)
            springConfigsDF.selectItem(0);
        if (sFactoryDF.getSelectionIndex() == -1)
            sFactoryDF.selectItem(0);

        // Applies the chosen DAO kind to the radio buttons. The wizard is then notified through a
        // cast, which fails unless the wizard is a NewHibernateMappingWizard.
        updateDAORadio(preferredDAO);

        ((NewHibernateMappingWizard) getWizard()).projectChanged();
    }

    private void showHib2HBMWarning() {
        // The warning appears only once a project is known to be Hibernate 2, while mapping
        // generation is selected, and at most once until the next project load.
        if(hibernate3 != null && !hibernate3 && !hib2hbmWarningShown) {
            if(genMappingDF.isSelected()) {
                MessageDialog.openWarning(
                        null, 
                        Messages.HibernateUtils_dialog_warning_title,
                        Messages.NewHibernateArtifactWizardPage_dialog_warning_message_hibernate_2_project_selected);
                hib2hbmWarningShown = true;
            }
        }
    }

    private void initializeBaseDAOCombo(HibernateProject props) {
        // Runs two exact-match searches in the project scope: one for implementors of the base DAO
        // interface, to fill the combo, and one for the interface's declaration, to set
        // existingBasicDAOIF.
        IJavaProject javaProject = Util.getJavaProject(props.getProject());
        
        // get available implementors
        SearchPattern pattern = SearchPattern.createPattern(
                BASIC_DAO_BASE_INTERFACE,
                IJavaSearchConstants.TYPE,
                IJavaSearchConstants.IMPLEMENTORS,
                SearchPattern.R_EXACT_MATCH);
        IJavaSearchScope searchScope = SearchEngine
                .createJavaSearchScope(new IJavaElement[] {javaProject});
        SearchEngine searchEngine = new SearchEngine();
        CollectingSearchRequestor requestor = new CollectingSearchRequestor();
        SearchParticipant[] participants = new SearchParticipant[] {SearchEngine
                .getDefaultSearchParticipant()};
        List matches = new ArrayList();
        // The combo is fetched up front so each found type can be stored on it under its name.
        Combo combo = basicDAOBaseClassDF.getComboControl(null);
        try {
            searchEngine.search(pattern, participants, searchScope,
                    requestor, null);
            List found = requestor.getResults();
            Iterator it = found.iterator();
            while (it.hasNext()) {
                // Every result is cast to a match type; a failure stops the loop but keeps the
                // names collected so far, because the catch below only logs.
                TypeReferenceMatch match = (TypeReferenceMatch) it.next();
                IType type = (IType) match.getElement();
                String typeName =
                	type.getFullyQualifiedName();
                matches.add(typeName);
                // Stores the IType under its fully qualified name, so it can be fetched later from
                // the combo by its text.
                combo.setData(typeName, type);
            }
        } catch (Exception e) {
            HibernateCore.getDefault().log("Could not find implementors of " + BASIC_DAO_BASE_INTERFACE, e);
        }

        // When no implementor is found, a default entry is added, so the combo always has an item
        // 0 to select.
        if (matches.size() == 0)
            matches.add(Messages.NewHibernateArtifactWizardPage_text_default_base_dao);
        
        // find whether it exists
        pattern = SearchPattern.createPattern(
                BASIC_DAO_BASE_INTERFACE,
                IJavaSearchConstants.TYPE,
                IJavaSearchConstants.DECLARATIONS,
                SearchPattern.R_EXACT_MATCH);
        // Cleared before the search, so a failed or empty search leaves it null; exceptions from
        // this search are ignored.
        existingBasicDAOIF = null;
        try {
            requestor = new CollectingSearchRequestor();
            searchEngine.search(pattern, participants, searchScope,
                    requestor, null);
            List found = requestor.getResults();
            if (found != null) {
                if (found.size() > 0)
                    existingBasicDAOIF = (IType)((TypeDeclarationMatch)found.get(0)).getElement(); 
            }
        } catch (Exception e) {
            // do nothing
        }
        
        // Replaces all combo items and selects the first, so a previous selection is lost; callers
        // reselect a stored class afterwards.
        basicDAOBaseClassDF.setItems((String[]) matches
                .toArray(new String[matches.size()]));
        basicDAOBaseClassDF.selectItem(0);
    }

    public void typePageCustomButtonPressed(DialogField field, int index) {
    }

    public void typePageDialogFieldChanged(DialogField field) {
        // Central change handler for the page's fields; every branch ends with validate and
        // updateStatus.
        if (field == daoRadioDF) {
            // refresh the composite
            preferredDAO = daoRadioDF.isSelected(BASIC_DAO) ? BASIC_DAO
                    : (daoRadioDF.isSelected(SPRING_DAO) ? SPRING_DAO
                            : JNDI_DAO);
            switchDAOComposite(preferredDAO);
        }
        else if (field == genDAODF) {
            // Toggling DAO generation enables or disables the radio group and reapplies the
            // remembered kind.
            updateDAORadio(preferredDAO);
        }
        else if(field == genMappingDF) {
            showHib2HBMWarning();
        }
        else if(field == basicDAONewBaseDF) {
            // Opens the base DAO wizard with the existing interface, if any. On OK, the combo is
            // searched again so the new class appears, and it is then selected.
            NewHibernateBasicDAOWizard wizard = new NewHibernateBasicDAOWizard(getHibernateProject(), existingBasicDAOIF);
            WizardDialog dialog = new WizardDialog(getShell(), wizard);
            if(dialog.open() == WizardDialog.OK) {
                // need to reset combo items
                initializeBaseDAOCombo(getHibernateProject());
                String newDaoClass = wizard.getBasicDAOBaseClass();
                setComboText(basicDAOBaseClassDF, newDaoClass);
            }
        }
        updateStatus(validate());
    }

    /**
	 * Normalizes the combo text to what is found in the combo listing box.
	 * @param field the combo field
	 * @param text the intended text
	 */
	private void setComboText(ComboDialogField field, String text) {
        // Precondition: the text must select one of the items, because the selection index is used
        // directly as an array index. The field then shows that item's exact text.
        field.setText(text);
        // normalize text
        String normalizedText = field.getItems()[field.getSelectionIndex()];
        if (!text.equals(normalizedText))
            field.setText(normalizedText);
	}
	
    private void switchDAOComposite(int newDao) {
        // Values other than the three constants leave the current panel on top.
        switch (newDao) {
        case BASIC_DAO:
            daoLayout.topControl = basicDAOComposite;
            break;
        case SPRING_DAO:
            daoLayout.topControl = springDAOComposite;
            break;
        case JNDI_DAO:
            daoLayout.topControl = jndiDAOComposite;
            break;
        }
        // layout() is needed for the StackLayout to show the new topControl.
        daoComposite.layout();
    }

    /**
     * Disabling also clears the selection, so savePageSettings stores DAO generation as off.
     */
    protected void enableGenDAO(boolean enable) {
        genDAODF.setEnabled(enable);
        if (!enable)
            genDAODF.setSelection(false);
    }

    private void disableAllGen() {
        // Used by init when no output folder can be resolved; with all three artifacts cleared,
        // validate then reports the no-artifact error.
        enableGenDAO(false);
        
        if (genMappingDF != null) {
            genMappingDF.setSelection(false);
        }
        genPOJODF.setSelection(false);
    }
    
    private void updateDAORadio(int dao) {
        // Without a Spring project, the Spring button is disabled and cleared, basic is selected
        // for BASIC_DAO, and any other kind selects JNDI. With a Spring project, the radios are
        // set only while DAO generation is active. For dao = 2, the selection goes to index 2 and
        // indices 0 and 1 are cleared. Calling typePageDialogFieldChanged then switches the panel
        // and revalidates.
        boolean genDAO = genDAODF.isEnabled() & genDAODF.isSelected();
        daoRadioDF.setEnabled(genDAO);
        if (!springProject) {
            daoRadioDF.setSelection(BASIC_DAO, dao == BASIC_DAO);
            daoRadioDF.setSelection(JNDI_DAO, dao != BASIC_DAO);
            daoRadioDF.setSelection(SPRING_DAO, false);
            daoRadioDF.getSelectionButton(SPRING_DAO).setEnabled(false);
            switchDAOComposite(dao);
        }
        else {
            if (genDAO) {
                daoRadioDF.getSelectionButton(SPRING_DAO)
                        .setEnabled(true);
                if (dao >= 0) {
                    daoRadioDF.setSelection(dao, true);
                    // Reaches the other two radio indices by adding 1 and 2 modulo 3.
                    daoRadioDF.setSelection((dao + 1) % 3, false);
                    daoRadioDF.setSelection((dao + 2) % 3, false);
                    typePageDialogFieldChanged(daoRadioDF);
                }
            }
        }
    }

    public void listAdapterSelectionChanged(DialogField field) {
    }

    
    
    public String getBaseClass() {
        // Surrounding whitespace is trimmed from the base class name.
        return baseClassDF.getText().trim();
    }
    
    public String getPackage() {
        return javaPackageDF.getText();
    }
    
    public boolean generateAbstractClasses() {
        return abstractClassDF.isSelected();
    }
    
    /**
     * Returns null unless the templates checkbox is selected and the trimmed path is non-empty.
     */
    public String getTemplatesPath() {
        String path = templateDirDF.getText().trim();
        if (Util.isNullOrEmpty(path) || !useTemplatesDF.isSelected())
            return null;
        return path;
    }
    
    public boolean generateHBM() {
        return genMappingDF.isSelected();
    }
    
    public boolean generatePOJO() {
        return genPOJODF.isSelected();
    }
    
    /**
     * Always false in this class.
     */
    public boolean generateLocalIF() {
        return false; // overriden by EJB3
    }
    
    public boolean generateRemoteIF() {
        return false; // overriden by EJB3
    }
    
    
    public boolean getDAO() {
        // True only when the checkbox is both enabled and selected; the DAO getters below build on
        // this.
        if(genDAODF.isEnabled() && genDAODF.isSelected()) {
            return true;
        }
        return false;
    }

    public String getJNDIPath() {
        // Returns an empty string, not null, when the JNDI kind is not active.
        if (daoRadioDF.isSelected(JNDI_DAO) && getDAO())
            return jndiPathDF.getText();
        return "";
    }

    public String getHibernateDaoImport() {
        // Depends only on the radio selection; it is null before any project has been loaded.
        if(daoRadioDF.isSelected(SPRING_DAO))
            return hibernateDaoImport;
        return null;
    }
    
    public boolean getGeneratePreciseFindBy() {
        return genPreciseFindByDAODF.isSelected();
    }

    public IFile getDaoBeanFile() {
        // The Spring config combo text is resolved as a file path inside the project.
        if(daoRadioDF.isSelected(SPRING_DAO) && getDAO())
            return getProject().getFile(springConfigsDF.getText());
        return null;
    }

    public String getBaseDaoClass() {
        if (daoRadioDF.isSelected(BASIC_DAO) && getDAO())
            return basicDAOBaseClassDF.getText();
        return null;
    }

    public String getSessionFactoryId() {
        // Looks up the displayed text in sFactoryMap; text that is not a key yields null.
        return (String) sFactoryMap.get(sFactoryDF.getText());
    }

    public IContainer getOutputFolder() {
        // A one-segment path such as "/proj" names a project; a longer one such as "/proj/src"
        // names a folder.
        Path path = new Path(javaFolderDF.getText());
        if (path.segmentCount() > 1)
            return Util.getWorkspaceRoot().getFolder(path);
        else
            return Util.getWorkspaceRoot().getProject(javaFolderDF.getText());
    }
    
    public boolean updateConfiguration() {
        return updateConfigDF.isSelected();
    }

    public void init() {
        // Restores the checkbox states first, then the output folder. A resolved folder reloads
        // the project settings, which may override the restored DAO checkbox. Text fields come
        // last, and the page is marked complete unless validate reports an error.
        IPreferenceStore ps = HibernateCore.getDefault().getPreferenceStore();
        
        // The EJB3 subclass neither reads nor writes the mapping checkbox preference.
        if (!(this instanceof NewEJB3ArtifactWizardPage)) { // EJB3 generation doesn't select this
            loadBoolean(ps, HIBERNATE_RE_GEN_MAPPING, genMappingDF);
        }
        if (updateConfigDF != null) {
            loadBoolean(ps, HIBERNATE_RE_UPDATE_CONFIG, updateConfigDF);
        }
        loadBoolean(ps, HIBERNATE_RE_GEN_POJO, genPOJODF);
        loadBoolean(ps, HIBERNATE_RE_GEN_ABSTRACT, abstractClassDF);
        loadBoolean(ps, HIBERNATE_RE_GEN_DAO, genDAODF);
        loadBoolean(ps, HIBERNATE_RE_GEN_PRECISE_FINDBY_DAO, genPreciseFindByDAODF);
        loadBoolean(ps, HIBERNATE_RE_USE_TEMPLATES, useTemplatesDF);

        // A root found by setSelectedProject takes precedence over the stored folder.
        if (packageFragmentRoot != null) {
            updatePackageFragmentRoot(packageFragmentRoot, false);
        } else {
            String path = ps.getString(prefPrefix + HIBERNATE_RE_FOLDER);
            if (!Util.isNullOrEmpty(path)) {
                Path rPath = new Path(path);
                IResource resource = null;
                // As in getOutputFolder, a single-segment path is a project and a longer one a
                // folder.
                if (rPath.segmentCount() == 1)
                    resource = Util.getWorkspaceRoot().getProject(path);
                else
                    resource = Util.getWorkspaceRoot().getFolder(rPath);
                IJavaElement element = JavaCore.create(resource);
                if (element != null) {
                    IPackageFragmentRoot root = null;
                    // A Java project element is mapped to the root for its own resource; any other
                    // element is mapped to its enclosing package fragment root.
                    if (!(element instanceof JavaProject))
                        root = JavaModelUtil.getPackageFragmentRoot(element);
                    else
                        root = ((JavaProject) element)
                                .getPackageFragmentRoot(resource);
                    updatePackageFragmentRoot(root, false);
                } else
                    disableAllGen();
            } else
                disableAllGen();
        }

        // Text values are restored only if stored non-empty, and after the folder, so they are not
        // changed by the project load.
        loadText(ps, HIBERNATE_RE_PACKAGE, javaPackageDF);
        loadText(ps, HIBERNATE_RE_TEMPLATE_FOLDER, templateDirDF);

        setPageComplete(validate().getSeverity() != IStatus.ERROR);
    }

    public void savePageSettings() {
        // Mirrors init but also saves the folder path; the package and template folder are saved
        // whatever the state of their checkboxes.
        IPreferenceStore ps = HibernateCore.getDefault().getPreferenceStore();

        saveText(ps, HIBERNATE_RE_FOLDER, javaFolderDF);
        saveText(ps, HIBERNATE_RE_PACKAGE, javaPackageDF);
        if (!(this instanceof NewEJB3ArtifactWizardPage)) { // EJB3 generation doesn't select this
            saveBoolean(ps, HIBERNATE_RE_GEN_MAPPING, genMappingDF);
        }
        if (updateConfigDF != null) {
            saveBoolean(ps, HIBERNATE_RE_UPDATE_CONFIG, updateConfigDF);
        }
        saveBoolean(ps, HIBERNATE_RE_GEN_POJO, genPOJODF);
        saveBoolean(ps, HIBERNATE_RE_GEN_ABSTRACT, abstractClassDF);
        saveBoolean(ps, HIBERNATE_RE_GEN_DAO, genDAODF);
        saveBoolean(ps, HIBERNATE_RE_GEN_PRECISE_FINDBY_DAO, genPreciseFindByDAODF);
        saveBoolean(ps, HIBERNATE_RE_USE_TEMPLATES, useTemplatesDF);
        saveText(ps, HIBERNATE_RE_TEMPLATE_FOLDER, templateDirDF);
    }

    protected void saveBoolean(IPreferenceStore ps, String key,
            SelectionButtonDialogField field) {
        // Keys are stored as prefPrefix followed by the constant.
        ps.setValue(prefPrefix + key, field.isSelected());
    }

    protected void loadBoolean(IPreferenceStore ps, String key,
            SelectionButtonDialogField field) {
        // A key that was never stored reads as the store's default, false unless a default has
        // been registered.
        field.setSelection(ps.getBoolean(prefPrefix + key));
    }
    
    private void loadText(IPreferenceStore ps, String key,
            StringButtonDialogField field) {
        // An empty stored value leaves the field's current text; setTextWithoutUpdate does not
        // fire its listener.
        String value = ps.getString(prefPrefix + key);
        if (!Util.isNullOrEmpty(value))
            field.setTextWithoutUpdate(value);
    }

    private void saveText(IPreferenceStore ps, String key,
            StringDialogField field) {
        ps.setValue(prefPrefix + key, field.getText());
    }

    public void setSelectedProject(HibernateProject hibernateProject) {
        try {
            IJavaProject jp = JavaCore.create(hibernateProject.getProject());
            // Only the first root of kind K_SOURCE is kept; if there is none, packageFragmentRoot
            // stays null and init falls back to the stored folder.
            IPackageFragmentRoot[] roots = jp.getPackageFragmentRoots();
            packageFragmentRoot = null;
            // find first source root
            for (int i = 0; i < roots.length; i++) {
                IPackageFragmentRoot root = roots[i];
                if (root.getKind() == IPackageFragmentRoot.K_SOURCE) {
                    packageFragmentRoot = root;
                    break;
                }
            }
            
            if (javaFolderDF != null && packageFragmentRoot != null) { // if control is not initialized yet, it will be picked up by init() again
                updatePackageFragmentRoot(packageFragmentRoot, true);
            }
        } catch (JavaModelException e) {
            // Java model errors are logged, and the previous folder selection is left as it was.
            HibernateCore.getDefault().log(e);
        }
    }

    /** Returns null if basic DAO base class does not exist */
    public IType getExistingBasicDAOIF() {
        return existingBasicDAOIF;
    }
    
}
