/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: the activator of the console
 * bundle, with its preference store and error log.
 */
package org.hibernate.eclipse.console;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class HibernateConsolePlugin extends AbstractUIPlugin {

  public static final String ID = "org.hibernate.eclipse.console";

  private static HibernateConsolePlugin plugin;

  public HibernateConsolePlugin() {
    plugin = this;
  }

  public static HibernateConsolePlugin getDefault() {
    return plugin;
  }

  public void log(String message) {
    logErrorMessage(message, null);
  }

  public void logErrorMessage(String message, Throwable t) {
    getLog().log(new Status(IStatus.ERROR, ID, message, t));
  }
}
