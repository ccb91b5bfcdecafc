/*
 * Opens a non-blocking, resizable window whose only content is a scrollable, read-only text,
 * titled with the given title; its Close button, and any other button id, closes it.
 */
package com.privavik.eclipse.core.ui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A resizable, modeless window showing a read-only text, with a Close button.
 */
public class SimpleTextViewerDialog extends Dialog {

  private final String content;
  private final String title;

  public SimpleTextViewerDialog(Shell parent, String content, String title) {
    super(parent);
    this.content = content;
    this.title = title;
    // Set in the constructor because JFace reads the shell style when it creates the shell on
    // open.
    setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MODELESS);
  }

  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(title);
  }

  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    Text text = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    text.setText(content);
    GridData gd = new GridData(GridData.FILL_BOTH);
    // Initial size of about 90 characters by 30 lines in the dialog font; FILL_BOTH lets the text
    // grow when the window is resized.
    gd.widthHint = convertWidthInCharsToPixels(90);
    gd.heightHint = convertHeightInCharsToPixels(30);
    text.setLayoutData(gd);
    return area;
  }

  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
  }

  protected void buttonPressed(int buttonId) {
    close();
  }
}
