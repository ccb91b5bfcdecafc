package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A label and a combo box. Choosing an item or typing tells the listener.
 */
public class ComboDialogField extends DialogField {

  private final int flags;
  private String[] items = new String[0];
  private String text = "";
  private int selectionIndex = -1;
  private Combo combo;
  private boolean silent;

  /**
   * @param flags the combo style, e.g. SWT.DROP_DOWN | SWT.READ_ONLY
   */
  public ComboDialogField(int flags) {
    this.flags = flags;
  }

  public void doFillIntoGrid(Composite parent, int nColumns) {
    getLabelControl(parent).setLayoutData(gridDataForLabel(1));
    getComboControl(parent).setLayoutData(gridDataForControl(nColumns - 1));
  }

  /**
   * Returns the combo, creating it in the parent on the first call.
   */
  public Combo getComboControl(Composite parent) {
    if (combo == null) {
      combo = new Combo(parent, flags);
      combo.setFont(parent.getFont());
      combo.setItems(items);
      if (selectionIndex >= 0) {
        combo.select(selectionIndex);
      } else {
        combo.setText(text);
      }
      combo.setEnabled(isEnabled());
      combo.addModifyListener(new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          readControl();
        }
      });
      combo.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          readControl();
        }
      });
    }
    return combo;
  }

  /**
   * Takes the text and selection from the combo; tells the listener if they changed.
   */
  private void readControl() {
    String newText = combo.getText();
    int newIndex = combo.getSelectionIndex();
    if (newIndex == selectionIndex && newText.equals(text)) {
      return;
    }
    text = newText;
    selectionIndex = newIndex;
    dialogFieldChanged();
  }

  public String[] getItems() {
    return items;
  }

  public void setItems(String[] items) {
    this.items = items;
    if (isOkToUse(combo)) {
      combo.setItems(items);
      readControl();
    } else {
      selectionIndex = -1;
    }
  }

  public int getSelectionIndex() {
    return selectionIndex;
  }

  public void selectItem(int index) {
    if (index < 0 || index >= items.length) {
      return;
    }
    if (isOkToUse(combo)) {
      combo.select(index);
      readControl();
    } else if (index != selectionIndex) {
      selectionIndex = index;
      text = items[index];
      dialogFieldChanged();
    }
  }

  /**
   * Selects the item with the given text; false if there is none.
   */
  public boolean selectItem(String name) {
    int index = indexOf(name);
    if (index < 0) {
      return false;
    }
    selectItem(index);
    return true;
  }

  public String getText() {
    return text;
  }

  /**
   * Sets the text (in a read-only combo: selects the item with that text) and tells the
   * listener.
   */
  public void setText(String text) {
    if (isOkToUse(combo)) {
      combo.setText(text);
      readControl();
    } else {
      this.text = text;
      selectionIndex = indexOf(text);
      dialogFieldChanged();
    }
  }

  /**
   * Sets the text without telling the listener.
   */
  public void setTextWithoutUpdate(String text) {
    silent = true;
    try {
      setText(text);
    } finally {
      silent = false;
    }
  }

  private int indexOf(String text) {
    for (int i = 0; i < items.length; i++) {
      if (items[i].equals(text)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Tells the listener, unless the text is being set without update.
   */
  public void dialogFieldChanged() {
    if (!silent) {
      super.dialogFieldChanged();
    }
  }

  protected void updateEnableState() {
    super.updateEnableState();
    if (isOkToUse(combo)) {
      combo.setEnabled(isEnabled());
    }
  }
}
