/*
 * Enables POJO generation when the selection holds mapping files from a single project, and opens
 * the generation wizard for that project's Hibernate project. selectionChanged stores the selected
 * elements, and run later passes them to the wizard.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.wizards.GeneratePOJOWizard;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IActionDelegate;

public class GeneratePOJOActionDelegate implements IActionDelegate
{
    /**
     * Selected elements, each treated as an IFile; null after a non-structured selection.
     */
    private List mappingFiles;

    public GeneratePOJOActionDelegate()
    {
    }

    public void run(IAction action)
    {
        GeneratePOJOWizard generatePOJOWizard = new GeneratePOJOWizard(getHibernateProject(), mappingFiles);
        WizardDialog dialog = new WizardDialog(null, generatePOJOWizard);
        dialog.open();
    }

    private HibernateProject getHibernateProject()
    {
        // With no files there is no project to look up, so the wizard receives null.
        if (mappingFiles == null || mappingFiles.size() == 0)
        {
            return null;
        }
        return HibernateCore.getHibernateProject(((IFile)mappingFiles.get(0)).getProject());
    }
    
    public void selectionChanged(IAction action, ISelection selection)
    {
        boolean enabled = false;
        if (selection instanceof StructuredSelection)
        {
            mappingFiles = ((StructuredSelection)selection).toList();
            if (mappingFiles.size() > 0)
            {
                IProject project = ((IFile)mappingFiles.get(0)).getProject();
                int i;
                // The loop advances while each later file belongs to the first file's project. For
                // example, with three files where the second is in another project, it stops at 1,
                // so i differs from 3 and the action stays disabled.
                for (i = 1; i < mappingFiles.size() && project.equals(((IFile)mappingFiles.get(i)).getProject()); ++i)
                {
                }
                if (i == mappingFiles.size())
                {
                    enabled = true;
                }
            }
        }
        else
        {
            mappingFiles = null;
        }
        action.setEnabled(enabled);
    }
}
