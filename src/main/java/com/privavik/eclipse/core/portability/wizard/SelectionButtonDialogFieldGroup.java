package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A label and a group of check boxes or radio buttons laid out in a given number of columns.
 * Selecting a button tells the listener; setting a selection from code does not. A radio group
 * starts with its first button selected.
 */
public class SelectionButtonDialogFieldGroup extends DialogField {

  private final int buttonsStyle;
  private final String[] buttonNames;
  private final int groupColumns;
  private final boolean[] selected;
  private Composite group;
  private Button[] buttons;

  /**
   * @param buttonsStyle SWT.CHECK or SWT.RADIO
   * @param buttonNames one text per button
   * @param nColumns number of columns of the buttons
   */
  public SelectionButtonDialogFieldGroup(int buttonsStyle, String[] buttonNames, int nColumns) {
    this.buttonsStyle = buttonsStyle;
    this.buttonNames = buttonNames;
    this.groupColumns = nColumns;
    this.selected = new boolean[buttonNames.length];
    // a radio group starts with its first button selected
    if (buttonsStyle == SWT.RADIO && buttonNames.length > 0) {
      selected[0] = true;
    }
  }

  public void doFillIntoGrid(Composite parent, int nColumns) {
    getLabelControl(parent).setLayoutData(gridDataForLabel(1));
    Composite buttonsGroup = getSelectionButtonsGroup(parent);
    GridData gd = new GridData();
    gd.horizontalSpan = nColumns - 1;
    buttonsGroup.setLayoutData(gd);
  }

  /**
   * Returns the composite holding the buttons, creating it in the parent on the first call.
   */
  public Composite getSelectionButtonsGroup(Composite parent) {
    if (group == null) {
      group = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout(groupColumns, true);
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      group.setLayout(layout);
      buttons = new Button[buttonNames.length];
      for (int i = 0; i < buttonNames.length; i++) {
        buttons[i] = createButton(group, i);
      }
    }
    return group;
  }

  private Button createButton(Composite parent, final int index) {
    final Button button = new Button(parent, buttonsStyle | SWT.LEFT);
    button.setFont(parent.getFont());
    button.setText(buttonNames[index]);
    button.setSelection(selected[index]);
    button.setEnabled(isEnabled());
    button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
    button.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        selected[index] = button.getSelection();
        dialogFieldChanged();
      }
    });
    return button;
  }

  /**
   * Returns the button at the index; the group's controls must exist.
   */
  public Button getSelectionButton(int index) {
    return buttons[index];
  }

  public boolean isSelected(int index) {
    return selected[index];
  }

  /**
   * Sets the state of one button without telling the listener. For radio buttons the caller
   * clears the others.
   */
  public void setSelection(int index, boolean selection) {
    selected[index] = selection;
    if (buttons != null && isOkToUse(buttons[index])) {
      buttons[index].setSelection(selection);
    }
  }

  protected void updateEnableState() {
    super.updateEnableState();
    if (buttons != null) {
      for (int i = 0; i < buttons.length; i++) {
        if (isOkToUse(buttons[i])) {
          buttons[i].setEnabled(isEnabled());
        }
      }
    }
  }
}
