/*
 * Opens an empty Criteria editor on a temporary file in the plug-in's state area, bound to the
 * project chosen through the inherited selection handling.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HQLTempFileEditorInput;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;

public class OpenCriteriaEditorActionDelegate extends OpenHQLEditorActionDelegate
{
    public OpenCriteriaEditorActionDelegate()
    {
    }

    public void run(IAction action)
    {
        // Without a selected project, nothing is opened.
        if (project != null)
        {
            // The name uses the hash of a new object, so 4711 gives "_4711.crit" under the state
            // location, and separate calls usually get distinct files.
            IPath filename = HibernateCore.getDefault().getStateLocation()
                    .append("/_" + new Object().hashCode() + ".crit"); //$NON-NLS-1$ //$NON-NLS-2$
            IFileStore storage = EFS.getLocalFileSystem().getStore(filename);
            // The editor id selects the Criteria editor, and the input carries the tab name and
            // the project.
            EditorUtil.openEditor(
                            new HQLTempFileEditorInput(storage, Messages.OpenCriteriaEditorActionDelegate_editor_tab_name,
                                                       project.getProject()),
                                                       "com.privavik.eclipse.hibernate.editors.mecriteriaeditor");
        }
    }

}
