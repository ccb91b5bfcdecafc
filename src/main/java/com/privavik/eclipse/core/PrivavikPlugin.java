package com.privavik.eclipse.core;

import java.net.URL;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base class of the maker's plug-ins: a UI plug-in with a resource bundle, a descriptor giving the
 * install URL, and logging shortcuts.
 */
public abstract class PrivavikPlugin extends AbstractUIPlugin {

  /**
   * What is left of the 2.x plug-in descriptor: where the plug-in is installed.
   */
  public interface Descriptor {
    URL getInstallURL();
  }

  private ResourceBundle resourceBundle;

  public Descriptor getDescriptor() {
    return new Descriptor() {
      public URL getInstallURL() {
        return getBundle().getEntry("/");
      }
    };
  }

  public ResourceBundle getResourceBundle() {
    return resourceBundle;
  }

  protected void setResourceBundle(ResourceBundle resourceBundle) {
    this.resourceBundle = resourceBundle;
  }

  public void log(IStatus status) {
    getLog().log(status);
  }

  public void log(String message, Throwable t) {
    log(message, t, t == null ? IStatus.INFO : IStatus.ERROR);
  }

  public void log(String message, Throwable t, int severity) {
    log(new Status(severity, getBundle().getSymbolicName(), IStatus.OK, String.valueOf(message), t));
  }

  public void log(String message) {
    log(message, null);
  }

  public void log(Throwable t) {
    log(t.getMessage(), t);
  }
}
