/*
 * Opens the new mapping wizard in EJB3 mode for the selected tables. It reuses the parent action's
 * selection checks and passes the table nodes the parent stored.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.wizards.NewHibernateMappingWizard;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchWindow;

public class NewEJB3MappingAction extends NewHibernateMappingAction
{
	public NewEJB3MappingAction()
	{
	}

    public void basicRun()
    {
        IWorkbenchWindow window = Util.getActiveWorkbenchWindow();

        // 1 selects EJB3 mapping
        INewWizard wizard = new NewHibernateMappingWizard(_nodes, 1);
        // The workbench is passed with a null selection, because the tables come from the
        // constructor.
        wizard.init(window.getWorkbench(), null);

        Shell shell = window.getShell();
        WizardDialog dlg = new WizardDialog(shell, wizard);
        dlg.create();
        dlg.open();
    }
}
