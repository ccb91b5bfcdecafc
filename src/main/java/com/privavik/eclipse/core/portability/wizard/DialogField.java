package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Base of the dialog fields: a label laid out in a grid, a listener told of each change, and an
 * enabled state that subclasses apply to their own controls. The value is kept in the field, so
 * it can be set before the controls exist.
 */
public class DialogField {

  private Label label;
  protected String labelText = "";
  private IDialogFieldListener listener;
  private boolean enabled = true;

  public void setDialogFieldListener(IDialogFieldListener listener) {
    this.listener = listener;
  }

  /**
   * Tells the listener that the field changed.
   */
  public void dialogFieldChanged() {
    if (listener != null) {
      listener.dialogFieldChanged(this);
    }
  }

  public void setLabelText(String text) {
    labelText = text;
    if (isOkToUse(label)) {
      label.setText(text);
    }
  }

  /**
   * Returns the label, creating it in the parent on the first call.
   */
  public Label getLabelControl(Composite parent) {
    if (label == null) {
      label = new Label(parent, SWT.LEFT | SWT.WRAP);
      label.setFont(parent.getFont());
      label.setText(labelText);
      label.setEnabled(enabled);
    }
    return label;
  }

  /**
   * Fills one grid cell with an empty control, as JDT's DialogField does.
   */
  public static Control createEmptySpace(Composite parent) {
    return org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField.createEmptySpace(parent);
  }

  /**
   * Creates the field's controls in a parent with a GridLayout, over nColumns columns.
   */
  public void doFillIntoGrid(Composite parent, int nColumns) {
    getLabelControl(parent).setLayoutData(gridDataForLabel(nColumns));
  }

  protected static GridData gridDataForLabel(int span) {
    GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd.horizontalSpan = span;
    return gd;
  }

  protected static GridData gridDataForControl(int span) {
    GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
    gd.horizontalSpan = span;
    return gd;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    updateEnableState();
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Applies the enabled state to the controls; subclasses add theirs.
   */
  protected void updateEnableState() {
    if (isOkToUse(label)) {
      label.setEnabled(enabled);
    }
  }

  protected static boolean isOkToUse(Control control) {
    return control != null && !control.isDisposed();
  }
}
