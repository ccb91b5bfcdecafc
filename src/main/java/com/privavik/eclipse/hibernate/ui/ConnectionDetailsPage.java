/*
 * Base for form details pages that edit one Hibernate configuration. setFormInput stores the
 * configuration, and both refresh and selectionChanged redraw through the subclass's update. The
 * stale flag is only set and reported here, and the owning part drives it.
 * selectImplementationClass offers a class chooser limited to the type hierarchy of a named class
 * in the page's project.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Base for the connection details pages; subclasses draw the configuration in update().
 */
public abstract class ConnectionDetailsPage  implements IDetailsPage {
	
	protected HibernateConfigFormPage _page;
    protected IHibernateConfiguration _config;
    protected boolean _controlCreated;
    /**
     * isStale reports this flag, and ConnectionDetailsPart sets it on both pages before switching
     * between them.
     */
    protected boolean _stale;

    public ConnectionDetailsPage(HibernateConfigFormPage page) {
    	_page = page;
    }

    public void initialize(IManagedForm form) {
    }

	public void dispose() {
	}

	public boolean isDirty() {
		return true;  // lets commit reach the entries, which commit only their pending text
	}

	public boolean isStale() {
		return _stale;
	}

	public void markStale(boolean status) {
		_stale = status;
	}

	public void commit(boolean onSave) {
	}

	public void cancelEdit() {
	}

	public boolean setFormInput(Object input) {
		// The input must be an IHibernateConfiguration or the cast throws; any input that passes
		// the cast is accepted.
		_config = (IHibernateConfiguration) input;
		return true;
	}

	public void setFocus() {
	}

	public void refresh() {
		update();
	}
	
	protected abstract void update();

	public void selectionChanged(IFormPart part, ISelection selection) {
		update();
	}

	private IJavaProject getJavaProject() {
		// Resolves the Java project behind the editor page's project, which is where className is
		// looked up.
		return Util.getJavaProject(_page.getProject());
	}
	
	/**
	 * Lets the user pick a class from the type hierarchy of className in this project; returns
	 * null when className is not found, on cancel, on an empty result, or after a JavaModelException.
	 */
	protected IType selectImplementationClass(Composite parent, String className, String title, String message) {
		try {
			IType type = getJavaProject().findType(className);
			if (type == null)
				return null;
			// The scope covers the found type together with its supertypes and subtypes.
			IJavaSearchScope scope = 
				SearchEngine.createHierarchyScope(type);
			// The dialog lists classes only, allows a single selection and starts with the filter
			// "*".
			SelectionDialog dialog = JavaUI.createTypeDialog(
				parent.getShell(),
				new ProgressMonitorDialog(parent.getShell()),
				scope,
				IJavaElementSearchConstants.CONSIDER_CLASSES,
				false,
				"*"); //$NON-NLS-1$
		
			dialog.setTitle(title);
			dialog.setMessage(message);
			if (dialog.open() == IDialogConstants.CANCEL_ID)
				return null;
			Object[] result= dialog.getResult();
			if (result == null || result.length == 0)
	      		return null;
			// Because only one selection is allowed, the first element is the chosen class.
			return (IType)result[0];  
		} catch (JavaModelException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
