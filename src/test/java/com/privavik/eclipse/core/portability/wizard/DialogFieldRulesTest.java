/*
 * Builds dialog fields in a fresh three-column shell per test and drives them both through their
 * SWT controls and through their own setters, recording callbacks in a shared list. A small page
 * subclass exposes updateStatus so the test can watch completeness and messages change as statuses
 * arrive.
 */
package com.privavik.eclipse.core.portability.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;

/**
 * The rules the wizard and preference pages rest on: statuses combine to the most severe and an
 * error blocks the page; fields attached to a check box follow it, and a list's remove button its
 * selection; the listener hears each real change once and not the silent ones.
 */
public class DialogFieldRulesTest {
  private Shell shell;
  /**
   * Collects every field the listener or list adapter reports, in call order; the tests compare it
   * whole, so an extra or missing event fails.
   */
  private final List told = new ArrayList();
  private final IDialogFieldListener listener = new IDialogFieldListener() {
    public void dialogFieldChanged(DialogField field) {
      told.add(field);
    }
  };

  @Before
  public void setUp() {
    shell = new Shell(Display.getCurrent());
    // Three columns match the column count every doFillIntoGrid call is given.
    shell.setLayout(new GridLayout(3, false));
  }

  @After
  public void tearDown() {
    shell.dispose();
  }

  @Test
  public void statusesCombineAndErrorBlocksPage() {
    IStatus warning = new StatusInfo(IStatus.WARNING, "default package");
    IStatus error = new StatusInfo(IStatus.ERROR, "name is empty");
    IStatus otherError = new StatusInfo(IStatus.ERROR, "other");
    // mostSevere returns one of its arguments itself; with equal severities, as error and
    // otherError, it gives the second.
    assertSame(error, Util.mostSevere(error, warning));
    assertSame(error, Util.mostSevere(warning, error));
    assertSame(otherError, Util.mostSevere(error, otherError));
    assertEquals(IStatus.ERROR, error.getCode());
    assertTrue(new StatusInfo().isOK());

    Page page = new Page();
    page.updateStatus(error);
    assertFalse(page.isPageComplete());
    assertEquals("name is empty", page.getErrorMessage());
    // A warning after an error clears the error message and completes the page, showing the
    // warning text as a WARNING-type message instead.
    page.updateStatus(warning);
    assertTrue(page.isPageComplete());
    assertNull(page.getErrorMessage());
    assertEquals("default package", page.getMessage());
    assertEquals(IMessageProvider.WARNING, page.getMessageType());
    page.updateStatus(new StatusInfo());
    assertNull(page.getMessage());
  }

  @Test
  public void enablementFollowsCheckBoxAndListSelection() {
    SelectionButtonDialogField check = new SelectionButtonDialogField(SWT.CHECK);
    check.doFillIntoGrid(shell, 3);
    StringButtonDialogField folder = new StringButtonDialogField(null);
    folder.doFillIntoGrid(shell, 3);
    check.attachDialogField(folder);
    Text text = folder.getTextControl(null);
    Button browse = folder.getChangeControl(null);
    // The check box starts unselected, so attaching the folder field disables its text, its browse
    // button and the field itself.
    assertFalse(text.getEnabled() || browse.getEnabled() || folder.isEnabled());

    Button box = check.getSelectionButton(null);
    box.setSelection(true);
    // setSelection on the SWT button sends no event, so the selection event is fired by hand as a
    // click would.
    box.notifyListeners(SWT.Selection, null);
    assertTrue(text.getEnabled() && browse.getEnabled());
    // Disabling the check box disables it and its attached text even though the box is still
    // selected.
    check.setEnabled(false);
    assertFalse(text.getEnabled() || box.getEnabled());
    check.setEnabled(true);
    check.setSelection(false);
    assertFalse(text.getEnabled());

    ListDialogField jars = new ListDialogField(new IListAdapter() {
      public void customButtonPressed(ListDialogField field, int index) {
      }

      public void selectionChanged(ListDialogField field) {
        told.add(field);
      }

      public void doubleClicked(ListDialogField field) {
      }
    }, new String[] { "Add", "Remove" }, new LabelProvider());
    // Index 1 is the Remove button, which stays disabled until an element is selected, while Add
    // at index 0 is enabled from the start.
    jars.setRemoveButtonIndex(1);
    jars.doFillIntoGrid(shell, 3);
    jars.addElements(Arrays.asList(new String[] { "a.jar", "b.jar" }));
    Control[] buttons = jars.getButtonBox(null).getChildren();
    assertTrue(buttons[0].getEnabled());
    assertFalse(buttons[1].getEnabled());
    jars.selectElements(new StructuredSelection("a.jar"));
    assertTrue(buttons[1].getEnabled());
    // Only the adapter's selectionChanged has reported, exactly once, across adding two jars and
    // selecting one.
    assertEquals(Arrays.asList(new Object[] { jars }), told);
  }

  @Test
  public void listenerHearsRealChangesOnly() {
    StringDialogField name = new StringDialogField();
    name.setDialogFieldListener(listener);
    name.doFillIntoGrid(shell, 3);
    name.getTextControl(null).setText("Customer");
    assertEquals("Customer", name.getText());
    // The setter without update changes the control's text but reaches no listener; setText on the
    // next line notifies.
    name.setTextWithoutUpdate("Order");
    assertEquals("Order", name.getTextControl(null).getText());
    name.setText("Line");

    SelectionButtonDialogField check = new SelectionButtonDialogField(SWT.CHECK);
    check.setDialogFieldListener(listener);
    check.setSelection(true);
    // Setting the same selection twice notifies once, as the second call is no change.
    check.setSelection(true);

    ComboDialogField combo = new ComboDialogField(SWT.READ_ONLY);
    combo.setDialogFieldListener(listener);
    combo.setItems(new String[] { "2.1", "3.0" });
    combo.doFillIntoGrid(shell, 3);
    // The silent setter still moves the read-only combo's selection, here to index 1 for 3.0.
    combo.setTextWithoutUpdate("3.0");
    assertEquals(1, combo.getSelectionIndex());
    combo.selectItem(0);
    combo.selectItem(0);
    assertEquals("2.1", combo.getText());

    // Traced: the typed Customer and setText Line notify for name, the first true for check and
    // the first selectItem for combo, giving four entries.
    assertEquals(Arrays.asList(new DialogField[] { name, name, check, combo }), told);
  }

  /**
   * Makes updateStatus public and gives empty bodies to the page's hooks, so the page can be built
   * without controls.
   */
  private static class Page extends NewCoreWizardPage {
    Page() {
      super("rules");
    }

    public void updateStatus(IStatus status) {
      super.updateStatus(status);
    }

    public void createControl(Composite parent) {
    }

    protected void dialogFieldChanged(DialogField field) {
    }

    protected void dialogFieldControlPressed(DialogField field) {
    }

    protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
    }

    protected void dialogFieldListSelectionChanged(DialogField field) {
    }

    protected void dialogFieldDoubleClicked(DialogField field) {
    }
  }
}
