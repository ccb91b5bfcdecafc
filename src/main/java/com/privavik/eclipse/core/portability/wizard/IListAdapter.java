package com.privavik.eclipse.core.portability.wizard;

/**
 * Told of the button presses, selection changes and double clicks of a ListDialogField.
 */
public interface IListAdapter {
  void customButtonPressed(ListDialogField field, int index);

  void selectionChanged(ListDialogField field);

  void doubleClicked(ListDialogField field);
}
