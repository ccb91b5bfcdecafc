package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.DialogPage;

public class StatusUtil {

  /**
   * Shows the status on the page: an error as its error message, anything else as its message
   * with the matching icon.
   */
  public static void applyToStatusLine(DialogPage page, IStatus status) {
    org.eclipse.jdt.internal.ui.dialogs.StatusUtil.applyToStatusLine(page, status);
  }
}
