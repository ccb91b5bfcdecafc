/*
 * Creates mapping files for database tables chosen in the schema browser. selectionChanged accepts
 * a selection only when every table node belongs to the same schema or catalog, and then keeps
 * those nodes. run checks the license, asks to save dirty editors, and continues through the
 * inherited run, while basicRun opens the mapping wizard for the stored nodes. Subclasses replace
 * basicRun to choose another wizard mode.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.core.ui.action.LicenseValidatingAction;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.wizards.NewHibernateMappingWizard;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import java.util.List;

import org.eclipse.jdt.internal.ui.refactoring.RefactoringSaveHelper;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchWindow;

public class NewHibernateMappingAction extends LicenseValidatingAction
        implements IActionDelegate {

    /**
     * Tables of the last accepted selection, shared with the basicRun methods of subclasses.
     */
    protected TableNode[] _nodes;

    /**
     * Stays false until a non-empty selection has been checked.
     */
    private boolean allowMapping;

    public NewHibernateMappingAction() {
    }

    public void basicRun() {
        IWorkbenchWindow window = Util.getActiveWorkbenchWindow();

        INewWizard wizard = new NewHibernateMappingWizard(_nodes);
        wizard.init(window.getWorkbench(), null);

        Shell shell = window.getShell();
        WizardDialog dlg = new WizardDialog(shell, wizard);
        dlg.create();
        dlg.open();
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        if (allowMapping) {

            preRunValidate();

            // Save dirty editors first; stop if the user cancels.
            if (!new RefactoringSaveHelper(RefactoringSaveHelper.SAVE_ALL).saveEditors(Util.getActiveShell()))
                return;
            
            run();
            
        } else {
            MessageDialog
                    .openError(
                            null,
                            Messages.NewHibernateMappingAction_dialog_error_title_unable_create_mappings, 
                              Messages.NewHibernateMappingAction_dialog_error_message_select_single_schema);
        }
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            List nodes = ((IStructuredSelection) selection).toList();
            // An empty selection changes nothing, so the previous decision and the stored tables
            // remain.
            if (nodes.size() == 0)
                return;
            IDatabaseModelElement schema = ((TableNode) nodes.get(0)).getSchemaOrCatalog();
            allowMapping = true;
            for (TableNode node : (Iterable<TableNode>) nodes) 
            {
                // Schemas are compared by reference, and a single table from another schema
                // disables mapping for the whole selection.
                if (node.getSchemaOrCatalog() != schema)
                    allowMapping = false;
            }

            // Tables are stored only when the selection is accepted; otherwise run shows the error
            // dialog and the stored tables go unused.
            if (allowMapping) {
                _nodes = (TableNode[]) nodes.toArray(new TableNode[nodes
                        .size()]);
            }
        }
    }
}
