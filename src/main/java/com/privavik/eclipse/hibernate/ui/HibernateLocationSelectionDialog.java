/*
 * Runs a tree dialog over the Java model for picking a location, showing only projects with the
 * Hibernate nature, source roots, packages, folders and, if asked, files. When file selection is
 * off, OK turns the chosen element into its resource and, if that folder is not on the project
 * classpath, may ask the user to confirm through a warning tied to the "classpathwarning"
 * preference. The constructor that takes a caller's filter always acts as a file selector and
 * skips that check.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.core.portability.wizard.TypedViewerFilter;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaElementSorter;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * Select a Hibernate folder location.
 * 
 */
public class HibernateLocationSelectionDialog extends ElementTreeSelectionDialog {
    /**
     * When true, okPressed accepts the selection without the classpath check.
     */
    private boolean fileSelector;
	
	public HibernateLocationSelectionDialog(Shell parent, boolean filesAllowed) {
		this(parent, new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT),
			 new StandardJavaElementContentProvider(), filesAllowed);
	}
	
	public HibernateLocationSelectionDialog(Shell parent, ILabelProvider labelProvider, ITreeContentProvider contentProvider, boolean filesAllowed) {
		super(parent, labelProvider, contentProvider);
		try {
			this.fileSelector = filesAllowed;
			setSorter(new JavaElementSorter());
			if (filesAllowed) {
				addFilter(new HibernateTypedViewerFilter(filesAllowed));
			} else {
				addFilter(new HibernateTypedViewerFilter());
			}
		} catch (ClassNotFoundException e) {
			// The ClassNotFoundException is thrown again as it is, even though this constructor
			// declares no checked exception.
			throw rethrow(e);
		}
	}

	public HibernateLocationSelectionDialog(Shell parent, ILabelProvider labelProvider, ITreeContentProvider contentProvider, TypedViewerFilter filter) {
		super(parent, labelProvider, contentProvider);
		if(filter != null)
		{
			addFilter(filter);
		}
		fileSelector = true;
	}

	protected void okPressed() {
		if(fileSelector)
        {
			super.okPressed();
            return;
        }
        // computeResult fills the result from the current tree selection; it must run before
        // getFirstResult is read.
        computeResult();
        Object result = getFirstResult();
        if(result instanceof IJavaElement)
            result = ((IJavaElement)result).getResource();
        if(confirmDeployableFolder((IContainer)result))
            super.okPressed();
	}

	public static class HibernateTypedViewerFilter extends TypedViewerFilter {

		public HibernateTypedViewerFilter(Class[] types) {
			super(types);
		}
		
		public HibernateTypedViewerFilter() throws ClassNotFoundException {
			super(createFilterTypes(false));			
		}
		
		public HibernateTypedViewerFilter(boolean filesAllowed) throws ClassNotFoundException {
			super(createFilterTypes(true));
		}
		
        public boolean select(Viewer viewer, Object parentElement, Object element)
        {
            try
            {
                // A project is shown only if it has the Hibernate nature.
                if(element instanceof IJavaProject)
                    return HibernateCore.hasHibernateNature(((IJavaProject)element).getProject());
                if(element instanceof IPackageFragmentRoot)
                {
                    IPackageFragmentRoot root = (IPackageFragmentRoot)element;
                    try
                    {
                        // Only source roots are shown; binary roots, and roots whose kind
                        // cannot be read, are hidden.
                        if(root.getKind() == IPackageFragmentRoot.K_SOURCE)
                            return true;
                        else
                            return false;
                    }
                    catch(JavaModelException e)
                    {
                        return false;
                    }
                }
            }
            catch(Exception exception) { }
            // An exception in the checks above ends up here, and so does any element that is
            // neither a project nor a root; both go through the type list.
            return super.select(viewer, parentElement, element);
        }
	}

	static Class[] createFilterTypes(boolean filesAllowed)
    {
        // Example: with filesAllowed true the array holds 5 types with IFile last, and with false
        // it holds 4.
        Class types[] = new Class[filesAllowed ? 5 : 4];
        types[0] = IPackageFragmentRoot.class;
        types[1] = IPackageFragment.class;
        types[2] = IJavaProject.class;
        types[3] = IFolder.class;
        if(filesAllowed)
        {
            types[4] = IFile.class;
        }
        return types;
    }
	
	public static boolean confirmDeployableFolder(IContainer folder)
	{
	    // A folder already on its project's classpath is accepted with no prompt.
	    if(!JavaMetaUtils.isOnClasspath(folder.getProject(), folder.getFullPath()))
	    {
	        IPreferenceStore preferenceStore = HibernateCore.getDefault().getPreferenceStore();
	        // A false preference means the warning has been turned off, so the folder is accepted.
	        if(!preferenceStore.getBoolean("classpathwarning"))
	            return true;
	        else
	        {
	        	MessageDialogWithToggle dlg = MessageDialogWithToggle.openOkCancelConfirm(null, 
	            		Messages.HibernateLocationSelectionDialog_dialog_warning_title,
	            		Messages.HibernateLocationSelectionDialog_dialog_warning_message_location_not_on_cp,
	            		Messages.HibernateLocationSelectionDialog_dialog_warning_question_do_not_show_again,
	            		false, HibernateCore.getDefault().getPreferenceStore(), "classpathwarning");
	            
	            if(dlg.getReturnCode() == IDialogConstants.OK_ID) {
	            	// On OK the preference is stored as the inverse of the toggle, so ticking "do
	            	// not show again" writes false and stops later warnings; Cancel leaves it as
	            	// it was and returns false.
	            	preferenceStore.setValue("classpathwarning", !dlg.getToggleState());
	            }
	            if(dlg.getReturnCode() == IDialogConstants.OK_ID) {
	                return true;
	            } else {
	                return false;
	            }
	        }
	    } else
	    {
	        return true;
	    }
	}

	// Rethrows a checked exception without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The generic cast is erased, so the original throwable is thrown with no check at run
		// time; callers write "throw rethrow(e)" so the compiler sees that path end, although the
		// method never returns.
		throw (T) thrown;
	}
}
