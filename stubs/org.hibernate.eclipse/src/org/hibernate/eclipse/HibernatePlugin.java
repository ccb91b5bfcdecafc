/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: the activator of the bundle that
 * carries the Hibernate libraries; callers use it to find the bundle's install location.
 */
package org.hibernate.eclipse;

import org.eclipse.core.runtime.Plugin;

public class HibernatePlugin extends Plugin {

  private static HibernatePlugin plugin;

  public HibernatePlugin() {
    plugin = this;
  }

  public static HibernatePlugin getDefault() {
    return plugin;
  }
}
