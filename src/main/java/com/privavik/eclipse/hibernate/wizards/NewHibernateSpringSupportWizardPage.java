/*
 * Lets the user either name a new Spring or Hibernate configuration file (a folder plus a file
 * name) or pick an existing one, then checks that choice and turns it into a project file.
 * createConfigFileComposite builds a radio group above a stack of two panels, and
 * dialogFieldChanged brings the panel that matches the selected radio to the front. The
 * springConfig flag, fixed in the constructor from the page's own class, sets the labels, the
 * default file name, and whether the existing-file panel holds a browsable path field or a combo
 * of Spring configs. validateConfigurationFile and getConfigFile read the fields that
 * createConfigFileComposite creates, so the controls must be built before either is called.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.core.portability.wizard.TypedElementSelectionValidator;
import com.privavik.eclipse.core.portability.wizard.TypedViewerFilter;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.HibernateLocationSelectionDialog;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.springhibernate.configuration.SpringHibernateUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.views.navigator.ResourceSorter;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansConfig;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;

public abstract class NewHibernateSpringSupportWizardPage extends NewCoreWizardPage {
	
	/**
	 * Combo item shown when the Spring project has no configs; validation spots it by comparing
	 * the combo text with this exact string.
	 */
	protected static final String NO_CONFIGS_FOUND = "<" + Messages.NewHibernateSpringSupportWizardPage_text_no_configs_found + ">";
	protected HibernateProject hibernateProject;
	/**
	 * Filled on first use by getSpringProject and reused after that.
	 */
	private BeansProject springProject;
	protected Composite stackComposite;
	protected StackLayout stackLayout;
	protected Composite newFileComposite;
	protected Composite existingFileComposite;
	protected StringButtonDialogField folderPathDF;
	protected StringDialogField fileNameDF;
	/**
	 * Created only for Hibernate pages; it stays null on Spring pages, and getConfigFile relies on
	 * that null to read the combo instead.
	 */
	protected StringButtonDialogField fileDF;
	protected SelectionButtonDialogFieldGroup configChoiceDF;
	/**
	 * Created only for Spring pages, in place of fileDF.
	 */
	protected ComboDialogField springConfigDF;
	/**
	 * True only when this page is a NewHibernateSpringConfigChosenPage, so subclasses never pass
	 * the mode explicitly.
	 */
	private boolean springConfig;

	public NewHibernateSpringSupportWizardPage(String pageName, String title, String description, HibernateProject hibernateProject) {
		super(pageName);
		setTitle(title);
		setDescription(description);
		this.hibernateProject = hibernateProject;
		springConfig = this instanceof NewHibernateSpringConfigChosenPage;
		// The page starts out incomplete.
		setPageComplete(false);
	}

	/**
	 * Radio index 0 means "new file" and any other selection means "existing file"; the stack
	 * composite is laid out again because StackLayout shows a new topControl only after a layout
	 * pass.
	 */
	protected void dialogFieldChanged(DialogField field) {
		if (field == configChoiceDF) {
			if (configChoiceDF.isSelected(0)) {
				stackLayout.topControl = newFileComposite;
			} else {
				stackLayout.topControl = existingFileComposite;
			}
			stackComposite.layout();
		}
	}
	
	/**
	 * Each Browse button writes the chosen resource back as a project-relative path, and a
	 * cancelled dialog leaves the text unchanged.
	 */
	protected void dialogFieldControlPressed(DialogField field) {
		if (field == folderPathDF) {
			IContainer folder = selectConfigFilepath(folderPathDF);
			if (folder != null) {
				folderPathDF.setText(folder.getProjectRelativePath().toString());
			}
		} else if (field == fileDF) {
			IFile file = selectConfigFile();
			if (file != null) {
				fileDF.setText(file.getProjectRelativePath().toString());
			}
		}
	}
	
	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
		// no operation by default
	}

	protected void dialogFieldListSelectionChanged(DialogField field) {
		// no operation by default
	}

	protected void dialogFieldDoubleClicked(DialogField field) {
		// no operation by default
	}
	
	protected IProject getProject() {
		return hibernateProject.getProject();
	}
	
	/**
	 * Looks the project up in the Spring beans model and casts the result to BeansProject; the
	 * lookup is repeated while it returns null.
	 */
	protected BeansProject getSpringProject() {
		if (springProject == null) {
			springProject = (BeansProject)BeansCorePlugin.getModel().getProject(getProject());
		}
		return springProject;		
	}
	
	/**
	 * Adds a label and a radio group that span nColumns, then a stack composite holding the
	 * new-file panel and the existing-file panel, each a three-column grid.
	 */
	protected void createConfigFileComposite(Composite parent, int nColumns) {
		Label configLabel = new Label(parent, SWT.NONE);
		configLabel.setText(MessageFormat.format(Messages.NewHibernateSpringSupportWizardPage_label_spring_hibernate_config_file, new Object[] {
				springConfig?"Spring":"Hibernate"
		}));
		LayoutUtil.setHorizontalSpan(configLabel, nColumns);
		
		Composite radios = new Composite(parent, SWT.NONE);
		radios.setLayout(new GridLayout(2, false));
		LayoutUtil.setHorizontalSpan(radios, nColumns);

		String newFileLabel = MessageFormat.format(Messages.NewHibernateSpringSupportWizardPage_radio_new_config_file, new Object[] {
				springConfig?"Spring":"Hibernate"
		});
		String existingFileLabel = MessageFormat.format(Messages.NewHibernateSpringSupportWizardPage_radio_exising_config_file, new Object[] {
				springConfig?"Spring":"Hibernate"
		});
		configChoiceDF = new SelectionButtonDialogFieldGroup(SWT.RADIO, new String[] {
				newFileLabel, existingFileLabel }, 1);
		configChoiceDF.doFillIntoGrid(radios, nColumns);
		configChoiceDF.setDialogFieldListener(getAdapter());

		stackComposite = new Composite(parent, SWT.NONE);
		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = nColumns;
		stackComposite.setLayoutData(data);

		newFileComposite = new Composite(stackComposite, SWT.NONE);
		newFileComposite.setLayout(new GridLayout(3, false));
		
		folderPathDF = new StringButtonDialogField(getAdapter());
		folderPathDF.setLabelText(Messages.NewHibernateSpringSupportWizardPage_label_folder);
		folderPathDF.setButtonLabel(Messages.common_button_browse);
		folderPathDF.doFillIntoGrid(newFileComposite, 3);
		folderPathDF.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(folderPathDF
				.getTextControl(newFileComposite));
		// Starts with the project's first source path; the WithoutUpdate setters fill in defaults
		// without notifying the page's field listener.
		folderPathDF.setTextWithoutUpdate(SpringHibernateUtils.getFirstSourcePath(getProject()));

		fileNameDF = new StringDialogField();
		fileNameDF.setLabelText(Messages.NewHibernateSpringSupportWizardPage_label_file_name);
		fileNameDF.doFillIntoGrid(newFileComposite, 3);
		fileNameDF.setDialogFieldListener(getAdapter());
		fileNameDF.setTextWithoutUpdate(springConfig
				? "applicationContext.xml" :"hibernate.cfg.xml");

		existingFileComposite = new Composite(stackComposite, SWT.NONE);
		existingFileComposite.setLayout(new GridLayout(3, false));

		// Hibernate pages browse for any file in the project, while Spring pages offer only the
		// configs known to the Spring beans model, in a read-only combo.
		if (!springConfig) {
			fileDF = new StringButtonDialogField(getAdapter());
			fileDF.setLabelText(Messages.NewHibernateSpringSupportWizardPage_label_file);
			fileDF.setButtonLabel(Messages.common_button_browse);
			fileDF.doFillIntoGrid(existingFileComposite, 3);
			fileDF.setDialogFieldListener(getAdapter());
			LayoutUtil.setHorizontalGrabbing(fileDF
					.getTextControl(existingFileComposite));
		} else {
			springConfigDF = new ComboDialogField(SWT.DROP_DOWN
					| SWT.READ_ONLY);
			springConfigDF.setLabelText(Messages.NewHibernateSpringSupportWizardPage_label_spring_config);
			springConfigDF.doFillIntoGrid(existingFileComposite, nColumns);
			springConfigDF.setItems(getSpringConfigs(springConfigDF
					.getComboControl(existingFileComposite), getSpringProject()));
			// Selects the first config, or the placeholder when the project has none.
			springConfigDF.selectItem(0);
			springConfigDF.setDialogFieldListener(getAdapter());			
		}
		
		// The new-file panel is the one shown first.
		stackLayout.topControl = newFileComposite;
	}
	
	/**
	 * Checks run in order and the first failure decides the status. A file outside the classpath
	 * only gives a warning. When an existing Spring config is chosen, only the placeholder of a
	 * project without configs is an error.
	 */
	protected IStatus validateConfigurationFile() {
		IStatus status = OK_STATUS;
		// The new-file branch checks, in order, that the folder exists, that a name was given,
		// that the file does not already exist, and that the file will be on the classpath.
		if (configChoiceDF.isSelected(0)) {
			String folder = folderPathDF.getText();
			String file = fileNameDF.getText();
			// The folder text is resolved against the project, so "src" means the project's src
			// folder.
			IPath filePath = new Path(folder);
			if (!getProject().exists(filePath)) {
				status = new StatusInfo(StatusInfo.ERROR,
						Messages.NewHibernateSpringSupportWizardPage_dialog_error_specified_path_not_exist);
			} else {
				if (Util.isNullOrEmpty(file)) {
					status = new StatusInfo(
							StatusInfo.ERROR,
							Messages.NewHibernateSpringSupportWizardPage_dialog_error_config_file_not_specified);
				} else {
					// With folder "src" and name "hibernate.cfg.xml" this yields
					// "/src/hibernate.cfg.xml" for the existence check, and
					// "MyProj/src/hibernate.cfg.xml" for the classpath check when the project is
					// named MyProj.
					file = "/" + folder + "/" + file;
					filePath = new Path(getProject().getName() + file);
					if (getProject().exists(new Path(file))) {
						status = new StatusInfo(StatusInfo.ERROR,
								Messages.NewHibernateSpringSupportWizardPage_dialog_error_file_exists);
					} else if (!JavaMetaUtils.isOnClasspath(
							getProject(), filePath)) {
						status = new StatusInfo(
								StatusInfo.WARNING,
								Messages.NewHibernateSpringSupportWizardPage_dialog_warning_not_subfolder_of_source_folder);
					}
				}
			}
		} else if (!springConfig) {
			// The existing Hibernate file is read as a project-relative path, the same form the
			// Browse button writes.
			String path = fileDF.getText();
			if (Util.isNullOrEmpty(path)) {
				status = new StatusInfo(StatusInfo.ERROR,
						Messages.NewHibernateSpringSupportWizardPage_dialog_error_no_hibernate_config_specified);
			} else {
				IFile file = getProject().getFile(path);
				if (!file.exists()) {
					status = new StatusInfo(
							StatusInfo.ERROR,
							Messages.NewHibernateSpringSupportWizardPage_dialog_error_config_file_not_exist);
				} else if (!JavaMetaUtils.isOnClasspath(getProject(), file
						.getFullPath())) {
					status = new StatusInfo(
							StatusInfo.WARNING,
							Messages.NewHibernateSpringSupportWizardPage_dialog_warning_not_subfolder_of_source_folder);
				}
			}
		} else if (NO_CONFIGS_FOUND.equals(springConfigDF.getText())) {
			status = new StatusInfo(StatusInfo.ERROR,
					Messages.NewHibernateSpringSupportWizardPage_dialog_error_config_file_not_exist);
		}
		return status;		
	}
	
	/**
	 * Stores each BeansConfig on the combo under its element name, so code holding the combo can
	 * map a selected name back to its config; a repeated name replaces the earlier entry. When the
	 * project has no configs, the list holds only the placeholder, so the combo is never empty.
	 */
	static String[] getSpringConfigs(Combo combo, BeansProject project) {
		List configs = new ArrayList();
		Iterator it = project.getConfigs().iterator(); 
		while (it.hasNext()) {
			BeansConfig config = (BeansConfig)it.next();
			String name = config.getElementName();
			configs.add(name);
			combo.setData(name, config);
		}
		if (configs.size() == 0) {
			configs.add(NO_CONFIGS_FOUND);
		}
		return (String[])configs.toArray(new String[configs.size()]);
	}
	
	/**
	 * Opens a location dialog rooted at the project's Java model, preselecting whatever the
	 * field's text resolves to. It returns null on cancel.
	 */
	protected IContainer selectConfigFilepath(StringButtonDialogField text) {
		HibernateLocationSelectionDialog dialog = new HibernateLocationSelectionDialog(
				getShell(), false);
		dialog
				.setTitle(Messages.NewHibernateSpringSupportWizardPage_dialog_title_hibernate_config_filepath);
		dialog
				.setMessage(Messages.NewHibernateSpringSupportWizardPage_dialog_message_choose_location_config_file);
		dialog.setInput(JavaCore.create(getProject()));
		dialog.setInitialSelection(JavaCore.create(getProject()
				.findMember(new Path(text.getText()))));

		if (dialog.open() == Window.OK) {
			Object element = dialog.getFirstResult();
			// The chosen element may be a Java element such as a package, which is turned into its
			// underlying resource, or a plain resource.
			if (element instanceof IJavaElement) {
				return (IContainer) ((IJavaElement) element).getResource();
			} else {
				return (IContainer) dialog.getFirstResult();
			}
		}
		return null;
	}

	private IFile selectConfigFile() {
		// The validator allows only a file to be confirmed, while the filter below also shows
		// projects and folders so the user can navigate down to the file.
		Class[] acceptedClasses = new Class[] { IFile.class };
		TypedElementSelectionValidator validator = new TypedElementSelectionValidator(
				acceptedClasses, false);

		acceptedClasses = new Class[] { IProject.class, IFolder.class, IFile.class };
		ViewerFilter filter = new TypedViewerFilter(acceptedClasses);

		ILabelProvider lp = WorkbenchLabelProvider
				.getDecoratingWorkbenchLabelProvider();

		// The tree content comes from the current project only, sorted by name.
		ITreeContentProvider cp = new NewCoreWizardPage.ProjectHolderContentProvider(
				new NewCoreWizardPage.ProjectHolderAdapter(getProject()));
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
				getShell(), lp, cp);
		dialog.setTitle(Messages.NewHibernateSpringSupportWizardPage_dialog_title_hibernate_config_selection);
		dialog.setValidator(validator);
		dialog.addFilter(filter);
		dialog.setMessage(Messages.NewHibernateSpringSupportWizardPage_dialog_message_choose_configuration_file);
		dialog.setInput(getProject());
		dialog.setSorter(new ResourceSorter(ResourceSorter.NAME));

		// Returns null when the dialog is cancelled.
		if (dialog.open() == ElementTreeSelectionDialog.OK) {
			return (IFile) dialog.getFirstResult();
		}
		return null;
	}
	
	/**
	 * Returns false until createConfigFileComposite has built the radio group, and after that
	 * returns true only while the "new file" radio is selected.
	 */
	public boolean createNewFile() {
		if (configChoiceDF != null && configChoiceDF.isSelected(0))
			return true;
		return false;
	}
	
	/**
	 * The new-file case joins the folder and file name into "/folder/name" and resolves it in the
	 * project, matching the existence check in validateConfigurationFile. The existing-file case
	 * takes the path from fileDF on Hibernate pages and the selected config name from the combo on
	 * Spring pages.
	 */
	public IFile getConfigFile() {
		IPath path;
		if (createNewFile()) {
			String folder = folderPathDF.getText();
			String file = fileNameDF.getText();
			return getProject().getFile(
					new Path("/" + folder + "/" + file));
		} else {
			if (fileDF != null) {
				path = new Path(fileDF.getText());				
			} else {
				path = new Path(springConfigDF.getText());
			}
			return getProject().getFile(path);	
		}
	}
	
	/**
	 * Works out the class name from the Hibernate project given to the constructor.
	 */
	public String getLocalSessionFactoryClassName() {
		return HibernateUtils.getLocalSessionFactoryClassName(hibernateProject);
	}

}
