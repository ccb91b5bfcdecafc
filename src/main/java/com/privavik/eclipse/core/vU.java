package com.privavik.eclipse.core;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import com.privavik.eclipse.core.util.Util;

/**
 * The licence check. No licence exists for this build, so the answer is always "not licensed".
 */
public class vU {

  private vU() {
  }

  /**
   * Always false. With showMessage, first tells the user (on the display thread) that no licence
   * is installed.
   */
  public static boolean A__111164asdfae2342fa(boolean showMessage) {
    if (showMessage) {
      Display.getDefault().syncExec(new Runnable() {
        public void run() {
          MessageDialog.openInformation(Util.getActiveShell(), "Licence",
              "No licence is installed. Licensed features are not available.");
        }
      });
    }
    return false;
  }
}
