package com.privavik.eclipse.springhibernate;

import com.privavik.eclipse.hibernate.core.HibernateCore;

/**
 * The Spring-Hibernate part of the plug-in; it logs through the plug-in's log.
 */
public class SpringHibernatePlugin {

  private static SpringHibernatePlugin plugin;

  public static synchronized SpringHibernatePlugin getDefault() {
    if (plugin == null)
      plugin = new SpringHibernatePlugin();
    return plugin;
  }

  public void log(Throwable e) {
    HibernateCore.getDefault().log(e);
  }
}
