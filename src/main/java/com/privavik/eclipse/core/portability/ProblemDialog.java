package com.privavik.eclipse.core.portability;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

public class ProblemDialog {

  /**
   * Shows the message and the status (with its children as details) in an error dialog.
   */
  public static int openError(Shell parent, String title, String message, IStatus status) {
    return ErrorDialog.openError(parent, title, message, status);
  }
}
