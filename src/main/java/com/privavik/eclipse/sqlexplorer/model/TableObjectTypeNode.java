package com.privavik.eclipse.sqlexplorer.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * The tables of one type (TABLE, VIEW...) in a catalog and schema; every child is a TableNode.
 */
public class TableObjectTypeNode extends AbstractNode {

  private final String catalog;
  private final String schema;

  TableObjectTypeNode(AbstractNode parent, String catalog, String schema, String type) {
    super(parent, type);
    this.catalog = catalog;
    this.schema = schema;
  }

  protected void readChildren(List list) throws SQLException {
    ResultSet rs = getMetaData().getTables(catalog, schema, "%", new String[] { getName() });
    try {
      while (rs.next())
        list.add(new TableNode(this, rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"),
            rs.getString("TABLE_NAME")));
    } finally {
      rs.close();
    }
  }
}
