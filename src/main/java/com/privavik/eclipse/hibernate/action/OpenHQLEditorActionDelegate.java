/*
 * Opens an HQL query editor for the Java project picked in a workbench selection. selectionChanged
 * records the first selected element when it is a JavaProject, and run later uses that recorded
 * project. run creates an editor input over a new file path in the plugin's state location and
 * hands it to the editor utility with the HQL editor id.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.core.ui.action.LicenseValidatingActionDelegate;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HQLTempFileEditorInput;
import com.privavik.eclipse.hibernate.editors.MEHQLEditor;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Open HQL query editor
 */
public class OpenHQLEditorActionDelegate extends LicenseValidatingActionDelegate implements
        IObjectActionDelegate {

    /**
     * Selected project
     */
    protected JavaProject project;

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
     *      org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Reset first, so a later selection that is not a Java project clears the old one and run
        // does nothing.
        project = null;

        if (selection instanceof IStructuredSelection) {
            Object o = ((IStructuredSelection) selection).getFirstElement();
            // Only the first element of a structured selection is checked, so with several items
            // selected the first one decides.
            if (o instanceof JavaProject) {
                project = (JavaProject) o;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        if (project != null) {
            // The file name comes from the hash code of a fresh object; for example, a hash of
            // 12345 gives "_12345.hql" under the HibernateCore state directory.
            IPath path = HibernateCore.getDefault().getStateLocation().append(
                    "/_" + new Object().hashCode() + ".hql");

            IFileStore file = EFS.getLocalFileSystem().getStore(path);

            // The input carries the file store, the localized tab name and the underlying
            // IProject, so the editor can work in that project's context.
            EditorUtil.openEditor(
                    new HQLTempFileEditorInput(file, Messages.OpenHQLEditorActionDelegate_editor_tab_name, project
                            .getProject()), MEHQLEditor.ID);
        }
    }

}
