package com.privavik.eclipse.core.portability.wizard;

/**
 * Told when the button of a StringButtonDialogField is pressed.
 */
public interface IStringButtonAdapter {
  void changeControlPressed(DialogField field);
}
