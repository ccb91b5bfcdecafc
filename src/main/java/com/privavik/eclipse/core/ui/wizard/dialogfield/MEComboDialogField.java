package com.privavik.eclipse.core.ui.wizard.dialogfield;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;

/**
 * The combo field used on the plug-in's preference pages.
 */
public class MEComboDialogField extends ComboDialogField {

  public MEComboDialogField(int flags) {
    super(flags);
  }
}
