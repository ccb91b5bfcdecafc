/*
 * Extends the labelled text field with a push button in a third grid column. Pressing the button
 * hands this field to the adapter given at construction, which decides what follows. The button is
 * created lazily by getChangeControl, so setButtonLabel and updateEnableState only touch it once
 * it exists; until then the creation code picks up the stored label and current enable state.
 */
package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.jdt.internal.ui.util.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A text field with a button after it (e.g. "Browse..."); pressing the button tells the adapter.
 */
public class StringButtonDialogField extends StringDialogField {

  private final IStringButtonAdapter adapter;
  /**
   * Empty until setButtonLabel is called; it is read when the button is created, so the label may
   * be set before or after doFillIntoGrid.
   */
  private String buttonLabel = "";
  private Button button;

  public StringButtonDialogField(IStringButtonAdapter adapter) {
    this.adapter = adapter;
  }

  public void setButtonLabel(String label) {
    buttonLabel = label;
    if (isOkToUse(button)) {
      button.setText(label);
    }
  }

  public void doFillIntoGrid(Composite parent, int nColumns) {
    getLabelControl(parent).setLayoutData(gridDataForLabel(1));
    // The label takes one column and the button another, so the text spans the rest; with nColumns
    // 3 the text gets a single column.
    getTextControl(parent).setLayoutData(gridDataForControl(nColumns - 2));
    Button change = getChangeControl(parent);
    GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
    gd.widthHint = SWTUtil.getButtonWidthHint(change);
    change.setLayoutData(gd);
  }

  /**
   * Returns the button, creating it in the parent on the first call.
   */
  public Button getChangeControl(Composite parent) {
    if (button == null) {
      button = new Button(parent, SWT.PUSH);
      button.setFont(parent.getFont());
      button.setText(buttonLabel);
      button.setEnabled(isEnabled());
      button.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          adapter.changeControlPressed(StringButtonDialogField.this);
        }
      });
    }
    return button;
  }

  protected void updateEnableState() {
    super.updateEnableState();
    if (isOkToUse(button)) {
      button.setEnabled(isEnabled());
    }
  }
}
