package com.privavik.eclipse.hibernate.tests;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Works the modal dialogs that the code under test opens (and blocks in), so tests neither block
 * nor miss that a dialog came up. when(type, step) waits for the first visible dialog of that type
 * and runs step on it in the UI thread, the way a user would; a failure closes the dialog and is
 * rethrown by check(). closeWhileOpen() answers every dialog until stop(): a dialog of the title
 * given to fill() gets those texts in its fields and OK, any other is closed; it keeps
 * "title: labels" of each in shown.
 */
public class Dialogs implements Runnable {
  public interface Step {
    void run(Window dialog) throws Exception;
  }

  public final List shown = new ArrayList();
  private final Class type;
  private final Step step;
  private final long end = System.currentTimeMillis() + 60000;
  private String fillTitle;
  private String[] fillTexts;
  private boolean stopped;
  private boolean done;
  private Throwable failure;

  private Dialogs(Class type, Step step) {
    this.type = type;
    this.step = step;
    Display.getCurrent().timerExec(100, this);
  }

  public static Dialogs when(Class type, Step step) {
    return new Dialogs(type, step);
  }

  public static Dialogs closeWhileOpen() {
    return new Dialogs(Dialog.class, null);
  }

  public Dialogs fill(String title, String[] texts) {
    fillTitle = title;
    fillTexts = texts;
    return this;
  }

  public void run() {
    if (stopped)
      return;
    Shell[] shells = Display.getCurrent().getShells();
    for (int i = 0; i < shells.length; i++) {
      Object window = shells[i].getData();
      if (!shells[i].isVisible() || !type.isInstance(window))
        continue;
      if (step != null) {
        stopped = done = true;
        try {
          step.run((Window) window);
        } catch (Throwable t) {
          failure = t;
          if (!shells[i].isDisposed())
            shells[i].close();
        }
        return;
      }
      List fields = new ArrayList();
      StringBuffer labels = new StringBuffer();
      collect(shells[i], fields, labels);
      shown.add(shells[i].getText() + ":" + labels);
      if (shells[i].getText().equals(fillTitle)) {
        for (int f = 0; f < fillTexts.length; f++)
          if (fields.get(f) instanceof Combo)
            ((Combo) fields.get(f)).setText(fillTexts[f]);
          else
            ((Text) fields.get(f)).setText(fillTexts[f]);
        fillTitle = null;
        ((Button) shells[i].getDefaultButton()).notifyListeners(SWT.Selection, null);
      } else
        ((Dialog) window).close();
    }
    if (System.currentTimeMillis() < end)
      Display.getCurrent().timerExec(100, this);
  }

  public void stop() {
    stopped = true;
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

  /** Runs the event loop for the given time, so queued refreshes and dialogs are handled. */
  public static void spin(long millis) throws InterruptedException {
    Display display = Display.getCurrent();
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end)
      if (!display.readAndDispatch())
        Thread.sleep(10);
  }

  private static void collect(Control control, List fields, StringBuffer labels) {
    if (control instanceof Combo || control instanceof Text)
      fields.add(control);
    if (control instanceof Label && ((Label) control).getText().length() > 0)
      labels.append(' ').append(((Label) control).getText());
    if (control instanceof Composite) {
      Control[] children = ((Composite) control).getChildren();
      for (int i = 0; i < children.length; i++)
        collect(children[i], fields, labels);
    }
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
