package com.privavik.eclipse.core.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class UIUtil {

  private UIUtil() {
  }

  /**
   * The active part of the active page, or null; may be called from any thread.
   */
  public static IWorkbenchPart getActivePart() {
    final IWorkbenchPage page = Util.getActivePage();
    if (page == null)
      return null;
    final IWorkbenchPart[] result = new IWorkbenchPart[1];
    Display.getDefault().syncExec(new Runnable() {
      public void run() {
        result[0] = page.getActivePart();
      }
    });
    return result[0];
  }
}
