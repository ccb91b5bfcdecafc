package com.privavik.eclipse.hibernate.tests;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Answers the modal dialogs the code opens on a test's path (the licence notice, wizards, input
 * dialogs), so tests neither block nor miss that a dialog came up: a dialog of the title given to
 * fill() gets those texts in its fields and OK, any other is closed. Keeps "title: labels" of each.
 */
public class Dialogs implements Runnable {
  public final List shown = new ArrayList();
  private String fillTitle;
  private String[] fillTexts;
  private boolean stopped;

  public static Dialogs closeWhileOpen() {
    Dialogs dialogs = new Dialogs();
    Display.getCurrent().timerExec(100, dialogs);
    return dialogs;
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
      if (shells[i].isVisible() && window instanceof Dialog) {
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
          ((Button) ((Dialog) window).getShell().getDefaultButton()).notifyListeners(SWT.Selection, null);
        } else
          ((Dialog) window).close();
      }
    }
    Display.getCurrent().timerExec(100, this);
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

  public void stop() {
    stopped = true;
  }

  /** Runs the event loop for the given time, so queued refreshes and dialogs are handled. */
  public static void spin(long millis) throws InterruptedException {
    Display display = Display.getCurrent();
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end)
      if (!display.readAndDispatch())
        Thread.sleep(10);
  }
}
