/*
 * Builds a wizard page that configures EJB3 bean or JPA entity generation for a Hibernate project;
 * the mode is fixed in the constructor and decides titles, preference prefix and which checkboxes
 * exist. createControl creates every dialog field, with local/remote interface boxes only outside
 * JPA mode and the persistence.xml box only in JPA mode. init and savePageSettings read the
 * interface boxes that createControl creates, then delegate to the superclass.
 * loadProjectProperties binds the chosen project and searches it for an existing
 * EntityManagerHelper type, which getExistingBasicDAOIF later returns to callers.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.Separator;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.TypedViewerFilter;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.j2eedt.core.J2EECore;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeDeclarationMatch;
import org.eclipse.jdt.internal.corext.refactoring.CollectingSearchRequestor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class NewEJB3ArtifactWizardPage extends NewHibernateArtifactWizardPage {

	/**
	 * One of these two prefixes is assigned to the inherited prefPrefix field by the constructor,
	 * depending on the mode.
	 */
	public static final String EJB3_PREFIX = "EJB3_"; //$NON-NLS-1$
	public static final String JPA_PREFIX = "JPA_"; //$NON-NLS-1$
	/**
	 * Simple type name matched exactly, in declarations only, by the search in
	 * loadProjectProperties.
	 */
	public static final String EM_LOCATOR = "EntityManagerHelper";

	/**
	 * Created only outside JPA mode; in JPA mode it stays null, which generateLocalIF and
	 * generateRemoteIF treat as unselected.
	 */
	private SelectionButtonDialogField generateLocalDF; 
	private SelectionButtonDialogField generateRemoteDF; 
	/**
	 * Set once by the constructor and read by createControl, init, savePageSettings and the
	 * anonymous filter in getSelectionDialogFilter.
	 */
	boolean jpaMode;
	/**
	 * Null until loadProjectProperties finds a matching type, and reset to null at the start of
	 * each such call.
	 */
	private IType existingEMLocator;
	
	public NewEJB3ArtifactWizardPage(HibernateProject hibernateProject, boolean jpaMode) {
		super(hibernateProject);
		this.jpaMode = jpaMode;
		if (!jpaMode) {
			setTitle(Messages.NewHibernateArtifactWizardPage_dialog_title_ejb3_artifact_generation);
			setDescription(Messages.NewHibernateArtifactWizardPage_dialog_description_generate_ejb3_beans);
			prefPrefix = EJB3_PREFIX;
		} else {
			setTitle(Messages.NewEJB3ArtifactWizardPage_dialog_title_jpa_reverse_engineering);
			setDescription(Messages.NewEJB3ArtifactWizardPage_dialog_description_generate_jpa_beans);
			prefPrefix = JPA_PREFIX;
		}
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		// Every row is laid out on a three-column grid, so each field is filled across this count.
		int columns = 3;

		// top-level composite
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(columns, false));

		// source folder field
		javaFolderDF = new StringButtonDialogField(getAdapter());
		javaFolderDF
				.setLabelText(Messages.NewHibernateArtifactWizardPage_label_java_src_folder);
		javaFolderDF.setButtonLabel(Messages.common_button_browse);
		javaFolderDF.doFillIntoGrid(composite, columns);
		Text rootTextControl = javaFolderDF.getTextControl(composite);
		// The folder can only be chosen through the Browse button, never typed in.
		rootTextControl.setEditable(false);
		javaFolderDF.setDialogFieldListener(getAdapter());

		// java package field
		javaPackageDF = new StringButtonDialogField(getAdapter());
		javaPackageDF
				.setLabelText(Messages.NewHibernateArtifactWizardPage_label_java_package);
		javaPackageDF.setButtonLabel(Messages.common_button_browse);
		javaPackageDF.doFillIntoGrid(composite, columns);
		Text packageTextControl = javaPackageDF.getTextControl(composite);
		LayoutUtil.setHorizontalGrabbing(packageTextControl);
		javaPackageDF.setDialogFieldListener(getAdapter());

		// some space
		Separator separator = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.doFillIntoGrid(composite, columns);

		// generate entity beans checkbox
		genPOJODF = new SelectionButtonDialogField(SWT.CHECK);
		genPOJODF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_entity_bean);
		genPOJODF.doFillIntoGrid(composite, columns);
		genPOJODF.setSelection(true);
		genPOJODF.setDialogFieldListener(getAdapter());

		// create entity abstract class
		abstractClassDF = new SelectionButtonDialogField(SWT.CHECK);
		abstractClassDF
				.setLabelText(Messages.NewHibernateArtifactWizardPage_check_create_abstract_class);
		abstractClassDF.doFillIntoGrid(composite, columns);
		// Indents the abstract-class checkbox and spans it across all columns so it reads as an
		// option of the entity checkbox.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = INDENT;
		data.horizontalSpan = columns;
		Button selectionBtn = abstractClassDF.getSelectionButton(composite);
		selectionBtn.setLayoutData(data);

		if (jpaMode) {
			// update persistence.xml in JPA mode
			updateConfigDF = new SelectionButtonDialogField(SWT.CHECK);
			updateConfigDF.setLabelText(Messages.NewEJB3ArtifactWizardPage_label_update_persistence_xml);
			updateConfigDF.doFillIntoGrid(composite, columns);
			updateConfigDF.setSelection(true);
			
			// In JPA mode both the persistence.xml box and the abstract-class box are attached as
			// dependents of the entity checkbox; otherwise only the abstract-class box is.
			genPOJODF.attachDialogFields(new DialogField[] { updateConfigDF,
					abstractClassDF });
			genPOJODF.setSelection(true);
			genPOJODF.setDialogFieldListener(getAdapter());

			data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalIndent = INDENT;
			data.horizontalSpan = columns;
			selectionBtn = updateConfigDF.getSelectionButton(composite);
			selectionBtn.setLayoutData(data);
			
		} else {
			genPOJODF.attachDialogField(abstractClassDF);
		}
		// some space
		separator = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.doFillIntoGrid(composite, columns);

		// create presistent operations checkbox
		genDAODF = new SelectionButtonDialogField(SWT.CHECK);
		genDAODF
				.setLabelText(jpaMode ? Messages.NewEJB3ArtifactWizardPage_label_java_dao : Messages.NewHibernateArtifactWizardPage_check_manager);
		genDAODF.doFillIntoGrid(composite, columns);
		genDAODF.setDialogFieldListener(getAdapter());

		// Zero-margin, indented sub-grid so the DAO options line up under the DAO checkbox.
		Composite subComp = new Composite(composite, SWT.NONE);
		GridLayout subLayout = new GridLayout(columns, false);
		subLayout.marginHeight = 0;
		subLayout.marginWidth = 0;
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = INDENT;
		data.horizontalSpan = columns;
		subComp.setLayoutData(data);
		subComp.setLayout(subLayout);
		genPreciseFindByDAODF = new SelectionButtonDialogField(SWT.CHECK);
		genPreciseFindByDAODF
				.setLabelText(Messages.NewHibernateArtifactWizardPage_check_generate_precise_methods);
		genPreciseFindByDAODF.doFillIntoGrid(subComp, columns);
		// generate local/remote interfaces for the DAO
		if (!jpaMode) {
			generateLocalDF = new SelectionButtonDialogField(SWT.CHECK);
			generateLocalDF.setLabelText(Messages.NewEJB3ArtifactWizardPage_check_generate_local_if);
			generateLocalDF.doFillIntoGrid(subComp, columns);
	
			generateRemoteDF = new SelectionButtonDialogField(SWT.CHECK);
			generateRemoteDF.setLabelText(Messages.NewEJB3ArtifactWizardPage_check_generate_remote_if);
			generateRemoteDF.doFillIntoGrid(subComp, columns);
			// The precise finder, local and remote boxes are all attached as dependents of the DAO
			// checkbox.
			genDAODF.attachDialogFields(new DialogField[] { genPreciseFindByDAODF,
					generateLocalDF, generateRemoteDF });
		} else {
			genDAODF.attachDialogField(genPreciseFindByDAODF);
		}
		// some space
		separator = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.doFillIntoGrid(composite, columns);

		// use custom templates checkbox
		useTemplatesDF = new SelectionButtonDialogField(SWT.CHECK);
		useTemplatesDF
				.setLabelText(Messages.NewHibernateArtifactWizardPage_check_use_custom_templates);
		useTemplatesDF.doFillIntoGrid(composite, columns);
		useTemplatesDF.setDialogFieldListener(getAdapter());

		// template directory
		Composite extraComp = new Composite(composite, SWT.NONE);
		GridLayout subGrid = new GridLayout(columns, false);
		subGrid.marginHeight = subGrid.marginWidth = 0;
		extraComp.setLayout(subGrid);

		templateDirDF = new StringButtonDialogField(getAdapter());
		templateDirDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_template_directory);
		templateDirDF.setButtonLabel(Messages.common_button_browse);
		templateDirDF.doFillIntoGrid(extraComp, columns);
		data = new GridData(GridData.FILL_HORIZONTAL);
		// Width hint of 30 characters keeps the path field from sizing itself to a long path.
		data.widthHint = convertWidthInCharsToPixels(30);
		templateDirDF.getTextControl(extraComp).setLayoutData(data);
		templateDirDF.setDialogFieldListener(getAdapter());

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = INDENT;
		data.horizontalSpan = columns;
		extraComp.setLayoutData(data);

		useTemplatesDF.attachDialogField(templateDirDF);

		setControl(composite);
	}

	/**
	 * The EJB3 interface choices are loaded before super.init(); JPA mode has no such fields, so
	 * it skips straight to the superclass.
	 */
	public void init() {
		if (!jpaMode) {
			IPreferenceStore prefs = HibernateCore.getDefault().getPreferenceStore();
			loadBoolean(prefs, EJB_RE_GEN_LOCAL, generateLocalDF);
			loadBoolean(prefs, EJB_RE_GEN_REMOTE, generateRemoteDF);
		}
		super.init();
	}

	/**
	 * Saves the two interface choices under the same keys init reads, then lets the superclass
	 * save the rest.
	 */
	public void savePageSettings() {
		if (!jpaMode) {
			IPreferenceStore prefs = HibernateCore.getDefault().getPreferenceStore();
			saveBoolean(prefs, EJB_RE_GEN_LOCAL, generateLocalDF);
			saveBoolean(prefs, EJB_RE_GEN_REMOTE, generateRemoteDF);
		}
		super.savePageSettings();
	}

	/**
	 * Projects are shown only if they carry the JPA nature (JPA mode) or are EJB3 projects;
	 * package roots only if they hold sources, with a JavaModelException hiding the root; all
	 * other elements fall back to the type filter on IPackageFragment.
	 */
	protected TypedViewerFilter getSelectionDialogFilter() {
		return new TypedViewerFilter(new Class[] { IPackageFragment.class }) {
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				if (element instanceof IJavaProject) {
					IJavaProject project = (IJavaProject) element;
					if (jpaMode) {
						return isJPAProject(project.getProject());
					} else {
						return J2EECore.getDefault().isEJB3Project(
								project.getElementName());
					}
				} else if (element instanceof IPackageFragmentRoot) {
					IPackageFragmentRoot root = (IPackageFragmentRoot) element;
					try {
						if (root.getKind() == IPackageFragmentRoot.K_SOURCE)
							return true;
					} catch (JavaModelException e) {
					}
					return false;
				}
				return super.select(viewer, parentElement, element);
			}
		};
	}

	/**
	 * Returns false instead of propagating when hasNature throws, as it does for a project that is
	 * closed or does not exist.
	 */
	public static boolean isJPAProject(IProject project) {
		try {
			return project.hasNature("com.privavik.eclipse.persistence.jpa.jpanature"); //$NON-NLS-1$
		} catch (CoreException e) {
			return false;
		}
	}

	/**
	 * Checks run in order and later ones can replace an earlier result: a missing project or
	 * invalid package returns at once; a missing template folder overrides a package warning; and
	 * having neither entity nor DAO generation selected returns ERROR_STATUS regardless of what
	 * was found before.
	 */
	protected IStatus validate() {
		IStatus status = OK_STATUS;

		// first check if the java project is correct
		IJavaProject javaProject = getJavaProject();

		if (javaProject == null) {
			// The package field stays disabled until a project is available, since package
			// browsing depends on it.
			javaPackageDF.setEnabled(false);
			return new StatusInfo(
					IStatus.ERROR,
					Messages.NewHibernateArtifactWizardPage_error_hibernate_project_not_selected);
		} else {
			javaPackageDF.setEnabled(true);
		}

		// validate java Package
		String pkg = javaPackageDF.getText();
		if (Util.isNullOrEmpty(pkg)) {
			status = new StatusInfo(IStatus.WARNING,
					Messages.NewHibernateArtifactWizardPage_warning_files_default_package);
		} else {
			IStatus packageStatus = JavaConventions.validatePackageName(pkg);
			// OK or INFO severities leave status as it is, because there is no default branch.
			switch (packageStatus.getSeverity()) {
			case IStatus.ERROR:
				return packageStatus;
			case IStatus.WARNING:
				status = packageStatus;
			}
		}

		// validate template props
		if (useTemplatesDF.isSelected()) {
			String templatePath = templateDirDF.getText();
			// An empty template path passes; only a non-empty path that does not exist on disk is
			// an error.
			if (!Util.isNullOrEmpty(templatePath) && !(new File(templatePath).exists())) {
				status = new StatusInfo(
						IStatus.ERROR,
						Messages.NewHibernateArtifactWizardPage_error_template_folder_not_exist);
			}
		}

		if (!genPOJODF.isSelected() && !genDAODF.isSelected()) {
			return ERROR_STATUS;
		}

		return status;
	}

	/**
	 * Binds the project, turns DAO generation on and notifies the wizard before searching, so the
	 * cast requires the owning wizard to be a NewHibernateMappingWizard.
	 */
	protected void loadProjectProperties(IProject project) {
		HibernateProject hibernateProject = getHibernateProject();
		hibernateProject.setProject(project);
		hibernateProject.enableLoadPolicy();
		enableGenDAO(true);

		((NewHibernateMappingWizard) getWizard()).projectChanged();
		IJavaProject javaProject = JavaMetaUtils.getJavaProject(project);
		IJavaSearchScope scope = SearchEngine
				.createJavaSearchScope(new IJavaElement[]{javaProject});
		SearchParticipant[] participants = new SearchParticipant[]{SearchEngine
				.getDefaultSearchParticipant()};
		SearchPattern pattern = SearchPattern.createPattern(EM_LOCATOR,
				IJavaSearchConstants.TYPE, IJavaSearchConstants.DECLARATIONS,
				SearchPattern.R_EXACT_MATCH);
		SearchEngine engine = new SearchEngine();
		CollectingSearchRequestor requestor = new CollectingSearchRequestor();
		existingEMLocator = null;
		try {
			// Null progress monitor: the search runs to completion without reporting progress or
			// being cancellable.
			engine.search(pattern, participants, scope, requestor, null);
			List results = requestor.getResults();
			// If several types share the name in different packages, only the first result
			// returned by the search is kept.
			if (results != null && results.size() > 0) {
				existingEMLocator = (IType) ((TypeDeclarationMatch) results.get(0)).getElement();
			}
		} catch (CoreException e) {
			HibernateCore.getDefault().log("Error locating " + EM_LOCATOR);
		}
	}

	/**
	 * The DAO checkbox takes part in validate's entity-or-DAO rule, so its changes revalidate
	 * here; other fields go to the superclass handler.
	 */
	public void typePageDialogFieldChanged(DialogField field) {
		if (field == genDAODF)
			updateStatus(validate());
		else
			super.typePageDialogFieldChanged(field);
	}

	/**
	 * Returns the EntityManagerHelper type found in the project, or null when none was found.
	 */
	public IType getExistingBasicDAOIF() {
		return existingEMLocator;
	}

	/**
	 * Always false: this page never requests mapping file output.
	 */
	public boolean generateHBM() {
		return false;
	}

	public boolean generateLocalIF() {
		if (generateLocalDF == null || !generateLocalDF.isSelected())
			return false;

		return true;
	}

	public boolean generateRemoteIF() {
		if (generateRemoteDF == null || !generateRemoteDF.isSelected())
			return false;

		return true;
	}

	/**
	 * Empty string, so no base class is offered for the generated code.
	 */
	public String getBaseClass() {
		return ""; //$NON-NLS-1$
	}

	/**
	 * A null field, as when no persistence.xml checkbox was created, counts as not selected.
	 */
	public boolean updateConfiguration() {
		if (updateConfigDF == null || !updateConfigDF.isSelected())
			return false;

		return true;
	}
}
