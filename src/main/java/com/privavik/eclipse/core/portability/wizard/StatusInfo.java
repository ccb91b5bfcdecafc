package com.privavik.eclipse.core.portability.wizard;

/**
 * A mutable status (OK, info, warning or error with a message): JDT's StatusInfo.
 */
public class StatusInfo extends org.eclipse.jdt.internal.ui.dialogs.StatusInfo {

  public StatusInfo() {
  }

  public StatusInfo(int severity, String message) {
    super(severity, message);
  }
}
