package com.privavik.eclipse.core.portability.wizard;

/**
 * Told of every change of a dialog field's value.
 */
public interface IDialogFieldListener {
  void dialogFieldChanged(DialogField field);
}
