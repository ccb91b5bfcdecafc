/*
 * Calls the check with false, then with true, and finally runs the capabilities action delegate on
 * a project selection, arming dialog handlers from the Dialogs helper before each call that may
 * open a window and checking them afterwards.
 */
package com.privavik.eclipse.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

import com.privavik.eclipse.hibernate.action.AddHibernateCapabilitiesActionDelegate;
import com.privavik.eclipse.hibernate.tests.Dialogs;
import com.privavik.eclipse.hibernate.tests.Fixtures;

/**
 * The licence check: no licence is installed, so it always refuses, telling the user only when
 * asked to; the capabilities action asks, and goes on as its run method does.
 */
public class LicenceRulesTest {

  @Test
  public void checkRefusesAndTellsOnlyWhenAsked() throws Exception {
    // The shell count taken before the call is compared after it, so any window left open by the
    // call with false fails the test.
    int shells = Display.getCurrent().getShells().length;
    assertFalse(vU.A__111164asdfae2342fa(false));
    assertEquals(shells, Display.getCurrent().getShells().length);

    final String[] told = new String[1];
    // The handler is armed before the call that opens the dialog; it records the title and closes
    // the shell so the call can return.
    Dialogs notice = Dialogs.when(MessageDialog.class, new Dialogs.Step() {
      public void run(Window dialog) {
        told[0] = dialog.getShell().getText();
        dialog.close();
      }
    });
    assertFalse(vU.A__111164asdfae2342fa(true));
    notice.check();
    assertEquals("Licence", told[0]);

    AddHibernateCapabilitiesActionDelegate action = new AddHibernateCapabilitiesActionDelegate();
    action.selectionChanged(new Action() {}, new StructuredSelection(Fixtures.javaProject("unlicensed").getProject()));
    notice = Dialogs.when(MessageDialog.class, new Dialogs.Step() {
      public void run(Window dialog) {
        dialog.close();
      }
    });
    Dialogs wizard = Dialogs.when(WizardDialog.class, new Dialogs.Step() {
      public void run(Window dialog) {
        dialog.close();
      }
    });
    action.run(null);
    notice.check();
    wizard.check();
  }
}
