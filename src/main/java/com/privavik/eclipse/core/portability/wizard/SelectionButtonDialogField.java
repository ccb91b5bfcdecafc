package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.jdt.internal.ui.util.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * One check box, radio or push button; the label text is the button's text. Fields attached to
 * it are enabled only while it is selected (and enabled).
 */
public class SelectionButtonDialogField extends DialogField {

  private final int buttonStyle;
  private Button button;
  private boolean selected;
  private DialogField[] attachedFields;

  /**
   * @param buttonStyle SWT.CHECK, SWT.RADIO or SWT.PUSH
   */
  public SelectionButtonDialogField(int buttonStyle) {
    this.buttonStyle = buttonStyle;
  }

  /**
   * Enables the given field only while this button is selected; replaces earlier attachments.
   */
  public void attachDialogField(DialogField field) {
    attachDialogFields(new DialogField[] { field });
  }

  public void attachDialogFields(DialogField[] fields) {
    attachedFields = fields;
    updateEnableState();
  }

  public void doFillIntoGrid(Composite parent, int nColumns) {
    Button b = getSelectionButton(parent);
    GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
    gd.horizontalSpan = nColumns;
    if (buttonStyle == SWT.PUSH) {
      gd.widthHint = SWTUtil.getButtonWidthHint(b);
    }
    b.setLayoutData(gd);
  }

  /**
   * Returns the button, creating it in the parent on the first call.
   */
  public Button getSelectionButton(Composite parent) {
    if (button == null) {
      button = new Button(parent, buttonStyle);
      button.setFont(parent.getFont());
      button.setText(labelText);
      button.setSelection(selected);
      button.setEnabled(isEnabled());
      button.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          selected = button.getSelection();
          updateEnableState();
          dialogFieldChanged();
        }
      });
    }
    return button;
  }

  public void setLabelText(String text) {
    super.setLabelText(text);
    if (isOkToUse(button)) {
      button.setText(text);
    }
  }

  public boolean isSelected() {
    return selected;
  }

  /**
   * Selects or clears the button; a change tells the listener.
   */
  public void setSelection(boolean selected) {
    if (this.selected == selected) {
      return;
    }
    this.selected = selected;
    if (isOkToUse(button)) {
      button.setSelection(selected);
    }
    updateEnableState();
    dialogFieldChanged();
  }

  protected void updateEnableState() {
    super.updateEnableState();
    if (isOkToUse(button)) {
      button.setEnabled(isEnabled());
    }
    if (attachedFields != null) {
      for (int i = 0; i < attachedFields.length; i++) {
        attachedFields[i].setEnabled(isEnabled() && selected);
      }
    }
  }
}
