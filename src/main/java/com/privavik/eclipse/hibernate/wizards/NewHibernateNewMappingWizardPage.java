/*
 * Collects the settings for generating Hibernate mapping files and Java classes: a target
 * workspace location, an optional base persistence class, an id generator, Java or Hibernate
 * property types, and whether to update the configuration file. The constructor builds the dialog
 * fields and wires each one to the base page's adapter, and createControl lays them out in a
 * four-column grid. The handlers below revalidate the page after any field edit and open a chooser
 * when a browse button is pressed. Choosing a location also loads that project's stored settings
 * into the other fields through the shared HibernateProject. Validation looks only at the location
 * text, and the getters at the end hand the field values to the wizard.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.TypedElementSelectionValidator;
import com.privavik.eclipse.core.portability.wizard.TypedViewerFilter;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.HibernateLocationSelectionDialog;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaElementSorter;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.views.navigator.ResourceSorter;

public class NewHibernateNewMappingWizardPage extends NewHibernateWizardPage {

    /**
     * Page identifier handed to the base page constructor.
     */
    protected static String PAGE_NAME = "NEW_HIBERNATE_NEW_MAPPING"; //$NON-NLS-1$

    /**
     * Index of the Java-types radio button, matching its position in the label array given to
     * useHibOrJavaTypesDF.
     */
    private static final int JAVA_TYPES_BTN = 0;

    /**
     * Index of the Hibernate-types radio button, the second label in the same array.
     */
    private static final int HIB_TYPES_BTN = 1;

    private StringButtonDialogField projectSourcePathDF;
    private StringButtonDialogField superClassDF;
    /**
     * Browse button of superClassDF, kept so validate can enable or disable it; null until
     * createMappingGenerationControls has run.
     */
    private Button superClassChangeControl;
    private ComboDialogField generatorTypeDF;
    private SelectionButtonDialogFieldGroup useHibOrJavaTypesDF;
    private SelectionButtonDialogField updateConfigDF;
    /**
     * Container last picked in the location dialog, reused as that dialog's initial selection;
     * null until the first pick, and typing into the location field does not change it.
     */
    private IContainer _projectSource;

    public NewHibernateNewMappingWizardPage(HibernateProject hibernateProject,
            TableNode[] tableNodes) {
        super(PAGE_NAME, hibernateProject);

        setTitle(Messages.NewHibernateArtifactWizardPage_dialog_title_hibernate_mapping_artifact_generation);
        setDescription(Messages.NewHibernateArtifactWizardPage_dialog_description_generate_mapping_java_classes);
        setImageDescriptor(HibernateCore.getDefault().getImageDescriptor("enable_wizard_image")); //$NON-NLS-1$

        // Every field gets the same adapter as its listener, so edits and button presses all reach
        // the typePage handlers below.
        projectSourcePathDF = new StringButtonDialogField(getAdapter());
        projectSourcePathDF.setLabelText(Messages.NewHibernateNewMappingWizardPage_label_location);
        projectSourcePathDF.setButtonLabel(Messages.common_button_browse);
        projectSourcePathDF.setDialogFieldListener(getAdapter());

        superClassDF = new StringButtonDialogField(getAdapter());
        superClassDF.setLabelText(Messages.NewHibernateNewMappingWizardPage_label_base_persistence_class);
        superClassDF.setButtonLabel(Messages.common_button_browse);
        superClassDF.setDialogFieldListener(getAdapter());

        generatorTypeDF = new ComboDialogField(SWT.DROP_DOWN);
        generatorTypeDF.setLabelText(Messages.NewHibernateNewMappingWizardPage_label_id_generator);
        generatorTypeDF.setDialogFieldListener(getAdapter());

        useHibOrJavaTypesDF = new SelectionButtonDialogFieldGroup(SWT.RADIO,
                new String[] {
                        Messages.NewHibernateNewMappingWizardPage_radio_use_java_types,
                        Messages.NewHibernateNewMappingWizardPage_radio_use_hibernate_types },
                3);
        useHibOrJavaTypesDF.setLabelText(Messages.NewHibernateNewMappingWizardPage_label_types);
        // Java types are selected by default; isUseJavaTypes reports this radio's state.
        useHibOrJavaTypesDF.setSelection(JAVA_TYPES_BTN, true);
        useHibOrJavaTypesDF.setDialogFieldListener(getAdapter());

        updateConfigDF = new SelectionButtonDialogField(SWT.CHECK);
        updateConfigDF.setLabelText(Messages.NewHibernateNewMappingWizardPage_check_update_hibernate_config_file);
        // The configuration file update starts enabled.
        updateConfigDF.setSelection(true);
        updateConfigDF.setDialogFieldListener(getAdapter());
    }

    /**
     * Hook that validate calls after the location passes without an error; it does nothing on this
     * page.
     */
    protected void updateProject() {
    }

    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        // Each dialog field fills a full row of this many columns (label, text, button and so on),
        // so the value must match the nColumns passed to doFillIntoGrid.
        int nColumns = 4;

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(nColumns, false));

        createMappingGenerationControls(composite, nColumns);

        createSeparator(composite, nColumns);

        setControl(composite);
        // Runs after the location text has been set to empty, so validateProject returns an error
        // and the page starts incomplete with the superclass browse button disabled.
        setPageComplete(validate().isOK());
    }

    private void createMappingGenerationControls(Composite composite, int nColumns) {
        projectSourcePathDF.doFillIntoGrid(composite, nColumns);
        projectSourcePathDF.setText(""); //$NON-NLS-1$
        LayoutUtil.setWidthHint(projectSourcePathDF.getTextControl(null), getMaxFieldWidth(50));
        // Lets the location text stretch to take up the remaining row width.
        LayoutUtil.setHorizontalGrabbing(projectSourcePathDF.getTextControl(composite));

        Button browseControl = projectSourcePathDF.getChangeControl(composite);
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        // Sizes the browse button from its own label so it lines up with the standard button size.
        data.heightHint = SWTUtil.getButtonHeightHint(browseControl);
        data.widthHint = SWTUtil.getButtonWidthHint(browseControl);
        browseControl.setLayoutData(data);

        superClassDF.doFillIntoGrid(composite, nColumns);
        superClassDF.setText(""); //$NON-NLS-1$
        LayoutUtil.setWidthHint(superClassDF.getTextControl(null), getMaxFieldWidth(50));
        LayoutUtil.setHorizontalGrabbing(superClassDF.getTextControl(composite));

        superClassChangeControl = superClassDF.getChangeControl(composite);
        data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        data.heightHint = SWTUtil.getButtonHeightHint(superClassChangeControl);
        data.widthHint = SWTUtil.getButtonWidthHint(superClassChangeControl);
        superClassChangeControl.setLayoutData(data);
        // Stays disabled until validate finds a location without an error, because
        // chooseBasePersistenceClass builds its search scope from the project named in the
        // location text.
        superClassChangeControl.setEnabled(false);

        generatorTypeDF.doFillIntoGrid(composite, nColumns);
        // The combo is created with SWT.DROP_DOWN, so getIdGeneratorType returns whatever text is
        // shown, which may be a listed generator or a typed value.
        generatorTypeDF.setItems(HibernateUtils.IDENTIFIER_GENERATOR_TYPES);
        useHibOrJavaTypesDF.doFillIntoGrid(composite, nColumns);

        createSeparator(composite, nColumns);

        updateConfigDF.doFillIntoGrid(composite, nColumns);
    }

    public void listAdapterSelectionChanged(DialogField field) {
    }

    public void typePageDialogFieldChanged(DialogField field) {
        // Every field edit recomputes the status, which also enables or disables the superclass
        // browse button.
        updateStatus(validate());
    }

    /**
     * The two checks are independent ifs, but a given field matches at most one of them.
     */
    public void typePageChangeControlPressed(DialogField field) {
        if (projectSourcePathDF == field) {
            // Starts the dialog at the previous pick; a null result means the dialog was cancelled
            // and the field is left alone.
            IContainer container = selectMappingFilepath(_projectSource);
            if (container != null) {
                _projectSource = container;
                // Stores the full workspace path, for example "/proj/src/com/acme";
                // validateProject and chooseBasePersistenceClass both parse this string.
                projectSourcePathDF.setText(container.getFullPath().toString());

                // Load the stored settings of the selected project into the fields
                HibernateProject hibernateProject = getHibernateProject();
                // The project is set before the load policy is enabled, and the getters are read
                // only between enableLoadPolicy and disableLoadPolicy, so the values come from the
                // chosen container's project and the policy is switched off again afterwards.
                hibernateProject.setProject(container.getProject());
                hibernateProject.enableLoadPolicy();

                String basePersistenceClass = hibernateProject.getBasePersistenceClass();
                String keyGenerator = hibernateProject.getKeyGenerator();
                boolean useJavaTypes = hibernateProject.isUseJavaTypes();
                // Missing stored values become empty text instead of null.
                superClassDF.setText(basePersistenceClass == null ? "" : basePersistenceClass); //$NON-NLS-1$
                generatorTypeDF.selectItem(keyGenerator == null ? "" : keyGenerator); //$NON-NLS-1$
                // Both radio buttons are set explicitly so exactly one of them ends up selected,
                // whichever the stored value is.
                useHibOrJavaTypesDF.setSelection(JAVA_TYPES_BTN, useJavaTypes);
                useHibOrJavaTypesDF.setSelection(HIB_TYPES_BTN, !useJavaTypes);

                hibernateProject.disableLoadPolicy();
            }
        }

        if (superClassDF == field) {
            // Returns null on cancel or failure, in which case the current superclass text is
            // kept.
            IType type = chooseBasePersistenceClass();
            if (type != null) {
                superClassDF.setText(type.getFullyQualifiedName());
            }
        }
    }

    public void typePageCustomButtonPressed(DialogField field, int index) {
    }

    protected IStatus validate() {
        IStatus status = OK_STATUS;

        // Only the location is checked; the superclass, generator and type fields never block the
        // page.
        IStatus projectStatus = validateProject();

        // An error disables the superclass browse button and is returned right away, skipping
        // updateProject.
        if (projectStatus.getCode() == IStatus.ERROR) {
            if (superClassChangeControl != null)
                superClassChangeControl.setEnabled(false);
            return projectStatus;
        }

        // A warning or OK status enables the browse button; the null check covers calls made
        // before the controls exist.
        if (superClassChangeControl != null)
            superClassChangeControl.setEnabled(true);

        updateProject();
        return projectStatus;
    }

    /**
     * The checks run in order and the first failing one decides the status. For example, "" gives
     * an error; "/proj/docs", whose nearest existing ancestor is not a package fragment, gives
     * only a warning and is never checked for existence; "/proj/src/com/new", where "com" is a
     * package but "new" does not exist, passes the package check and then fails the existence
     * check with an error.
     */
    private IStatus validateProject() {
        IStatus status = OK_STATUS;

        String filepathStr = projectSourcePathDF.getText();
        if (Util.isNullOrEmpty(filepathStr)) {
            status = new StatusInfo(IStatus.ERROR,
                    Messages.NewHibernateNewMappingWizardPage_dialog_error_invalid_project_source_folder);
        } else if (!Path.ROOT.isValidPath(filepathStr)) {
            status = new StatusInfo(IStatus.ERROR,
                    Messages.NewHibernateNewMappingWizardPage_dialog_error_invalid_project_source_folder);
        } else if (!isValidPackageFragment(new Path(filepathStr))) {
            status = new StatusInfo(
                    IStatus.WARNING,
                    Messages.NewHibernateNewMappingWizardPage_dialog_warning_location_not_in_source_folder);
        } else if (!pathExists(filepathStr)) {
            status = new StatusInfo(IStatus.ERROR,
                    Messages.NewHibernateNewMappingWizardPage_dialog_error_source_folder_not_exist);
        }

        return status;
    }

    private boolean pathExists(String filepathStr) {
        // The text is read as a workspace-relative path, so a leading segment names a project.
        return HibernateCore.getWorkspace().getRoot().exists(new Path(filepathStr));
    }

    /**
     * Returns true when the path, or its nearest existing ancestor, is an existing package
     * fragment of its Java project; model errors are logged and count as false.
     */
    protected boolean isValidPackageFragment(IPath path) {
        IResource member = HibernateCore.getWorkspace().getRoot().findMember(path);
        if (member != null) {
            // Converts the workspace project into its Java model counterpart so that package
            // fragments can be looked up.
            IJavaProject project = JavaCore.create(member.getProject());

            if (project != null) {
                try {
                    IPackageFragment fragment = project.findPackageFragment(member.getFullPath());
                    if (fragment != null && fragment.exists()) {
                        return true;
                    }
                    return false;
                } catch (JavaModelException e) {
                    HibernateCore.error("Unable to retrieve package fragments", e); //$NON-NLS-1$
                    return false;
                }
            }
            return false;
        } else {
            // Walk up to the nearest existing resource
            return isValidPackageFragment(path.removeLastSegments(1));
        }
    }

    /**
     * Returns the picked container, or null when the dialog is not confirmed with OK.
     */
    private IContainer selectMappingFilepath(IContainer container) {
        HibernateLocationSelectionDialog dialog = new HibernateLocationSelectionDialog(getShell(),
                false);
        dialog.setTitle(Messages.NewHibernateNewMappingWizardPage_dialog_title_hibernate_project_pkg_folder);
        dialog.setMessage(Messages.NewHibernateNewMappingWizardPage_dialog_message_select_hibernate_project_pkg_folder);
        dialog.setInput(JavaCore.create(HibernateCore.getWorkspace().getRoot()));
        dialog.setInitialSelection(container);

        if (dialog.open() == IDialogConstants.OK_ID) {
            Object result = dialog.getFirstResult();
            // The dialog can return Java elements such as projects or packages as well as plain
            // resources; Java elements are turned into their underlying resource before the cast
            // to IContainer.
            if (result instanceof IJavaElement) {
                return (IContainer)((IJavaElement) result).getResource();
            } else {
                return (IContainer) dialog.getFirstResult();
            }
        }

        return null;
    }

    /**
     * Shows the Java model of the workspace filtered by JavaTypedViewerFilter and checked by
     * PackageSelectionValidator; returns the first selected element as a package fragment, or null
     * when the dialog is not confirmed.
     */
    protected IPackageFragment selectPackageFragment(IJavaElement javaElement) {
        IPackageFragment fragment = null;

        JavaTypedViewerFilter filter = new JavaTypedViewerFilter();

        ILabelProvider labelProvider = new JavaElementLabelProvider(
                JavaElementLabelProvider.SHOW_DEFAULT);

        ITreeContentProvider contentProvider = new StandardJavaElementContentProvider();

        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(),
                labelProvider, contentProvider);
        dialog.setTitle(Messages.NewHibernateNewMappingWizardPage_dialog_title_hibernate_project_pkg_folder);
        dialog.setMessage(Messages.NewHibernateNewMappingWizardPage_dialog_message_select_hibernate_project_pkg_folder);
        dialog.setValidator(new PackageSelectionValidator());
        dialog.addFilter(filter);
        dialog.setSorter(new JavaElementSorter());
        dialog.setTitle(Messages.NewHibernateNewMappingWizardPage_dialog_title_hibernate_project_pkg_folder);
        dialog.setMessage(Messages.NewHibernateNewMappingWizardPage_dialog_message_select_hibernate_project_pkg_folder);
        dialog.setInput(JavaCore.create(SQLExplorerPlugin.getWorkspace().getRoot()));
        dialog.setInitialSelection(javaElement);
        // This call comes after the setSorter call above, so ResourceSorter ordering by name is
        // the one the dialog uses.
        dialog.setSorter(new ResourceSorter(ResourceSorter.NAME));

        if (dialog.open() == ElementTreeSelectionDialog.OK) {
            fragment = (IPackageFragment)dialog.getFirstResult();
        }

        return fragment;
    }

    /**
     * Accepts a Java project only when it has the Hibernate nature and its own root folder is a
     * package fragment root, and accepts a package fragment root only when it is a source root;
     * any other element passes, and any exception makes the selection invalid.
     */
    private class PackageSelectionValidator extends TypedElementSelectionValidator {
        @SuppressWarnings("unchecked")
        public PackageSelectionValidator() {
            super(new Class[] { IPackageFragment.class }, false);
        }

        @SuppressWarnings("unchecked")
        public boolean isSelectedValid(Object element) {
            try {
                if (element instanceof IJavaProject) {
                    IJavaProject jproject = (IJavaProject) element;
                    IPath path = jproject.getProject().getFullPath();
                    if ((jproject.getProject().getNature(
                            "com.privavik.eclipse.hibernate.hibernatenature") != null) //$NON-NLS-1$
                            && (jproject.findPackageFragmentRoot(path) != null)) {
                        return true;
                    }
                    return false;
                } else if (element instanceof IPackageFragmentRoot) {
                    IPackageFragmentRoot proot = (IPackageFragmentRoot) element;
                    return (proot.getKind() == IPackageFragmentRoot.K_SOURCE);
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }
    }

    /**
     * Shows Java projects only when they have the Hibernate nature, package fragment roots only
     * when they are source roots, and every Folder resource; other elements, and any element whose
     * check throws, fall through to the superclass filter built from the three listed types.
     */
    private class JavaTypedViewerFilter extends TypedViewerFilter {
        @SuppressWarnings({ "unchecked" })
        public JavaTypedViewerFilter() {
            super(new Class[] { IPackageFragmentRoot.class, IPackageFragment.class,
                    IJavaProject.class });
        }

        @SuppressWarnings("unchecked")
        public boolean select(Viewer viewer, Object parent, Object element) {
            try {
                if (element instanceof IJavaProject) {
                    IJavaProject jproject = (IJavaProject) element;
                    if (jproject.getProject().getNature(
                            "com.privavik.eclipse.hibernate.hibernatenature") != null) { //$NON-NLS-1$
                        return true;
                    }
                    return false;
                } else if (element instanceof IPackageFragmentRoot) {
                    IPackageFragmentRoot root = (IPackageFragmentRoot) element;
                    try {
                        if (root.getKind() == IPackageFragmentRoot.K_SOURCE) {
                            return true;
                        }
                        return false;
                    } catch (JavaModelException e) {
                        return false;
                    }
                } else if (element instanceof Folder) {
                    return true;
                }
            } catch (Exception e) {
            }
            return super.select(viewer, parent, element);
        }
    }

    /**
     * Lets the user pick a single class from the project of the location field, starting from the
     * current field text. Returns null on cancel, on an empty result, or when the dialog cannot be
     * created, in which case the error is logged.
     */
    private IType chooseBasePersistenceClass() {
        try {
            // Limits the search to the project named by the first segment of the location text,
            // for example "proj" for "/proj/src/com".
            IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[] { JavaCore
                    .create(Util.getWorkspaceRoot().getProject(new Path(projectSourcePathDF.getText()).segment(0))) });

            Shell shell = getShell();
            IRunnableContext context = getWizard().getContainer();

            // Only classes are offered, and only one can be picked.
            int style = IJavaElementSearchConstants.CONSIDER_CLASSES;
            boolean multiple = false;
            String text = superClassDF.getText();

            String initialText = (Util.isNullOrEmpty(text) ? "" : text); //$NON-NLS-1$
            SelectionDialog dialog = JavaUI.createTypeDialog(shell, context, scope, style, multiple,
                    initialText);
            dialog.setTitle(Messages.NewHibernateNewMappingWizardPage_dialog_title_base_persistence_class);
            dialog.setMessage(Messages.NewHibernateNewMappingWizardPage_dialog_message_select_base_superclass);
            if (dialog.open() == Window.CANCEL) {
                return null;
            }

            Object[] results = dialog.getResult();
            if ((results == null) || (results.length == 0)) {
                return null;
            }
            // Only the first selected type is used.
            return (IType) results[0];
        } catch (JavaModelException e) {
            HibernateCore.error("Could not create a Java Type Dialog", e); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Resolves the text as a workspace folder path; returns null when Util.getFolder finds no
     * folder there.
     */
    protected IProject getProject(String filepathStr) {
        IFolder folder = Util.getFolder(new Path(filepathStr));
        if (folder != null) {
            return folder.getProject();
        }
        return null;
    }

    protected String getIdGeneratorType() {
        // Returns the combo's current text, which may be empty when no generator has been chosen
        // or loaded.
        return generatorTypeDF.getText();
    }

    protected boolean isUseJavaTypes() {
        // True when the Java-types radio button is selected; the Hibernate-types button is then
        // expected to be clear.
        return useHibOrJavaTypesDF.isSelected(JAVA_TYPES_BTN);
    }

    protected boolean isUpdateConfiguration() {
        return updateConfigDF.isSelected();
    }

    public String getPackagePath() {
        // Returns the location text exactly as shown in the field, a workspace path string that
        // has not been checked here.
        return projectSourcePathDF.getText();
    }

    protected String getBaseClass() {
        // Returns the superclass text as entered or picked, empty when no base class is set.
        return superClassDF.getText();
    }
}
