package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A label and a text field. Typing in it tells the listener.
 */
public class StringDialogField extends DialogField {

  private String text = "";
  private Text textControl;
  private boolean silent;

  public void doFillIntoGrid(Composite parent, int nColumns) {
    getLabelControl(parent).setLayoutData(gridDataForLabel(1));
    getTextControl(parent).setLayoutData(gridDataForControl(nColumns - 1));
  }

  /**
   * Returns the text control, creating it in the parent on the first call.
   */
  public Text getTextControl(Composite parent) {
    if (textControl == null) {
      textControl = new Text(parent, SWT.SINGLE | SWT.BORDER);
      textControl.setFont(parent.getFont());
      textControl.setText(text);
      textControl.setEnabled(isEnabled());
      textControl.addModifyListener(new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          text = textControl.getText();
          if (!silent) {
            dialogFieldChanged();
          }
        }
      });
    }
    return textControl;
  }

  public String getText() {
    return text;
  }

  /**
   * Sets the text and tells the listener.
   */
  public void setText(String text) {
    setTextWithoutUpdate(text);
    dialogFieldChanged();
  }

  /**
   * Sets the text without telling the listener.
   */
  public void setTextWithoutUpdate(String text) {
    this.text = text;
    if (isOkToUse(textControl)) {
      silent = true;
      try {
        textControl.setText(text);
      } finally {
        silent = false;
      }
    }
  }

  protected void updateEnableState() {
    super.updateEnableState();
    if (isOkToUse(textControl)) {
      textControl.setEnabled(isEnabled());
    }
  }
}
