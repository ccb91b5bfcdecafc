/*
 * Collects the POJO generation options: a project-relative output folder, whether to generate
 * abstract classes, a base persistence class, and an optional custom template directory.
 * createControl lays the fields out in a three-column grid. The typePage callbacks open a browse
 * dialog for whichever field's button was pressed and revalidate the page on every change. init
 * loads saved values from the plugin preference store and the Hibernate project once the controls
 * exist, and savePageSettings writes them back. The wizard reads the getters when it finishes.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.Separator;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.HibernateLocationSelectionDialog;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.core.PackageFragmentRoot;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

public class GeneratePOJOWizardPage extends NewHibernateWizardPage {

	protected static String PAGE_NAME = "HIBERNATE_POJO_GENERATION"; //$NON-NLS-1$
	private StringButtonDialogField outputFolderDF;
	private SelectionButtonDialogField abstractClassDF;
	private StringButtonDialogField baseClassDF;
	private SelectionButtonDialogField useTemplatesDF;
	private StringButtonDialogField templateDirDF;
	/**
	 * Project-relative default for the output folder, such as "src"; it may be null, in which case
	 * init leaves the field empty.
	 */
	private String sourcePath;
	
	
	public GeneratePOJOWizardPage(HibernateProject hProject, String source) {
		super(PAGE_NAME, hProject);
		sourcePath = source;
		setTitle(Messages.GeneratePOJOWizardPage_dialog_title_hibernate_pojo_generation);
		setDescription(Messages.GeneratePOJOWizardPage_dialog_description_generate_pojos_from_hbm);
	}

	/**
	 * The dispatch compares field identity, so each branch handles only the Browse button of its
	 * own field.
	 */
	public void typePageChangeControlPressed(DialogField field) {
		if (field==outputFolderDF) {

			JavaElementLabelProvider labelProvider = new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT);

			HibernateLocationSelectionDialog dialog = new HibernateLocationSelectionDialog(null, labelProvider, new StandardJavaElementContentProvider(), new HibernateLocationSelectionDialog.HibernateTypedViewerFilter(new Class[] { IPackageFragmentRoot.class }));

			dialog.setInput(Util.getJavaProject(getHibernateProject().getProject()));
			dialog.setAllowMultiple(false);
			dialog.setTitle(Messages.GeneratePOJOWizardPage_dialog_title_output_folder);
			dialog.setMessage(Messages.GeneratePOJOWizardPage_dialog_message_select_source_folder);

			int result = dialog.open();
			if (result==Dialog.OK) {
				// Single selection is set above, so the first result is the only one. The field
				// gets the root's project-relative path, e.g. "src". If that lookup fails the
				// field keeps its old text.
				PackageFragmentRoot fragmentRoot = (PackageFragmentRoot)dialog.getFirstResult();
				try {
					outputFolderDF.setText(fragmentRoot.getCorrespondingResource().getProjectRelativePath().toString());
				} catch (JavaModelException e) {
					// ignore
				}
			}
			
		}
		else if (field == baseClassDF) {
			try {
				// Only classes in this page's Java project are offered, single selection, with "*"
				// as the initial filter.
				SelectionDialog dialog = JavaUI.createTypeDialog(null, null, SearchEngine.createJavaSearchScope(new IJavaElement[] { this.getJavaProject() }), IJavaElementSearchConstants.CONSIDER_CLASSES, false, "*"); //$NON-NLS-1$
				dialog.setTitle(Messages.GeneratePOJOWizardPage_dialog_title_base_persistence_class);
				dialog.setMessage(Messages.GeneratePOJOWizardPage_dialog_message_base_persistence_class);
				if (dialog.open()==Dialog.OK) {
					IType type = (IType) dialog.getResult()[0];
					baseClassDF.setText(type.getFullyQualifiedName());
				}
			} catch (JavaModelException e) {
				HibernateCore.getDefault().log("Could not create type search dialog", e);
			}
		}
		else if (field == templateDirDF) {
			// DirectoryDialog returns an absolute filesystem path, or null on cancel, which leaves
			// the field unchanged.
			DirectoryDialog dialog = new DirectoryDialog(this.getShell());
			dialog.setText(Messages.GeneratePOJOWizardPage_dialog_title_select_template_directory);
			dialog.setMessage(Messages.GeneratePOJOWizardPage_dialog_message_select_directory_containing_templates);
			String result = dialog.open();
			if (result!=null) {
				templateDirDF.setText(result);
			}
		}
	}

	public void typePageCustomButtonPressed(DialogField field, int index) {

	}

	/**
	 * Every field change revalidates the whole page and updates the status line.
	 */
	public void typePageDialogFieldChanged(DialogField field) {
		IStatus status = validate();
		updateStatus(status);
	}

	public void listAdapterSelectionChanged(DialogField field) {

	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);		
		Composite composite = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);
		

		outputFolderDF = new StringButtonDialogField(getAdapter());
		outputFolderDF.setLabelText(Messages.GeneratePOJOWizardPage_label_output_folder);
		outputFolderDF.setButtonLabel(Messages.common_button_browse);
		outputFolderDF.doFillIntoGrid(composite, 3);
		Text outputFolderText = outputFolderDF.getTextControl(composite);
		// Read-only, so the output folder changes only through Browse or init.
		outputFolderText.setEditable(false);
		
		Separator separator = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.doFillIntoGrid(composite, 3);
		
		abstractClassDF = new SelectionButtonDialogField(SWT.CHECK);
		abstractClassDF.setLabelText(Messages.GeneratePOJOWizardPage_check_create_abstract_class);
		abstractClassDF.doFillIntoGrid(composite, 3);
		
		baseClassDF = new StringButtonDialogField(getAdapter());
		baseClassDF.setLabelText(Messages.GeneratePOJOWizardPage_label_base_persistent_class);
		baseClassDF.setButtonLabel(Messages.common_button_browse);
		baseClassDF.doFillIntoGrid(composite, 3);
		LayoutUtil.setHorizontalGrabbing(baseClassDF.getTextControl(composite));

		separator = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.doFillIntoGrid(composite, 3);
		
		useTemplatesDF = new SelectionButtonDialogField(SWT.CHECK);
		useTemplatesDF.setLabelText(Messages.GeneratePOJOWizardPage_check_use_custom_templates);
		useTemplatesDF.doFillIntoGrid(composite, 3);
		// Listening on the check box makes toggling it revalidate, since validate depends on its
		// state.
		useTemplatesDF.setDialogFieldListener(getAdapter());
		
		
		// The nested composite lets the template row be indented 30 pixels under the check box
		// while spanning all three outer columns.
		Composite templatesComposite = new Composite(composite,SWT.NONE);
		GridLayout sublayout = new GridLayout(3,false);
		sublayout.marginHeight=0;
		sublayout.marginWidth=0;
		templatesComposite.setLayout(sublayout);
		
		templateDirDF = new StringButtonDialogField(getAdapter());
		templateDirDF.setLabelText(Messages.GeneratePOJOWizardPage_label_template_directory);
		templateDirDF.setButtonLabel(Messages.common_button_browse);
		templateDirDF.doFillIntoGrid(templatesComposite, 3);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = convertWidthInCharsToPixels(30);
		templateDirDF.getTextControl(templatesComposite).setLayoutData(data);
		templateDirDF.setDialogFieldListener(getAdapter());
		
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 30;
		gridData.horizontalSpan = 3;
		templatesComposite.setLayoutData(gridData);
		
		useTemplatesDF.attachDialogField(templateDirDF);
		setControl(composite);
	}
	
	/**
	 * The only error is a selected template check box with a non-empty directory that does not
	 * exist. A blank directory passes, and getTemplatesPath then returns null, so no custom
	 * templates are used.
	 */
	private IStatus validate() {
		IStatus status = OK_STATUS;
		if (useTemplatesDF.isSelected()) {
			String dir = templateDirDF.getText();
			if (!Util.isNullOrEmpty(dir)) {
				File file = new File(dir);
				if (!file.exists()) {
					status = new StatusInfo(IStatus.ERROR,Messages.GeneratePOJOWizardPage_error_template_folder_not_exist);
				}				
			}
		}
		return status;
	}
	
	/**
	 * Must run after createControl. setTextWithoutUpdate fills the fields without firing change
	 * events, so the page is validated once at the end and completeness is set from that.
	 */
	void init() {

		IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
		abstractClassDF.setSelection(store.getBoolean("com.privavik.eclipse.hibernate.GEN_ABSTRACT")); //$NON-NLS-1$
		useTemplatesDF.setSelection(store.getBoolean("com.privavik.eclipse.hibernate.USE_TEMPLATES")); //$NON-NLS-1$
		String dirpath = store.getString("com.privavik.eclipse.hibernate.TEMPLATE_FOLDER_4.1.1"); //$NON-NLS-1$
		if (!Util.isNullOrEmpty(dirpath)) {
			templateDirDF.setTextWithoutUpdate(dirpath);
		}
		HibernateProject hProject = getHibernateProject();
		hProject.enableLoadPolicy();
		String baseClass = hProject.getBasePersistenceClass();
		if (!Util.isNullOrEmpty(baseClass)) {
			baseClassDF.setTextWithoutUpdate(baseClass);
		}
		if (sourcePath!=null) {
			outputFolderDF.setTextWithoutUpdate(this.sourcePath);
		}
		IStatus status = validate();
		setPageComplete(status.isOK());
		
	}
	
	/**
	 * Template settings go to the plugin preference store, while the base class is stored on the
	 * Hibernate project and committed there. The directory text is saved untrimmed.
	 */
	void savePageSettings() {
		IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
		store.setValue("com.privavik.eclipse.hibernate.GEN_ABSTRACT", abstractClassDF.isSelected()); //$NON-NLS-1$
		store.setValue("com.privavik.eclipse.hibernate.USE_TEMPLATES", useTemplatesDF.isSelected()); //$NON-NLS-1$
		store.setValue("com.privavik.eclipse.hibernate.TEMPLATE_FOLDER_4.1.1", templateDirDF.getText()); //$NON-NLS-1$
		HibernateProject hProject = getHibernateProject();
		hProject.setBasePersistenceClass(baseClassDF.getText());
		hProject.commitChanges();
		
	}
	
	/**
	 * An empty field falls back to the project root; otherwise the text is resolved against the
	 * project, e.g. "src" gives the folder /proj/src. getFolder returns a handle whether or not
	 * the folder exists.
	 */
	public IContainer getOutputFolder() {
		String outputFolder = outputFolderDF.getText();
        if (!Util.isNullOrEmpty(outputFolder)) {
        	return getHibernateProject().getProject().getFolder(outputFolder);
        }
		return getHibernateProject().getProject();
	}

	public String getBasePersistenceClass() {
		// Trimmed, so a blank field gives "".
		return baseClassDF.getText().trim();
	}
	
	public boolean generateAbstractClasses() {
		return abstractClassDF.isSelected();
	}

	/**
	 * Returns null when the check box is off or the trimmed text is empty, e.g. "  /t  " gives
	 * "/t".
	 */
	public String getTemplatesPath() {
		String templatePath = templateDirDF.getText().trim();
		if (Util.isNullOrEmpty(templatePath) || !useTemplatesDF.isSelected()) {
			return null;
		}
		return templatePath;
	}
	
}
