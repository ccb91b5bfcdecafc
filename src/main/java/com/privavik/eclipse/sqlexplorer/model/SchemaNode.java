package com.privavik.eclipse.sqlexplorer.model;

import java.sql.SQLException;
import java.util.List;

/**
 * A schema, in a catalog or not. Its children are the table types.
 */
public class SchemaNode extends AbstractNode implements ISchemaCatalogNode {

  private final String catalog;

  SchemaNode(AbstractNode parent, String catalog, String name) {
    super(parent, name);
    this.catalog = catalog;
  }

  protected void readChildren(List list) throws SQLException {
    readTableTypes(catalog, getName(), list);
  }
}
