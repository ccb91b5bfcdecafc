/*
 * Wraps one open JDBC connection as the database node. The constructor keeps the connection's
 * metadata and a SQuirreL SQLConnection around it. readChildren builds the first level below from
 * that metadata, and close shuts the underlying connection.
 */
package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.hibernate.core.HibernateCore;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

import net.sourceforge.squirrel_sql.fw.sql.ISQLDriver;
import net.sourceforge.squirrel_sql.fw.sql.SQLConnection;

/**
 * The database of an open connection. Its children are the catalogs, or else the schemas, or
 * else the table types.
 */
public class DatabaseNode extends AbstractNode {

  private final SQLConnection connection;
  private final DatabaseMetaData metaData;

  DatabaseNode(SessionTreeNode session, Connection connection, ISQLDriver driver)
      throws SQLException {
    // The node is named by the database product. super runs before any field is set, so the
    // metadata is read from the connection here and read again below.
    super(session, connection.getMetaData().getDatabaseProductName());
    this.connection = new SQLConnection(connection, null, driver);
    this.metaData = connection.getMetaData();
  }

  protected DatabaseNode getDatabase() {
    return this;
  }

  protected DatabaseMetaData getMetaData() {
    return metaData;
  }

  /**
   * The connection as SQuirreL sees it, for ITableInfo.
   */
  SQLConnection getSQLConnection() {
    return connection;
  }

  /**
   * The schemas of the database.
   */
  List getSchemas() throws SQLException {
    return read(metaData.getSchemas(), "TABLE_SCHEM");
  }

  protected void readChildren(List list) throws SQLException {
    List catalogs = read(metaData.getCatalogs(), "TABLE_CAT");
    List schemas = getSchemas();
    for (int i = 0; i < catalogs.size(); i++)
      list.add(new CatalogNode(this, (String) catalogs.get(i)));
    // The catalogs.isEmpty() test in the loop condition makes schemas a fallback: with catalogs
    // [A, B] and schemas [x], the list gets only the two catalog nodes.
    for (int i = 0; catalogs.isEmpty() && i < schemas.size(); i++)
      list.add(new SchemaNode(this, null, (String) schemas.get(i)));
    // With neither catalogs nor schemas, table types are read directly under this node, with null
    // passed for both catalog and schema.
    if (list.isEmpty())
      readTableTypes(null, null, list);
  }

  void close() {
    try {
      connection.getConnection().close();
    } catch (SQLException e) {
      // A failed close is logged, not thrown.
      HibernateCore.error("Could not close the connection to " + this, e);
    }
  }
}
