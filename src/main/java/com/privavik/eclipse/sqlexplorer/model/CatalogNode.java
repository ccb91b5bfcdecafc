package com.privavik.eclipse.sqlexplorer.model;

import java.sql.SQLException;
import java.util.List;

/**
 * A catalog. Its children are the database's schemas, or the table types where the database
 * has no schemas.
 */
public class CatalogNode extends AbstractNode implements ISchemaCatalogNode {

  CatalogNode(DatabaseNode parent, String name) {
    super(parent, name);
  }

  protected void readChildren(List list) throws SQLException {
    List schemas = getDatabase().getSchemas();
    for (int i = 0; i < schemas.size(); i++)
      list.add(new SchemaNode(this, getName(), (String) schemas.get(i)));
    if (list.isEmpty())
      readTableTypes(getName(), null, list);
  }
}
