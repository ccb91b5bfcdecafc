/*
 * Builds the shop database tree, picks tables by walking schema, folder and table names, and runs
 * the JPA mapping action on two selections, recording the title of each dialog it opens while a
 * repeating timer closes them.
 */
package com.privavik.eclipse.hibernate.action;

import static com.privavik.eclipse.hibernate.wizards.ReverseEngineeringTest.child;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.wizards.ReverseEngineeringTest;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

/**
 * The reverse-engineering actions of the DB Browser take tables of one schema only, and the
 * licence check keeps them from opening the wizard.
 */
public class NewHibernateMappingActionTest {

  @Test
  public void onlyTablesOfOneSchemaAreTakenAndTheLicenceRefusesTheWizard() throws Exception {
    IDatabaseModelElement db = ReverseEngineeringTest.shopDatabase();
    TableNode customer = (TableNode) child(child(child(db, "PUBLIC"), "TABLE"), "CUSTOMER");
    TableNode orders = (TableNode) child(child(child(db, "PUBLIC"), "TABLE"), "ORDERS");
    TableNode system = (TableNode) child(child(child(db, "INFORMATION_SCHEMA"), "SYSTEM TABLE"), "SYSTEM_TABLES");
    final NewHibernateMappingAction action = new NewJPAMappingAction();

    // Both tables sit in PUBLIC, so the selection is taken whole and running shows only the
    // Licence dialog.
    action.selectionChanged(null, new StructuredSelection(new Object[] { customer, orders }));
    assertEquals(Arrays.asList(customer, orders), Arrays.asList(action._nodes));
    assertEquals(Arrays.asList("Licence"), dialogsShownBy(action));

    // A table from INFORMATION_SCHEMA mixed in leaves the earlier nodes in place, and running then
    // shows only the unable-to-create-mappings error.
    action.selectionChanged(null, new StructuredSelection(new Object[] { customer, system }));
    assertEquals(Arrays.asList(customer, orders), Arrays.asList(action._nodes));
    assertEquals(Arrays.asList(Messages.NewHibernateMappingAction_dialog_error_title_unable_create_mappings),
        dialogsShownBy(action));
  }

  /** Runs the action, closing each dialog it opens, and gives the dialogs' titles. */
  static List dialogsShownBy(NewHibernateMappingAction action) {
    final Display display = Display.getCurrent();
    final Shell workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    final List titles = new ArrayList();
    final boolean[] done = new boolean[1];
    // The timer fires on the UI thread while run blocks in a dialog's event loop; it closes each
    // visible shell other than the workbench window and re-arms itself every 100 ms until done is
    // set.
    display.timerExec(100, new Runnable() {
      public void run() {
        if (done[0])
          return;
        Shell[] shells = display.getShells();
        for (int i = 0; i < shells.length; i++)
          if (shells[i] != workbench && shells[i].isVisible()) {
            titles.add(shells[i].getText());
            shells[i].close();
          }
        display.timerExec(100, this);
      }
    });
    try {
      action.run(null);
    } finally {
      // Setting done in finally ends the timer chain even when run throws, so it stops closing
      // shells opened after this call.
      done[0] = true;
    }
    return titles;
  }
}
