package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.hibernate.core.HibernateCore;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A named node under a DatabaseNode whose children are read once through the connection's
 * DatabaseMetaData.
 */
public abstract class AbstractNode implements IDatabaseModelElement {

  private final IDatabaseModelElement parent;
  private final String name;
  private Object[] children;

  protected AbstractNode(IDatabaseModelElement parent, String name) {
    this.parent = parent;
    this.name = name;
  }

  public IDatabaseModelElement getParent() {
    return parent;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return name;
  }

  /**
   * Children are kept once read; after an error they are read again on the next call.
   */
  public synchronized Object[] getChildren() {
    if (children == null) {
      List list = new ArrayList();
      try {
        readChildren(list);
      } catch (SQLException e) {
        HibernateCore.error("Could not read the database objects under " + name, e);
        return new Object[0];
      }
      children = list.toArray();
    }
    return children;
  }

  protected abstract void readChildren(List list) throws SQLException;

  protected DatabaseNode getDatabase() {
    return ((AbstractNode) parent).getDatabase();
  }

  protected DatabaseMetaData getMetaData() throws SQLException {
    return getDatabase().getMetaData();
  }

  /**
   * The values of one column of a metadata result set, which is closed.
   */
  protected static List read(ResultSet rs, String column) throws SQLException {
    List values = new ArrayList();
    try {
      while (rs.next())
        values.add(rs.getString(column));
    } finally {
      rs.close();
    }
    return values;
  }

  /**
   * Adds a TableObjectTypeNode for each kind of table (TABLE, VIEW...) the catalog and schema
   * hold.
   */
  protected void readTableTypes(String catalog, String schema, List list) throws SQLException {
    List types = read(getMetaData().getTables(catalog, schema, "%", null), "TABLE_TYPE");
    for (int i = 0; i < types.size(); i++)
      if (types.indexOf(types.get(i)) == i)
        list.add(new TableObjectTypeNode(this, catalog, schema, (String) types.get(i)));
  }
}
