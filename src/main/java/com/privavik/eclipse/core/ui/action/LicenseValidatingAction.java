package com.privavik.eclipse.core.ui.action;

import com.privavik.eclipse.core.vU;

/**
 * Base of actions whose work (basicRun) is licensed: run() does the work only when the licence
 * check passes.
 */
public abstract class LicenseValidatingAction {

  /**
   * Runs the licence check, telling the user when it fails, and returns its answer.
   */
  public boolean preRunValidate() {
    return vU.A__111164asdfae2342fa(true);
  }

  /**
   * Checks the licence without a message (callers announce it through preRunValidate first) and
   * calls basicRun only when it passes.
   */
  public void run() {
    if (vU.A__111164asdfae2342fa(false))
      basicRun();
  }

  public abstract void basicRun();
}
