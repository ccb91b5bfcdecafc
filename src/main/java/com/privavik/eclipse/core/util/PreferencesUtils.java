package com.privavik.eclipse.core.util;

import org.eclipse.ui.dialogs.PreferencesUtil;

public class PreferencesUtils {

  private PreferencesUtils() {
  }

  /**
   * Opens the workbench preferences dialog on the given page.
   */
  public static void openCapabilitiesPreferences(String pageId) {
    PreferencesUtil.createPreferenceDialogOn(Util.getActiveShell(), pageId, null, null).open();
  }
}
