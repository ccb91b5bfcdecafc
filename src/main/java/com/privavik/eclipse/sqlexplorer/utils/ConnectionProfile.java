/*
 * Holds one connection profile's settings together with a SQuirreL driver of its own, and opens
 * JDBC connections from them. setValues fills in the driver class, jars, URL and login.
 * getConnection then registers the driver with the plugin's SQLDriverManager on first use, looking
 * it up by the driver's identifier, and connects with the stored user and password. Profiles sort
 * by name.
 */
package com.privavik.eclipse.sqlexplorer.utils;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

import net.sourceforge.squirrel_sql.fw.id.IHasIdentifier;
import net.sourceforge.squirrel_sql.fw.id.IIdentifier;
import net.sourceforge.squirrel_sql.fw.id.UidIdentifier;
import net.sourceforge.squirrel_sql.fw.persist.ValidationException;
import net.sourceforge.squirrel_sql.fw.sql.SQLDriver;
import net.sourceforge.squirrel_sql.fw.sql.SQLDriverManager;

/**
 * A connection profile with its own SQuirreL driver (class name and jar files).
 */
public class ConnectionProfile implements IConnectionProfile, IHasIdentifier, Comparable {

  /**
   * Each instance gets new identifiers for itself and for its driver, so two profiles with equal
   * values still register separate drivers.
   */
  private final IIdentifier id = new UidIdentifier();
  private final SQLDriver driver = new SQLDriver(new UidIdentifier());
  private String name;
  private String url;
  private String userName;
  private String password;

  /**
   * @throws ValidationException for a blank driver class name
   */
  public void setValues(String name, String driverClass, String[] jarFileNames, String url,
      String userName, String password) throws ValidationException {
    // The driver is set before the other fields, so an exception here leaves the name, URL and
    // login as they were.
    driver.setDriverClassName(driverClass);
    driver.setJarFileNames(jarFileNames);
    this.name = name;
    this.url = url;
    // Null login values become empty strings, because Properties rejects null values when the
    // connection properties are built.
    this.userName = userName != null ? userName : "";
    this.password = password != null ? password : "";
  }

  /**
   * Opens a connection with the profile's driver, loading the driver class from the jar files
   * first if needed. A driver that cannot be loaded gives an SQLException too.
   */
  public Connection getConnection() throws SQLException {
    SQLDriverManager manager = SQLExplorerPlugin.getDefault().getSQLDriverManager();
    Driver jdbcDriver = manager.getJDBCDriver(driver.getIdentifier());
    // A null driver means this profile's driver is not yet registered with the manager.
    if (jdbcDriver == null) {
      try {
        manager.registerSQLDriver(driver);
      } catch (Exception e) {
        // Any failure to register, whatever its type, reaches the caller as an SQLException that
        // names the class and the jar list.
        throw new SQLException("Cannot load the driver class " + driver.getDriverClassName()
            + " from " + Arrays.asList(driver.getJarFileNames()) + ": " + e);
      }
      jdbcDriver = manager.getJDBCDriver(driver.getIdentifier());
    }
    Properties props = new Properties();
    props.setProperty("user", userName);
    props.setProperty("password", password);
    Connection connection = jdbcDriver.connect(url, props);
    // JDBC drivers return null, rather than throw, for a URL they do not accept.
    if (connection == null)
      throw new SQLException("The driver " + driver.getDriverClassName()
          + " does not take the URL " + url);
    return connection;
  }

  public SQLDriver getDriver() {
    return driver;
  }

  public IIdentifier getIdentifier() {
    return id;
  }

  public IIdentifier getDriverIdentifier() {
    return driver.getIdentifier();
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }

  public String getUserName() {
    return userName;
  }

  public String getPassword() {
    return password;
  }

  public String getCachedPassword() {
    return password;
  }

  /**
   * Orders by name only. The name is set by setValues, so setValues must have been called on both
   * profiles.
   */
  public int compareTo(Object o) {
    return name.compareTo(((ConnectionProfile) o).name);
  }

  public String toString() {
    return name;
  }
}
