package com.privavik.eclipse.sqlexplorer.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import net.sourceforge.squirrel_sql.fw.sql.ITableInfo;
import net.sourceforge.squirrel_sql.fw.sql.TableInfo;

/**
 * A table (or view). Its children are its columns, the primary key's ones as KeyColumnNodes.
 * The metadata getters return open JDBC result sets in the DatabaseMetaData column layout.
 */
public class TableNode extends AbstractNode {

  private final String catalog;
  private final String schema;
  private ITableInfo tableInfo;

  TableNode(TableObjectTypeNode parent, String catalog, String schema, String name) {
    super(parent, name);
    this.catalog = catalog;
    this.schema = schema;
  }

  /**
   * The nearest schema or catalog node above, or null when the database has neither.
   */
  public IDatabaseModelElement getSchemaOrCatalog() {
    IDatabaseModelElement node = getParent();
    while (node != null && !(node instanceof ISchemaCatalogNode))
      node = node.getParent();
    return node;
  }

  public synchronized ITableInfo getTableInfo() {
    if (tableInfo == null)
      tableInfo = new TableInfo(catalog, schema, getName(), getParent().toString(), null,
          getDatabase().getSQLConnection().getSQLMetaData());
    return tableInfo;
  }

  public ResultSet getColumns() throws SQLException {
    return getMetaData().getColumns(catalog, schema, getName(), "%");
  }

  public ResultSet getPK() throws SQLException {
    return getMetaData().getPrimaryKeys(catalog, schema, getName());
  }

  public ResultSet getImportedKeys() throws SQLException {
    return getMetaData().getImportedKeys(catalog, schema, getName());
  }

  public ResultSet getExportedKeys() throws SQLException {
    return getMetaData().getExportedKeys(catalog, schema, getName());
  }

  protected void readChildren(List list) throws SQLException {
    List keys = read(getPK(), "COLUMN_NAME");
    List columns = read(getColumns(), "COLUMN_NAME");
    for (int i = 0; i < columns.size(); i++) {
      String column = (String) columns.get(i);
      list.add(keys.contains(column) ? new KeyColumnNode(this, column) : new ColumnNode(this, column));
    }
  }
}
