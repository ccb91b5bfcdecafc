/*
 * Wizard page that collects where and under what name a Hibernate session factory class is
 * generated: a source folder and package, a class name and, where offered, a Java 1.4 or Java 5
 * code style. It runs in one of two modes chosen at construction. In embedded mode a checkbox
 * decides whether a factory is created and enables the other fields. In standalone mode a combo
 * picks among the workspace's Hibernate projects. Every field change runs validate, which on
 * success writes the chosen factory name back into the HibernateProject; createSessionFactory and
 * getSessionFactoryFile then pass that project and the selected source root to
 * HibernateConfigurationInstaller.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.SrcPackageDialogFieldHelper;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.builder.HibernateConfigurationInstaller;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NewHibernateSupportDetailsWizardPage extends NewHibernateWizardPage {

	protected static String PAGE_NAME = "NEW_HIBERNATESUPPORT_DETAILS";

	private SelectionButtonDialogField createSessionFactoryDF;
	/**
	 * Created only when standalone or when the project is Java 5 or later, and null otherwise,
	 * which every use checks. Option 0 is the Java 1.4 style and option 1 is the Java 5 style.
	 */
	private SelectionButtonDialogFieldGroup sourceVersion;
	/**
	 * Fixed in the constructor. Only one of createSessionFactoryDF (embedded) and projectDF
	 * (standalone) is created and the other stays null, so each access to them is guarded by this
	 * flag.
	 */
	private boolean standalone;
	private ComboDialogField projectDF;
	private SrcPackageDialogFieldHelper srcPackageDF;
	private StringDialogField classDF;

	public NewHibernateSupportDetailsWizardPage(HibernateProject hProject, boolean standalone) {
		super(PAGE_NAME, hProject);
		
		this.standalone = standalone;
		setTitle(Messages.NewHibernateSupportDetailsWizardPage_dialog_title_create_hibernate_sf);
		setDescription(Messages.NewHibernateSupportDetailsWizardPage_dialog_description_define_sf_properties);
		ImageDescriptor desc = HibernateCore.getDefault().getImageDescriptor(
				"enable_wizard_image");  //$NON-NLS-1$
		setImageDescriptor(desc);

		if (!standalone) {
			createSessionFactoryDF = new SelectionButtonDialogField(SWT.CHECK);
			createSessionFactoryDF.setLabelText(Messages.NewHibernateSupportDetailsWizardPage_check_create_sf_class);
			// Checked by default, so an embedded page starts out set to create a factory.
			createSessionFactoryDF.setSelection(true);
			createSessionFactoryDF.setDialogFieldListener(getAdapter());
		} else {
			projectDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
			projectDF.setLabelText(Messages.NewHibernateSupportDetailsWizardPage_label_project);
			projectDF.setDialogFieldListener(getAdapter());
		}

		srcPackageDF = new SrcPackageDialogFieldHelper(getAdapter());
		
		classDF = new StringDialogField();
		classDF.setLabelText(Messages.NewHibernateSupportDetailsWizardPage_label_class_name);
		classDF.setText("HibernateSessionFactory");
		classDF.setDialogFieldListener(getAdapter());

		// In embedded mode the compliance choice is offered only for a Java 5+ project. Standalone
		// always builds it, and initializeSrcFolders later hides it for older projects.
		if (standalone || HibernateUtils.isJava5OrGreater(JavaCore.create(hProject.getProject()))) {
			sourceVersion = new SelectionButtonDialogFieldGroup(SWT.RADIO, new String[] { Messages.NewHibernateSupportDetailsWizardPage_radio_java_1_4, Messages.NewHibernateSupportDetailsWizardPage_label_java_5 }, 2);
			sourceVersion.setLabelText(Messages.NewHibernateSupportDetailsWizardPage_label_java_compliance_level);
			sourceVersion.setDialogFieldListener(getAdapter());
			// Java 5 style is the default: option 0 is cleared and option 1 is set.
			sourceVersion.setSelection(0, false);
			sourceVersion.setSelection(1, true);				
		}
	}

	public void listAdapterSelectionChanged(DialogField field) {
	}

	/**
	 * Picking another project in the combo rebinds the page to that project and its source
	 * folders. Toggling the checkbox enables or greys the package helper's label. Each change ends
	 * in a full validate, which also pushes the values into the project.
	 */
	public void typePageDialogFieldChanged(DialogField field) {
		if (field == projectDF) {
			setHibernateProject(HibernateCore.getHibernateProject(projectDF
					.getText()));
			initializeSrcFolders();
		} else if (field == createSessionFactoryDF) {
			srcPackageDF.enableLabel(createSessionFactoryDF.isSelected());
		}
			
		updateStatus(validate());
	}

	protected void updateProject() {
		// Qualified name from package and class, e.g. package com.acme and class
		// HibernateSessionFactory give com.acme.HibernateSessionFactory, which is trimmed before
		// storing.
		String name = srcPackageDF.getPackage() + "." + classDF.getText(); //$NON-NLS-1$
		if (!standalone) {
			getHibernateProject().setCreateSessionFactory(
					createSessionFactoryDF.isSelected());
			// The name is stored only while the checkbox is on; unchecking clears the create flag
			// and leaves the stored name untouched.
			if (getHibernateProject().isCreateSessionFactory())
				getHibernateProject()
						.setSessionFactoryName(Util.trimString(name));
		} else {
			// Standalone always creates a factory; if no project is bound yet, nothing is updated.
			if (getHibernateProject() != null) {
				getHibernateProject().setCreateSessionFactory(true);
				getHibernateProject()
						.setSessionFactoryName(Util.trimString(name));
			}
		}

	}

	public void typePageChangeControlPressed(DialogField field) {
	}

	public void typePageCustomButtonPressed(DialogField field, int index) {
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite container = new Composite(parent, SWT.NONE);
		// Every row added in createNewSessionFactoryControl is sized against this three-column
		// grid.
		int columnCount = 3;
		GridLayout layout = new GridLayout(columnCount, false);
		container.setLayout(layout);

		// create the session factory controls
		createNewSessionFactoryControl(container, columnCount);

		setControl(container);

		// A package warning also leaves the page incomplete here, because isOK is false for any
		// non-OK status.
		setPageComplete(validate().isOK());
	}

	/**
	 * Creates the controls to specify the new session factory for the project.
	 * @param composite the composite to add the controls to
	 * @param nColumns the number of columns to use
	 */
	protected void createNewSessionFactoryControl(Composite composite,
			int nColumns) {
		if (!standalone)
			createSessionFactoryDF.doFillIntoGrid(composite, nColumns);
		else {
			// The combo takes two cells and a spacer fills the third, so the next row starts at
			// the first column; the class row below uses the same pattern.
			projectDF.doFillIntoGrid(composite, 2);
			DialogField.createEmptySpace(composite);
		}
		
		srcPackageDF.doFillIntoGrid(composite);
		
		// class name
		classDF.doFillIntoGrid(composite, 2);

		DialogField.createEmptySpace(composite);

		if (sourceVersion != null)
			sourceVersion.doFillIntoGrid(composite, 3);
		
		
		if (standalone) {
			List<String> hibernateProjects = new ArrayList<String>();
			IProject currentProject = null;
			// The current project is preselected only if it is a Hibernate project; otherwise the
			// first listed one is chosen.
			if (HibernateCore.isHibernateProject(getHibernateProject()
					.getProject())) {
				currentProject = getHibernateProject().getProject();
			}

			IJavaProject[] javaProjects = Util.getJavaProjects();
			for (int i = 0; i < javaProjects.length; i++) {
				IProject p = javaProjects[i].getProject();
				if (HibernateCore.isHibernateProject(p)) {
					hibernateProjects.add(p.getName());
				}
			}

			// With no Hibernate project in the workspace the combo stays empty and disabled, so
			// validate keeps reporting the invalid project name error.
			if (hibernateProjects.size() > 0) {
				projectDF
						.setItems(hibernateProjects
								.toArray(new String[hibernateProjects.size()]));
				if (currentProject != null) {
					projectDF.setText(currentProject.getName());
				} else
					projectDF.selectItem(0);

			} else
				projectDF.setEnabled(false);
		} else {
			// In embedded mode the project is already known, so its source folders are bound at
			// once.
			initializeSrcFolders();
		}
	
		
		// Attaching the package, class and compliance fields ties them to the checkbox that
		// controls whether a factory is created.
		if (!standalone) {
			List<DialogField> allDF = srcPackageDF.getAllDialogFields();
			allDF.add(classDF);
			if (sourceVersion != null)
				allDF.add(sourceVersion);
			createSessionFactoryDF.attachDialogFields(allDF.toArray(new DialogField[allDF.size()]));
		}
	}
	
	public void initializeSrcFolders() {
		// A standalone page may have no project yet; binding waits until one is picked.
		if (getHibernateProject() == null)
			return;
		IJavaProject jProject = Util.getJavaProject(getProject());
		srcPackageDF.setJavaProject(jProject);		
		
		if (sourceVersion != null) {
			//check if Java 5 or greater
			boolean isJava5 = HibernateUtils.isJava5OrGreater(jProject);
			// For pre-Java-5 projects the radios are hidden rather than removed, and isJava2 reads
			// this visibility.
			sourceVersion.getLabelControl(null).setVisible(isJava5);
			sourceVersion.getSelectionButtonsGroup(null).setVisible(isJava5);
		}
	}

	/**
	 * Validates the fields of this page.
	 */
	protected IStatus validate() {
		// Checks run in order and the first error returns at once. Only a non-error result from
		// the package helper, such as a warning, is carried through to the end.
		IStatus status = OK_STATUS;

		if (standalone) {
			String projectName = Util.trimString(projectDF.getText());
			if (projectName == null || projectName.length() <= 0) {
				return new StatusInfo(IStatus.ERROR,
						Messages.NewHibernateSupportDetailsWizardPage_dialog_error_invalid_project_name);
			}
		}
		
		if (standalone || createSessionFactoryDF.isSelected()) {
			String pack = srcPackageDF.getPackage();
			// An empty package means the default package, which is rejected for the factory class.
			if (Util.isNullOrEmpty(pack)) {
				return new StatusInfo(IStatus.ERROR,
						Messages.NewHibernateSupportDetailsWizardPage_dialog_error_sf_in_default_package);
			}
			
			// validate the project, package and class
			IStatus packageStatus = srcPackageDF.validate(false);
			if (!packageStatus.isOK()) {
				status = packageStatus;
				if (status.getSeverity() == IStatus.ERROR)
					return status;
			}

			// Check if the user has set a class name
			String className = classDF.getText();
			if (Util.isNullOrEmpty(className)) {
				return new StatusInfo(IStatus.ERROR,
						Messages.NewHibernateSupportDetailsWizardPage_dialog_error_please_enter_sf_name);
			}
			
			// Check if that class exists...
			if (srcPackageDF.classExists(className)) {
				return new StatusInfo(IStatus.ERROR,
						Messages.NewHibernateSupportDetailsWizardPage_dialog_error_class_exists);
			}

		}

		// Reached only when no error was returned, so the project only ever receives values that
		// passed validation.
		this.updateProject();
		return status;

	}

	protected void projectChanged() {
		initializeSrcFolders();
	}

	public IStatus createSessionFactory(IProgressMonitor monitor) {
		// Uses the source root chosen on the page and the project as last updated by validate.
		return HibernateConfigurationInstaller.createSessionFactory(monitor,
				getPackageFragmentRoot(), this.getHibernateProject(), isJava2());
	}

	public IPackageFragmentRoot getPackageFragmentRoot() {
		return srcPackageDF.getPackageFragmentRoot();
	}
	
	/**
	 * True means Java 1.4 style code. It is false only when the radios exist, are visible and
	 * option 0 is unselected. For example, a Java 5 project with the default choice gives false,
	 * while a hidden or missing group gives true.
	 */
	public boolean isJava2() {
		if (sourceVersion != null && sourceVersion.getLabelControl(null).isVisible() && !sourceVersion.isSelected(0))
			return false;
		return true;
	}
	
	public IFile getSessionFactoryFile() {
		return HibernateConfigurationInstaller.getSessionFactoryFile(
				getHibernateProject(), getPackageFragmentRoot());
	}

}
