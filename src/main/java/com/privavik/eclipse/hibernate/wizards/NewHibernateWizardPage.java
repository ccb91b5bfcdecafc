/*
 * Base page for Hibernate wizards that keeps its own reference to the wizard's HibernateProject
 * and a TypeFieldsAdapter that sends dialog field events back to the page. The type and package
 * choosers both look at the current project, and the package chooser uses only its first source
 * folder. superTypeNameChanged and projectChanged check user input and return an IStatus.
 * Subclasses pass that status to updateStatus, which sets page completion and shows the status
 * line only while the page is visible or when forced.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.NewWizardMessages;
import com.privavik.eclipse.core.portability.wizard.Separator;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StatusUtil;
import com.privavik.eclipse.core.util.FileResourceUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;

@SuppressWarnings("restriction")
public abstract class NewHibernateWizardPage extends WizardPage implements
		ITypeAdapterEventReceiver {
	
	/**
	 * superTypeNameChanged treats this placeholder text as an empty, valid superclass.
	 */
	public static final String DEFAULT_SUPERTYPE_TEXT = Messages.NewHibernateWizardPage_text_default;
    public static final IStatus OK_STATUS = new StatusInfo();
    public static final IStatus ERROR_STATUS = new StatusInfo(IStatus.ERROR, "");
    
	private HibernateProject hibernateProject;
	private TypeFieldsAdapter adapter;

	/**
	 * When true, updateStatus skips everything, including the page-complete flag.
	 */
	private boolean isStatusUpdateDisabled;
	/**
	 * Kept in step by setVisible so status messages are not written to a hidden page.
	 */
	private boolean pageVisible;

	public NewHibernateWizardPage(String pageName, HibernateProject hibernateProject) {
		super(pageName);
		setHibernateProject(hibernateProject);
		// The adapter is built with this page as receiver, so every field registered with it
		// reports to the ITypeAdapterEventReceiver methods of the subclass.
		adapter = new TypeFieldsAdapter(this);
	}

	public HibernateProject getHibernateProject() {
		return hibernateProject;
	}

	public void setHibernateProject(HibernateProject hibernateProject) {
		// set directly instead of through wizard, to avoid the actions
		// of the wizard setProject method
		this.hibernateProject = hibernateProject;
	}

	public IProject getProject() { 
		return getHibernateProject().getProject();
	}
	
	public IJavaProject getJavaProject() {
		return Util.getJavaProject(getProject()); 
	}

	public TypeFieldsAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Creates a separator line. Expects a <code>GridLayout</code> with at least 1
	 * column.
	 * 
	 * @param composite
	 *            the parent composite
	 * @param nColumns
	 *            number of columns to span
	 */
	protected void createSeparator(Composite composite, int nColumns) {
		(new Separator(SWT.SEPARATOR | SWT.HORIZONTAL)).doFillIntoGrid(composite, nColumns,
				convertHeightInCharsToPixels(1));
	}

	protected int getMaxFieldWidth() {
		// Sixty average character widths, turned into pixels for the current font.
		return convertWidthInCharsToPixels(60);
	}
	
	protected int getMaxFieldWidth(int charWidth) {
		return convertWidthInCharsToPixels(charWidth);
	}
	
	protected IType chooseType() {
		return chooseType(NewWizardMessages.NewTypeWizardPage_SuperClassDialog_title, 
				NewWizardMessages.NewTypeWizardPage_SuperClassDialog_message );
	}

	protected IType chooseType(String title, String message) { 
		IJavaProject jproject = Util.getJavaProject(getProject());
		// Without a Java project, an error dialog opens with no parent shell and no chooser is
		// shown.
		if ( jproject == null ) { 
			MessageDialog.openError(null, Messages.NewHibernateWizardPage_dialog_error_title_system_error, 
					Messages.NewHibernateWizardPage_dialog_error_message_search_failed );
			return null; 	
		}

				
		// The search scope covers only this project.
		IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[] { jproject });
		SelectionDialog dialog = null;
		try {
			// Classes only, and the final false turns off multiple selection, so at most one type
			// comes back.
			dialog = JavaUI.createTypeDialog(getShell(), getWizard().getContainer(), scope,
					IJavaElementSearchConstants.CONSIDER_CLASSES, false);
			dialog.setTitle(title);
			dialog.setMessage(message);
			if (dialog.open() != Window.OK)
				return null;
			// The first result is returned; cancel, an empty result or a JavaModelException all
			// give null.
			Object[] types = dialog.getResult();
			if ((types != null) && (types.length > 0)) {
				return (IType) types[0];
			}
		} catch (JavaModelException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected IPackageFragment choosePackage() {
		// A project with no source folder, or a failure reading it, leaves an empty array, so the
		// dialog shows its empty-list message.
		IPackageFragmentRoot froot= getPackageFragmentRoot();
		IJavaElement[] packages= null;
		try {
			if (froot != null) {
				packages= froot.getChildren();
			}
		} catch (JavaModelException e) { 
			JavaPlugin.log(e);
		}
		if (packages == null) {
			packages= new IJavaElement[0];
		}
		
		ElementListSelectionDialog dialog= new ElementListSelectionDialog(getShell(), new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT));
		// Filtering in the list is case-sensitive.
		dialog.setIgnoreCase(false);
		dialog.setTitle(NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_title); 
		dialog.setMessage(NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_description); 
		dialog.setEmptyListMessage(NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_empty); 				
		dialog.setElements(packages);
		if (dialog.open() == Window.OK) {
			return (IPackageFragment) dialog.getFirstResult();
		}
		return null;	
	}
	
	private IPackageFragmentRoot getPackageFragmentRoot() {
		try {
			IJavaProject jproject = Util.getJavaProject(getProject());
			if ( jproject==null ) return null; 
			IPackageFragmentRoot[] roots = jproject.getPackageFragmentRoots();
			// The first K_SOURCE root in the project's order is used, and binary roots such as
			// jars are skipped.
			for (int i = 0; i < roots.length; i++) {
				if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE) 
					return roots[i];
			}
		} catch (JavaModelException e) {
			HibernateCore.getDefault().log(e);
		}
		return null;	
	}
	public boolean isStatusUpdateDisabled() {
		return isStatusUpdateDisabled;
	}

	public void setStatusUpdateDisabled(boolean isStatusUpdateDisabled) {
		this.isStatusUpdateDisabled = isStatusUpdateDisabled;
	}

	// status line updates
	protected void updateStatus(IStatus status) {
		updateStatus(status, false);
	}

	protected void updateStatus(IStatus status, boolean force) {
		if (isStatusUpdateDisabled())
			return;

		// Only ERROR makes the page incomplete; a WARNING or INFO status still lets the user go
		// on.
		setPageComplete(!status.matches(IStatus.ERROR));
		// force writes the message even while the page is hidden.
		if (pageVisible || force) {
			StatusUtil.applyToStatusLine(this, status);
		}
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		this.pageVisible = visible;
	}

	protected IStatus superTypeNameChanged(String className) {
		StatusInfo status = new StatusInfo();
		try {
			// An empty name and the default text both return an OK status without any check.
			if (0 == className.length()) {
				return status;
			}

			if (DEFAULT_SUPERTYPE_TEXT.equals(className)) {
				return status;
			}
			
			IStatus val = JavaConventions.validateJavaTypeName(className);

			// An invalid name returns at once; a discouraged name keeps its warning and still goes
			// through the existence check, which can replace it with an error.
			if (val.getSeverity() == IStatus.ERROR) {
				status.setError(NewWizardMessages.NewTypeWizardPage_error_InvalidSuperClassName);
				return status;
			} else if (val.getSeverity() == IStatus.WARNING) {
				status.setWarning(Util
						.format(
								Messages.NewHibernateWizardPage_dialog_warning_type_name_discouraged,
								val.getMessage()));
			}

			// check that the superclass exists in the project
			IJavaProject project = getJavaProject();
			if (!FileResourceUtils.classExist(project, className)) {
				status.setError("Warning: Superclass does not exist."); //NON-NLS-1
			}

		} catch (Exception e) {
		}
		return status;
	}

	// for projects
	protected IStatus projectChanged(String projectName) {
		StatusInfo status = new StatusInfo();
		IProject project = null;
		try {

			// Blank or null names give an error and leave project null.
			if (Util.isNullOrEmpty(projectName)) {
				status.setError(Messages.NewHibernateWizardPage_dialog_error_no_project_selected);
			} else {
				project = Util.getProject(projectName);
			}

		} catch (Exception e) {
		}

		// The project is always overwritten, so an empty or failing name clears the
		// HibernateProject's project.
		getHibernateProject().setProject(project);

		return status;
	}

	/**
	 * Joins the non-empty segments into a full type name, turning all but
	 * the last segment into lower-case package parts.
	 * 
	 * @param list
	 *            a list of type strings
	 * @return the full type name
	 */
	protected String makeFullTypeName(List list) {
		// Example: ["com/Acme ", "model", "Person"] turns into "com.acme.", then "model.", then
		// "Person" unchanged, giving "com.acme.model.Person"; a blank last element leaves a
		// trailing dot, as in "pkg.".
		StringBuffer finalType = new StringBuffer();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			String seg = ((String) iter.next()).trim();
			if ( seg.length()==0 ) continue; 
			if (iter.hasNext()) {
				seg = seg.toLowerCase().replace('/', '.');
				if (!seg.endsWith("."))
					seg += ".";
			}
			finalType.append(seg);
		}
		return finalType.toString();
	}
	

	/*
	 * Closes the wizard's shell and disposes the wizard.
	 */
	protected void closeWizard() {
		// The shell is closed first, then the wizard is disposed.
		getWizard().getContainer().getShell().close();
		getWizard().dispose();
	}
}
