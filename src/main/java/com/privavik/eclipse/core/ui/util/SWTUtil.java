package com.privavik.eclipse.core.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;

public class SWTUtil {

  /**
   * Width for a dialog button: at least the standard button width.
   */
  public static int getButtonWidthHint(Button button) {
    return org.eclipse.jdt.internal.ui.util.SWTUtil.getButtonWidthHint(button);
  }

  /**
   * Height the button needs for its text.
   */
  public static int getButtonHeightHint(Button button) {
    return button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y;
  }

  /**
   * Runs the runnable on the UI thread and waits for it.
   */
  public static void invokeOnDisplayThread(Runnable runnable) {
    if (Display.getCurrent() != null) {
      runnable.run();
    } else {
      Display.getDefault().syncExec(runnable);
    }
  }

  /**
   * Queues the runnable to run later on the UI thread.
   */
  public static void postOnDisplayQueue(Runnable runnable) {
    Display.getDefault().asyncExec(runnable);
  }
}
