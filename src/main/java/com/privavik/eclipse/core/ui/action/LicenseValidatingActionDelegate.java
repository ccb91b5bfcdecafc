package com.privavik.eclipse.core.ui.action;

import org.eclipse.jface.action.IAction;

import com.privavik.eclipse.core.vU;

/**
 * Base of action delegates whose work is licensed. Subclasses run the check with preRunValidate.
 */
public abstract class LicenseValidatingActionDelegate {

  /**
   * Runs the licence check, telling the user when it fails, and returns its answer.
   */
  public boolean preRunValidate() {
    return vU.A__111164asdfae2342fa(true);
  }

  protected void setActionEnabled(IAction action, boolean enabled) {
    if (action != null)
      action.setEnabled(enabled);
  }
}
