package com.privavik.eclipse.sqlexplorer.utils;

import net.sourceforge.squirrel_sql.fw.id.IIdentifier;

/**
 * A named database connection: a JDBC driver, a URL and a login.
 */
public interface IConnectionProfile {

  String getName();

  /**
   * The id of the profile's driver, for SQLExplorerPlugin.getDriverModel().getDriver(id).
   */
  IIdentifier getDriverIdentifier();

  String getUrl();

  String getUserName();

  String getPassword();

  /**
   * The password connections are made with.
   */
  String getCachedPassword();
}
