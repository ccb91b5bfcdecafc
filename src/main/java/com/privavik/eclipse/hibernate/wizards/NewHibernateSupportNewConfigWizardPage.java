/*
 * Provides a wizard page that collects where a Hibernate configuration file goes, working in one
 * of two modes fixed at construction. A standalone page asks for a workspace folder and a file
 * name and can mark the result as the active config. Otherwise the page offers a new-or-existing
 * radio choice, swapping two panels in a StackLayout, and takes project-relative paths. Every
 * field change runs validate(), which checks the visible panel and, unless there is an error,
 * writes the combined path and the create flag into the HibernateProject. The project for the
 * checks comes from setHibernateProject, the browse dialog, or a typed standalone path.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.FolderSelectionDialog;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.core.portability.wizard.TypedElementSelectionValidator;
import com.privavik.eclipse.core.portability.wizard.TypedViewerFilter;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.HibernateLocationSelectionDialog;
import com.privavik.eclipse.hibernate.ui.ProjectHolderAdapter;
import com.privavik.eclipse.hibernate.ui.ProjectHolderContentProvider;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.views.navigator.ResourceSorter;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class NewHibernateSupportNewConfigWizardPage extends
		NewHibernateWizardPage {
	private static String PAGE_NAME = "NEW_HIBERNATESUPPORT_NEWCONFIG";

	/**
	 * Radio index for the "new" choice; EXISTING_CONFIG_BTN is the "existing" index, matching the
	 * order of the labels passed to the radio group.
	 */
	protected static int NEW_CONFIG_BTN = 0;

	protected static int EXISTING_CONFIG_BTN = 1;

	private StringButtonDialogField _configFilepathDF;

	private StringDialogField _configFilenameDF;

	private SelectionButtonDialogField _configOpenEditorDF;

	private SelectionButtonDialogField _configSetActiveDF;

	/**
	 * Created only on non-standalone pages, as are configLocationDF and _configOpenEditorDF;
	 * _configSetActiveDF is created only on standalone pages.
	 */
	private SelectionButtonDialogFieldGroup newOrExistingConfigDF;

	private StringButtonDialogField configLocationDF;

	/**
	 * The StackLayout's topControl records which panel is showing, and validateConfigurationFile
	 * and getFullConfigFile branch on it to decide between new and existing mode.
	 */
	private StackLayout stackLayout;

	private Composite stackComposite;

	private Composite existingConfigComposite;

	private Composite newConfigComposite;

	/**
	 * Fixed at construction; it decides which fields exist, whether paths are workspace-absolute
	 * (standalone) or project-relative, and whether updateProject writes anything.
	 */
	private boolean standalone;
	/**
	 * The project used for the checks and dialogs. It can differ from the HibernateProject's
	 * project once the user browses to, or in standalone mode types, a folder in another project.
	 */
	private IProject iProject;

	public NewHibernateSupportNewConfigWizardPage(HibernateProject project,
			boolean standalone) {
		super(PAGE_NAME, project);
		this.standalone = standalone;

		setTitle(Messages.NewHibernateSupportMainWizardPage_dialog_title_hibernate_support_for_myeclipse);
		setDescription(Messages.NewHibernateSupportNewConfigWizardPage_dialog_description_create_hibernate_config_file);
		setImageDescriptor(HibernateCore.getDefault().getImageDescriptor(
				"enable_wizard_image"));

		_configFilepathDF = new StringButtonDialogField(getAdapter());
		_configFilepathDF
				.setLabelText(Messages.NewHibernateSupportNewConfigWizardPage_label_configuration_folder);
		_configFilepathDF.setButtonLabel(Messages.common_button_browse);
		_configFilepathDF.setDialogFieldListener(getAdapter());

		_configFilenameDF = new StringDialogField();
		_configFilenameDF
				.setLabelText(Messages.NewHibernateSupportNewConfigWizardPage_label_configuration_file_name);
		_configFilenameDF.setDialogFieldListener(getAdapter());

		// Only the fields for the chosen mode are built, so openEditor, isExistingConfigSpecified
		// and createNewConfigFile apply to non-standalone pages and getSetActive to standalone
		// pages.
		if (standalone) {
			_configSetActiveDF = new SelectionButtonDialogField(SWT.CHECK);
			_configSetActiveDF
					.setLabelText(Messages.NewHibernateSupportNewConfigWizardPage_label_set_as_active_config_file);
		} else {
			newOrExistingConfigDF = new SelectionButtonDialogFieldGroup(
					SWT.RADIO, new String[] {
							Messages.NewHibernateSupportNewConfigWizardPage_radio_new,
							Messages.NewHibernateSupportNewConfigWizardPage_radio_existing },
					2);
			newOrExistingConfigDF
					.setLabelText(Messages.NewHibernateSupportNewConfigWizardPage_label_hibernate_config_file);
			// "New" starts selected, matching createConfigFilenameControls, which shows the
			// new-file panel first.
			newOrExistingConfigDF.setSelection(NEW_CONFIG_BTN, true);
			newOrExistingConfigDF.setSelection(EXISTING_CONFIG_BTN, false);
			newOrExistingConfigDF.setDialogFieldListener(getAdapter());

			configLocationDF = new StringButtonDialogField(getAdapter());
			configLocationDF
					.setLabelText(Messages.NewHibernateSupportNewConfigWizardPage_label_existing_config_file);
			configLocationDF.setButtonLabel(Messages.common_button_browse);
			configLocationDF.setDialogFieldListener(getAdapter());

			_configOpenEditorDF = new SelectionButtonDialogField(SWT.CHECK);
			_configOpenEditorDF
					.setLabelText(Messages.NewHibernateSupportNewConfigWizardPage_check_open_configuration_file);
		}
	}

	/**
	 * Writes the path from getFullConfigFile into the HibernateProject and sets the create flag:
	 * false when "existing" is chosen, true otherwise. Standalone pages return without touching
	 * the project.
	 */
	private void updateProject() {
		if (standalone)
			return;
		HibernateProject hibernateProject = getHibernateProject();
		hibernateProject.setConfigFile(getFullConfigFile());
		if (isExistingConfigSpecified()) {
			hibernateProject.setCreateConfigFile(false);
		} else {
			hibernateProject.setCreateConfigFile(true);
		}
	}

	/**
	 * validate() runs only after all fields have their defaults, because it reads stackLayout and
	 * the field texts and also pushes those defaults into the HibernateProject.
	 */
	public void createControl(Composite parent) {

		initializeDialogUnits(parent);

		final int numColumns = 3;

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(numColumns, false));

		createConfigFilenameControls(composite, numColumns);

		setControl(composite);
		setPageComplete(validate().isOK());
	}

	/**
	 * Revalidating on each show picks up project changes made on other pages since the last visit.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		updateStatus(validate());
	}

	/**
	 * Builds the radio row, a full-width stack that holds the existing-file panel (non-standalone
	 * only) and the new-file panel, and below the stack the mode's checkbox, so the checkbox stays
	 * visible whichever panel is on top.
	 */
	private void createConfigFilenameControls(Composite composite, int nColumns) {
		if (!standalone)
			newOrExistingConfigDF.doFillIntoGrid(composite, nColumns);

		stackComposite = new Composite(composite, SWT.NONE);
		// The stack spans and grabs the full row width.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = nColumns;
		stackComposite.setLayoutData(data);
		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);

		if (!standalone) {
			existingConfigComposite = new Composite(stackComposite, SWT.NONE);
			GridLayout layout = new GridLayout(3, false);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			existingConfigComposite.setLayout(layout);

			configLocationDF.doFillIntoGrid(existingConfigComposite, 3);
			LayoutUtil.setWidthHint(configLocationDF
					.getTextControl((Composite) null),
					getMaxFieldWidth(50));
			LayoutUtil.setHorizontalGrabbing(configLocationDF
					.getTextControl(composite));

		}

		newConfigComposite = new Composite(stackComposite, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		newConfigComposite.setLayout(layout);

		// New mode is the starting state; validation only checks a panel when it is topControl.
		stackLayout.topControl = newConfigComposite;

		_configFilepathDF.doFillIntoGrid(newConfigComposite, nColumns);

		// Prefills the folder from the workbench selection; the text is project-relative or
		// workspace-absolute to match the mode.
		_configFilepathDF.setText(getPathToCurrentSelection());
		LayoutUtil.setWidthHint(_configFilepathDF
				.getTextControl((Composite) null),
				getMaxFieldWidth(50));
		LayoutUtil.setHorizontalGrabbing(_configFilepathDF
				.getTextControl(composite));

		Button changeControl = _configFilepathDF.getChangeControl(composite);
		// The size hints give the Browse button a standard button size.
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.heightHint = SWTUtil.getButtonHeightHint(changeControl);
		gd.widthHint = SWTUtil.getButtonWidthHint(changeControl);
		changeControl.setLayoutData(gd);

		_configFilenameDF.doFillIntoGrid(newConfigComposite, nColumns);
		_configFilenameDF.setText("hibernate.cfg.xml");

		// Preference keys "setactiveconfigoncreate" and "openconfigoncreate" provide the initial
		// checkbox state for standalone and non-standalone pages.
		IPreferenceStore prefs = HibernateCore.getDefault().getPreferenceStore();

		if (standalone) {
			boolean setActive = prefs
					.getBoolean("setactiveconfigoncreate");
			_configSetActiveDF.setSelection(setActive);
			_configSetActiveDF.doFillIntoGrid(composite, nColumns);
		} else {
			boolean openEditor = prefs
					.getBoolean("openconfigoncreate");
			_configOpenEditorDF.setSelection(openEditor);
			_configOpenEditorDF.doFillIntoGrid(composite, nColumns);
		}
	}
	
	/**
	 * Derives a starting folder from the current selection. A file is replaced by its parent
	 * folder. If the folder is not on the classpath, the first source root of the Java project is
	 * used instead. Non-standalone results drop the project segment: selecting "/shop/docs" with
	 * first source root "/shop/src" gives "src". An empty string comes back when nothing is
	 * selected, or on a standalone page whose project lacks the Hibernate nature.
	 */
	private String getPathToCurrentSelection() {
		IPath fullPath = null;
		Object sel = Util.extractSelection(Util.getCurrentSelection());
		String relPath="";
		
		if (sel != null) {
			if (sel instanceof IFile)
				sel = ((IFile)sel).getParent();
			IProject proj = ((IResource)sel).getProject();
			if (!standalone || HibernateCore.hasHibernateNature(proj)) {
				if (!JavaMetaUtils.isOnClasspath(((IResource)sel).getProject(), ((IResource)sel).getFullPath())) {
					IJavaProject jproj = Util.getJavaProject(((IResource)sel).getProject());
					if (jproj != null) {
						IPath[] fullPaths = JavaMetaUtils.getSourcePackageFragmentRootFullPaths(jproj);
						if (fullPaths.length>0)
							fullPath = fullPaths[0];
					}
				}
				if (fullPath==null)
					fullPath = ((IResource)sel).getFullPath();
				// Non-standalone paths are relative to the page's project, so the leading
				// project-name segment is dropped.
				if (!standalone)
					fullPath = fullPath.removeFirstSegments(1);
				relPath = fullPath.toString();
			}
		}
		return relPath;
	}

	public void listAdapterSelectionChanged(DialogField field) {
	}

	/**
	 * Reads the radio group, which exists only on non-standalone pages.
	 */
	public boolean isExistingConfigSpecified() {
		return newOrExistingConfigDF.isSelected(EXISTING_CONFIG_BTN);
	}

	/**
	 * On standalone pages, typing in the folder field re-derives iProject from the path's first
	 * segment. On non-standalone pages, toggling the radio swaps panels. Either way the page is
	 * revalidated.
	 */
	public void typePageDialogFieldChanged(DialogField field) {
		if ((_configFilepathDF == field) && standalone) {
			String configFilePath = _configFilepathDF.getText();
			// keep only the leading project segment of the workspace path
			int i = configFilePath.indexOf(IPath.SEPARATOR, configFilePath.indexOf(IPath.SEPARATOR) + 1);
			if (i != -1) {
				configFilePath = configFilePath.substring(0, i);
			}
			// An empty path leaves iProject as it was, and a name rejected with
			// IllegalArgumentException clears it.
			if (!Util.isNullOrEmpty(configFilePath))
				try {
					iProject = Util.getWorkspaceRoot()
							.getProject(configFilePath);
				} catch (IllegalArgumentException e) {
					iProject = null;
				}
		} else if (newOrExistingConfigDF == field) {
			if (isExistingConfigSpecified())
				stackLayout.topControl = existingConfigComposite;
			else {
				stackLayout.topControl = newConfigComposite;
			}
			// layout() is needed for the newly chosen topControl to be shown.
			stackComposite.layout();
		}

		updateStatus(validate());
	}

	/**
	 * Browse buttons: picking a folder also moves iProject to that folder's project, and its text
	 * is written workspace-absolute on standalone pages and project-relative otherwise. Picking an
	 * existing file always stores a project-relative path.
	 */
	public void typePageChangeControlPressed(DialogField field) {
		if (_configFilepathDF == field) {
			IContainer folder = selectConfigFilepath();
			if (folder != null) {
				iProject = folder.getProject();
				if (standalone)
					_configFilepathDF.setText(folder.getFullPath().toString());
				else
					_configFilepathDF.setText(folder.getProjectRelativePath()
							.toString());
			}
		} else if (configLocationDF == field) {
			IFile configFile = selectConfigFile();
			if (configFile != null)
				configLocationDF.setText(configFile.getProjectRelativePath()
						.toString());
		}
	}

	public void typePageCustomButtonPressed(DialogField field, int index) {
	}

	private IStatus validate() {

		IStatus configurationFileStatus = validateConfigurationFile();

		// Returning early keeps an invalid path out of the HibernateProject; warnings still reach
		// updateProject.
		if (configurationFileStatus.getCode() == IStatus.ERROR) {
			return configurationFileStatus;
		}

		updateProject();

		return configurationFileStatus;
	}

	/**
	 * Checks only the panel currently on top. In new mode on a standalone page, the folder is a
	 * workspace path checked against the workspace root. Otherwise it is a project-relative path
	 * checked against iProject. The existing panel needs a non-empty path to a file that exists in
	 * iProject, and warns when that file is not on the classpath. When neither condition matches,
	 * OK_STATUS is returned unchanged.
	 */
	private IStatus validateConfigurationFile() {
		IStatus status = OK_STATUS;

		if (stackLayout.topControl == newConfigComposite) {
			String filepath = _configFilepathDF.getText();
			String filename = _configFilenameDF.getText();
			Path configPath;
			// The standalone target joins the untrimmed field texts, while the other mode uses
			// getFullConfigFile, which trims and adds the default name.
			if (standalone)
				configPath = new Path(filepath + "/" + filename);
			else
				configPath = new Path(getFullConfigFile());

			// The checks run in order and the first failing one wins, so all errors are
			// reported before any warning. Reordering changes which message the user sees.
			if (standalone && Util.isNullOrEmpty(filepath))
				status = new StatusInfo(
						IStatus.ERROR,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_error_config_path_not_specified);
			else if ((!standalone && !getProject().exists(new Path(filepath)))
					|| ((standalone && !HibernateCore.getWorkspace().getRoot()
							.exists(new Path(filepath)))))
				status = new StatusInfo(
						IStatus.ERROR,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_error_specified_path_not_exist);
			else if (Util.isNullOrEmpty(filename))
				status = new StatusInfo(
						IStatus.ERROR,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_error_config_file_not_specified);
			else if (Util.getWorkspaceRoot().exists(configPath))
				status = new StatusInfo(
						IStatus.ERROR,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_error_config_file_exists);
			else if (!filename.endsWith("cfg.xml")) {
				// The test is on the suffix only, so "hibernate.cfg.xml" and "app-cfg.xml" both
				// pass.
				status = new StatusInfo(
						IStatus.WARNING,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_warning_config_cfg_xml_extension);
			} else if (standalone && !HibernateCore.hasHibernateNature(getProject()))
				status = new StatusInfo(
						IStatus.WARNING,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_warning_not_me_hibernate_project);
			else if (!JavaMetaUtils.isOnClasspath(getProject(), configPath))
				status = new StatusInfo(
						IStatus.WARNING,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_warning_config_location_in_source_folder);
		} else if (stackLayout.topControl == existingConfigComposite) {
			String configLocation = configLocationDF.getText();
			if (Util.isNullOrEmpty(configLocation))
				status = new StatusInfo(
						IStatus.ERROR,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_error_no_config_file_specified);
			else if (!getProject().getFile(configLocation).exists())
				status = new StatusInfo(
						IStatus.ERROR,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_error_config_file_not_exist);
			else if (!JavaMetaUtils.isOnClasspath(getProject(), getProject()
					.getFile(configLocation).getFullPath()))
				status = new StatusInfo(
						IStatus.WARNING,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_warning_config_file_should_be_in_src_folder);
		}

		return status;
	}

	/**
	 * Opens a tree limited to iProject that shows projects, folders and files, and whose validator
	 * accepts IFile elements. It returns the first selected file.
	 */
	private IFile selectConfigFile() {
		Class validatorClasses[] = new Class[1];
		validatorClasses[0] = IFile.class;
		TypedElementSelectionValidator validator = new TypedElementSelectionValidator(
				validatorClasses, false);
		Class filterClasses[] = new Class[3];
		filterClasses[0] = IProject.class;
		filterClasses[1] = IFolder.class;
		filterClasses[2] = IFile.class;
		TypedViewerFilter filter = new TypedViewerFilter(
				filterClasses);
		ILabelProvider labelProvider = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();
		ProjectHolderAdapter projectHolder = new ProjectHolderAdapter(
				getProject());
		ProjectHolderContentProvider contentProvider = new ProjectHolderContentProvider(
				projectHolder);
		
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
				getShell(), labelProvider, contentProvider);
		dialog
				.setTitle(Messages.NewHibernateSpringSupportWizardPage_dialog_title_hibernate_config_selection);
		dialog.setValidator(validator);
		dialog.addFilter(filter);
		dialog
				.setMessage(Messages.NewHibernateSpringSupportWizardPage_dialog_message_choose_configuration_file);
		dialog.setInput(getProject());
		dialog.setSorter(new ResourceSorter(ResourceSorter.NAME));
		
		// Any result other than OK means the user cancelled and null is returned.
		if (dialog.open() == Window.OK) {
			return (IFile) dialog.getFirstResult();
		} else {
			return null;
		}
	}
	
	/**
	 * The tree is built from the Java model: the page's project, or the whole workspace root on
	 * standalone pages. A chosen Java element such as a source root is turned into its underlying
	 * resource. Any other result is cast to IContainer directly, and cancelling returns null.
	 */
	private IContainer selectConfigFilepath() {
		HibernateLocationSelectionDialog dialog = new HibernateLocationSelectionDialog(getShell(), false);
		dialog.setTitle(Messages.NewHibernateSpringSupportWizardPage_dialog_title_hibernate_config_filepath);
		dialog.setMessage(Messages.NewHibernateSpringSupportWizardPage_dialog_message_choose_location_config_file);
		if (!standalone)
			dialog.setInput(JavaCore.create(getProject()));
		else
			dialog.setInput(JavaCore.create(HibernateCore.getWorkspace()
					.getRoot()));
		if (dialog.open() == Window.OK) {
			Object element = dialog.getFirstResult();
			if (element instanceof IJavaElement) {
				return (IContainer) ((IJavaElement) element).getResource();
			}
			else {
				return (IContainer) dialog.getFirstResult();
			}
		}
		else {
			return null;
		}
	}


	/**
	 * Folder picker over projects and folders. Standalone input is the Hibernate-enabled projects,
	 * otherwise the single project. For web-nature projects the member at the current folder text
	 * is preselected.
	 */
	private IContainer selectConfigFilepathOld() {
		Class validatorClasses[] = new Class[2];
		validatorClasses[0] = IProject.class;
		validatorClasses[1] = IFolder.class;
		TypedElementSelectionValidator validator = new TypedElementSelectionValidator(
				validatorClasses, false);
		Class filterClasses[] = new Class[2];
		filterClasses[0] = IProject.class;
		filterClasses[1] = IFolder.class;
		TypedViewerFilter filter = new TypedViewerFilter(
				filterClasses);
		ILabelProvider labelProvider = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();
		ProjectHolderAdapter projectHolder = new ProjectHolderAdapter(
				getProject());
		ProjectHolderContentProvider contentProvider = new ProjectHolderContentProvider(
				projectHolder);
		FolderSelectionDialog dialog = new FolderSelectionDialog(
				getShell(),
				labelProvider,
				contentProvider);
		dialog
				.setTitle(Messages.NewHibernateSpringSupportWizardPage_dialog_title_hibernate_config_filepath);
		dialog.setValidator(validator);
		dialog
				.setMessage(Messages.NewHibernateSpringSupportWizardPage_dialog_message_choose_location_config_file);
		dialog.addFilter(filter);
		if (!standalone) {
			dialog.setInput(projectHolder);
		} else {
			dialog
					.setInput(HibernateCore.getHibernateEnabledProjects());
		}
		if ((getProject() != null)
				&& (J2EEProjectUtil.hasWebNature(getProject()))) {
			dialog.setInitialSelection(getProject().findMember(
					_configFilepathDF.getText()));
		}

		dialog.setSorter(new ResourceSorter(ResourceSorter.NAME));
		if (dialog.open() == Window.OK) {
			return (IContainer) dialog.getFirstResult();
		} else {
			return null;
		}
	}

	/**
	 * Keeps iProject in step with the HibernateProject being configured; later browses or
	 * standalone typing can still move it to another project.
	 */
	public void setHibernateProject(HibernateProject hibernateProject) {
		super.setHibernateProject(hibernateProject);
		iProject = hibernateProject.getProject();
	}
	
	public IProject getProject() {
		return iProject;
	}

	/**
	 * Joins the new-mode folder and file name, or takes the existing-file path unchanged. A slash
	 * is added between folder and name if missing, and an empty name becomes "hibernate.cfg.xml".
	 * Non-standalone results are prefixed with "/" and the project name: folder "src" with an
	 * empty name in project "shop" gives "/shop/src/hibernate.cfg.xml". Standalone results are
	 * already workspace paths and are only normalized through Path.
	 */
	public String getFullConfigFile() {
		String configFile;
		if (stackLayout.topControl == newConfigComposite) {
			String config_filepath = _configFilepathDF.getText();
			config_filepath = Util.trimString(config_filepath);
			String config_filename = _configFilenameDF.getText();
			config_filename = Util.trimString(config_filename);
			if (Util.isNullOrEmpty(config_filepath))
				config_filepath = "";
			else if (!config_filepath.endsWith("/"))
				config_filepath = config_filepath + "/";
			if (Util.isNullOrEmpty(config_filename))
				config_filename = "hibernate.cfg.xml";
			configFile = config_filepath + config_filename;
		} else {
			configFile = configLocationDF.getText();
		}
		if (standalone)
			return new Path(configFile).toString();
		else
			return new Path("/" + getProject().getName() + "/" + configFile)
					.toString();
	}

	/**
	 * Uses the current iProject, so the answer follows the user's folder choice.
	 */
	public boolean isHibernate3Project() {
		return HibernateUtils.isHibernate3Project(getProject());
	}

	public boolean openEditor() {
		return _configOpenEditorDF.isSelected();
	}

	public boolean getSetActive() {
		return _configSetActiveDF.isSelected();
	}

	/**
	 * Reads the radio group directly rather than the visible panel; it exists only on
	 * non-standalone pages.
	 */
	public boolean createNewConfigFile() {
		return newOrExistingConfigDF.isSelected(NEW_CONFIG_BTN);
	}

}
