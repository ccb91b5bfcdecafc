/*
 * Re-exports four message strings of JDT's internal preference messages as constants of this
 * package; each takes the JDT field's value once, when this class is initialized.
 */
package com.privavik.eclipse.core.portability;

/**
 * Texts of the library preference pages, taken from JDT's preference messages.
 */
public class PreferencesMessages {

  /**
   * A progress operation name and its error text, then a title and message for a configuration
   * error.
   */
  public static final String UserLibraryPreferencePage_operation =
      org.eclipse.jdt.internal.ui.preferences.PreferencesMessages.UserLibraryPreferencePage_operation;

  public static final String UserLibraryPreferencePage_operation_error =
      org.eclipse.jdt.internal.ui.preferences.PreferencesMessages.UserLibraryPreferencePage_operation_error;

  public static final String UserLibraryPreferencePage_config_error_title =
      org.eclipse.jdt.internal.ui.preferences.PreferencesMessages.UserLibraryPreferencePage_config_error_title;

  public static final String UserLibraryPreferencePage_config_error_message =
      org.eclipse.jdt.internal.ui.preferences.PreferencesMessages.UserLibraryPreferencePage_config_error_message;
}
