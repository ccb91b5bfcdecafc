package com.privavik.eclipse.core.util;

/**
 * JDT's mutable status (severity and message) under the name the callers import.
 */
public class StatusInfo extends org.eclipse.jdt.internal.ui.dialogs.StatusInfo {

  public StatusInfo() {
  }

  public StatusInfo(int severity, String message) {
    super(severity, message);
  }
}
