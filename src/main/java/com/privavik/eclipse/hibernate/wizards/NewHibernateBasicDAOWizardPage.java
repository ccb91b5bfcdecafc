/*
 * Collects source folder, package and class name for a base DAO class and turns them into
 * workspace file handles for the wizard. createControl creates the fields every other method
 * reads, so it must run first. Each field change revalidates the page through dialogFieldChanged.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.ui.wizard.SrcPackageDialogFieldHelper;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NewHibernateBasicDAOWizardPage extends NewCoreWizardPage {
    
    protected static String PAGE_NAME = "NEW_HIBERNATE_BASIC_DAO";
    
    private SrcPackageDialogFieldHelper srcPackageField;
    private HibernateProject hibernateProject;
    private StringDialogField classDF;

    public NewHibernateBasicDAOWizardPage(HibernateProject hibernateProject) {
        super(PAGE_NAME);
        this.hibernateProject = hibernateProject;
        setTitle(Messages.NewHibernateBasicDAOWizard_dialog_title_basic_dao_base_class);
        setDescription(Messages.NewHibernateBasicDAOWizardPage_dialog_description_create_base_class_basic_daos);
    }
    
    public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayout(layout);
		composite.setLayoutData(gd);
		
		srcPackageField = new SrcPackageDialogFieldHelper(getAdapter());
		// create folder/package fields
		srcPackageField.doFillIntoGrid(composite);
		
		classDF = new StringDialogField();
		classDF.setLabelText(Messages.NewHibernateBasicDAOWizardPage_label_class_name);
		classDF.doFillIntoGrid(composite, 3);
		classDF.setDialogFieldListener(getAdapter());
		
		srcPackageField.setJavaProject(Util.getJavaProject(hibernateProject.getProject()));

		setControl(composite);
    }
	
    /**
     * Folder and package are checked first and an error there stops validation; a warning is kept
     * but replaced if the class name then fails identifier validation.
     */
    protected IStatus validate() {
        IStatus result = Util.getOKStatus();
        IStatus val;
        
        val = srcPackageField.validate();
        if (!val.isOK())
            result = val;
        if (result.getSeverity() == IStatus.ERROR)
            return result;
        
        String className = classDF.getText();
        // A blank name is reported with its own message before identifier validation runs.
        if (Util.isNullOrEmpty(className))
            return new StatusInfo(IStatus.ERROR, Messages.NewHibernateBasicDAOWizardPage_dialog_error_class_name_blank);
        val = JavaConventions.validateIdentifier(className);
        if (!val.isOK())
            result = val;
        
        return result;
    }
    
    /**
     * Returns the package name without validation,
     * or null for the default package.
     */
    public String getPackage() {
        String pkg = srcPackageField.getPackage();
        if (Util.isNullOrEmpty(pkg))
            return null; // the default package
        return pkg;
    }
    
    public String getClassName() {
    	return classDF.getText();
    }
    
    /**
     * Yields a dotted name such as pkg.MyDAO, or just the class name in the default package.
     */
    public String getFQN() {
    	String pkg = getPackage();
    	if (pkg!=null) {
    		return pkg+"."+getClassName();
    	} else {
    		return getClassName();
    	}
    }

    /**
     * The interface file name is fixed; only the package folder varies.
     */
    public IFile getBasicDAOInterface() {
 		Path fileName = new Path("/IBaseHibernateDAO.java");
        IPath destPath = srcPackageField.getPackageFragmentPath().append(fileName);

        return Util.getWorkspaceRoot().getFile(destPath); 
    }

    public IFile getBasicDAOBaseClass() {
    	// Uses the raw field text, so the name should have passed validate before this is called.
    	Path fileName = new Path("/"+classDF.getText()+".java");
    	IPath destPath = srcPackageField.getPackageFragmentPath().append(fileName);
    	
    	return Util.getWorkspaceRoot().getFile(destPath);
    }

    
	/**
	 * Any field change triggers a full revalidation; the other listener callbacks do nothing.
	 */
	protected void dialogFieldChanged(DialogField field) {
		updateStatus(validate());
	}
	
	protected void dialogFieldListSelectionChanged(DialogField field) {
	}
	
	protected void dialogFieldDoubleClicked(DialogField field) {
	}
	
	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
	}
	
	protected void dialogFieldControlPressed(DialogField field) {
	}
}
