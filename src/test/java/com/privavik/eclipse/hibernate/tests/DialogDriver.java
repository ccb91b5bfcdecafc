package com.privavik.eclipse.hibernate.tests;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Text;

/**
 * Works a modal dialog that the code under test opens (and blocks in) the way a user would:
 * when(type, step) waits for the first visible dialog of that type and runs step on it in the
 * UI thread; a failure closes the dialog and is rethrown by check().
 */
public class DialogDriver {
  public interface Step {
    void run(Window dialog) throws Exception;
  }

  private Throwable failure;
  private boolean done;

  public static DialogDriver when(final Class type, final Step step) {
    final DialogDriver driver = new DialogDriver();
    final Display display = Display.getCurrent();
    final long end = System.currentTimeMillis() + 60000;
    display.timerExec(100, new Runnable() {
      public void run() {
        Shell[] shells = display.getShells();
        for (int i = 0; i < shells.length; i++) {
          if (type.isInstance(shells[i].getData()) && shells[i].isVisible()) {
            driver.done = true;
            try {
              step.run((Window) shells[i].getData());
            } catch (Throwable t) {
              driver.failure = t;
              if (!shells[i].isDisposed())
                shells[i].close();
            }
            return;
          }
        }
        if (System.currentTimeMillis() < end)
          display.timerExec(100, this);
      }
    });
    return driver;
  }

  /** Rethrows what went wrong in the step; fails when the dialog never came. */
  public void check() throws Exception {
    if (failure instanceof Exception)
      throw (Exception) failure;
    if (failure != null)
      throw (Error) failure;
    if (!done)
      throw new AssertionError("the dialog did not open");
  }

  /** The button, label or other control under root showing that text. */
  public static Control find(Composite root, Class type, String text) {
    Control[] children = root.getChildren();
    for (int i = 0; i < children.length; i++) {
      Control c = children[i];
      if (type.isInstance(c) && (text == null || text.equals(textOf(c))))
        return c;
      if (c instanceof Composite) {
        Control found = find((Composite) c, type, text);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /** The entry control right after the label of that text. */
  public static Control field(Composite root, String label) {
    Control l = find(root, Label.class, label);
    Control[] siblings = l.getParent().getChildren();
    for (int i = 0; i < siblings.length - 1; i++)
      if (siblings[i] == l)
        return siblings[i + 1];
    return null;
  }

  /** Types into a text, or picks the item of a combo. */
  public static void enter(Composite root, String label, String value) {
    Control c = field(root, label);
    if (c instanceof Text) {
      ((Text) c).setText(value);
    } else if (c instanceof Combo) {
      ((Combo) c).setText(value);
      c.notifyListeners(SWT.Selection, new Event());
    } else {
      ((CCombo) c).setText(value);
      c.notifyListeners(SWT.Modify, new Event());
    }
  }

  /** Clicks the button: a check box toggles, a radio button becomes the chosen one. */
  public static void click(Composite root, String text) {
    Button b = (Button) find(root, Button.class, text);
    if (!b.isEnabled())
      throw new AssertionError(text + " is disabled");
    if ((b.getStyle() & SWT.RADIO) != 0) {
      Control[] siblings = b.getParent().getChildren();
      for (int i = 0; i < siblings.length; i++)
        if (siblings[i] instanceof Button && siblings[i] != b && ((Button) siblings[i]).getSelection()) {
          ((Button) siblings[i]).setSelection(false);
          siblings[i].notifyListeners(SWT.Selection, new Event());
        }
      b.setSelection(true);
    } else if ((b.getStyle() & SWT.CHECK) != 0) {
      b.setSelection(!b.getSelection());
    }
    b.notifyListeners(SWT.Selection, new Event());
  }

  /** Ticks the item of that text in the check box table under root. */
  public static void check(Composite root, String item) {
    Table table = (Table) find(root, Table.class, null);
    TableItem[] items = table.getItems();
    for (int i = 0; i < items.length; i++) {
      if (items[i].getText().equals(item)) {
        items[i].setChecked(true);
        Event e = new Event();
        e.item = items[i];
        e.detail = SWT.CHECK;
        table.notifyListeners(SWT.Selection, e);
        return;
      }
    }
    throw new AssertionError("no " + item + " in " + java.util.Arrays.asList(items));
  }

  /** Opens the tree under root down the path of item labels, and selects the last. */
  public static void select(Composite root, String[] path) {
    Tree tree = (Tree) find(root, Tree.class, null);
    TreeItem[] items = tree.getItems();
    for (int level = 0; level < path.length; level++) {
      TreeItem item = null;
      for (int i = 0; i < items.length; i++)
        if (items[i].getText().equals(path[level]))
          item = items[i];
      if (item == null)
        throw new AssertionError("no " + path[level] + " in " + java.util.Arrays.asList(items));
      Event e = new Event();
      e.item = item;
      if (level < path.length - 1) {
        tree.notifyListeners(SWT.Expand, e);
        item.setExpanded(true);
        items = item.getItems();
      } else {
        tree.setSelection(item);
        tree.notifyListeners(SWT.Selection, e);
      }
    }
  }

  private static String textOf(Control c) {
    if (c instanceof Button)
      return ((Button) c).getText();
    if (c instanceof Label)
      return ((Label) c).getText();
    return null;
  }
}
