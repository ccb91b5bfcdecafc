package com.privavik.eclipse.sqlexplorer.core;

import com.privavik.eclipse.hibernate.core.HibernateCore;

import java.net.URL;

/**
 * Icons of the database tree, under icons/sqlexplorer/ in this bundle.
 */
public class SQLExplorerImages {

  public static final String DATABASE = "database.gif";
  public static final String TABLE = "table.gif";
  public static final String COLUMN = "column.gif";
  public static final String KEY_COLUMN = "key_column.gif";

  /**
   * A table that was added because it is related to a chosen one.
   */
  public static URL getClosureTableIcon() {
    return getIcon("closure_table.gif");
  }

  static URL getIcon(String name) {
    return HibernateCore.getDefault().getBundle().getEntry("icons/sqlexplorer/" + name);
  }
}
