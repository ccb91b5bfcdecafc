package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.sql.SQLException;

/**
 * The root node of a profile: after connect() it holds the DatabaseNode of the open connection.
 */
public class SessionTreeNode implements IDatabaseModelElement {

  private final ConnectionProfile profile;
  private DatabaseNode database;

  public SessionTreeNode(ConnectionProfile profile) {
    this.profile = profile;
  }

  public IConnectionProfile getProfile() {
    return profile;
  }

  public IDatabaseModelElement getParent() {
    return null;
  }

  public synchronized Object[] getChildren() {
    return database != null ? new Object[] { database } : new Object[0];
  }

  public synchronized boolean isConnected() {
    return database != null;
  }

  /**
   * Opens the connection unless it is open; the driver's error comes as the SQLException.
   */
  public synchronized void connect() throws SQLException {
    if (database == null)
      database = new DatabaseNode(this, profile.getConnection(), profile.getDriver());
  }

  public synchronized void close() {
    if (database != null)
      database.close();
    database = null;
  }

  public String toString() {
    return profile.getName();
  }
}
