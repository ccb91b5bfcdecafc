/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: reads and edits the type mappings
 * and tables (with their columns, primary keys and generators) of a hibernate.reveng.xml file
 * through its DOM document. Changes go straight into the document; saving it is the caller's part.
 */
package org.hibernate.eclipse.mapper.model;

import java.util.Collections;
import java.util.List;

import org.hibernate.eclipse.console.model.IRevEngColumn;
import org.hibernate.eclipse.console.model.IRevEngGenerator;
import org.hibernate.eclipse.console.model.IRevEngPrimaryKey;
import org.hibernate.eclipse.console.model.IRevEngTable;
import org.hibernate.eclipse.console.model.ITypeMapping;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMReverseEngineeringDefinition {

  private final ElementAdapter root;

  public DOMReverseEngineeringDefinition(Document document) {
    root = new ElementAdapter(document.getDocumentElement());
  }

  public ITypeMapping[] getTypeMappings() {
    Element typeMapping = root.child("type-mapping");
    List sqlTypes = typeMapping != null ? new ElementAdapter(typeMapping).children("sql-type") : Collections.EMPTY_LIST;
    ITypeMapping[] result = new ITypeMapping[sqlTypes.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = new TypeMappingAdapter((Element) sqlTypes.get(i));
    }
    return result;
  }

  /** A new sql-type element, not yet in the document. */
  public ITypeMapping createTypeMapping() {
    return new TypeMappingAdapter(root.create("sql-type"));
  }

  public void addTypeMapping(ITypeMapping typeMapping) {
    Element typeMappingElement = root.child("type-mapping");
    if (typeMappingElement == null) {
      typeMappingElement = root.insert(root.create("type-mapping"), new String[] { "table-filter", "table" });
    }
    typeMappingElement.appendChild(((ElementAdapter) typeMapping).element);
  }

  /** Removes the sql-type element, and the type-mapping element when it was the last. */
  public void removeTypeMapping(ITypeMapping typeMapping) {
    Element sqlType = ((ElementAdapter) typeMapping).element;
    Element typeMappingElement = (Element) sqlType.getParentNode();
    typeMappingElement.removeChild(sqlType);
    if (new ElementAdapter(typeMappingElement).child("sql-type") == null) {
      root.element.removeChild(typeMappingElement);
    }
  }

  public void moveTypeMappingUp(ITypeMapping typeMapping) {
    Element sqlType = ((ElementAdapter) typeMapping).element;
    Element previous = sibling(sqlType, false);
    if (previous != null) {
      sqlType.getParentNode().insertBefore(sqlType, previous);
    }
  }

  public void moveTypeMappingDown(ITypeMapping typeMapping) {
    Element sqlType = ((ElementAdapter) typeMapping).element;
    Element next = sibling(sqlType, true);
    if (next != null) {
      sqlType.getParentNode().insertBefore(next, sqlType);
    }
  }

  private static Element sibling(Element element, boolean next) {
    Node n = element;
    do {
      n = next ? n.getNextSibling() : n.getPreviousSibling();
    } while (n != null && !(n instanceof Element));
    return (Element) n;
  }

  public IRevEngTable[] getTables() {
    List tables = root.children("table");
    IRevEngTable[] result = new IRevEngTable[tables.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = new TableAdapter((Element) tables.get(i));
    }
    return result;
  }

  /** A new table element, not yet in the document. */
  public IRevEngTable createTable() {
    return new TableAdapter(root.create("table"));
  }

  public void addTable(IRevEngTable table) {
    root.element.appendChild(((ElementAdapter) table).element);
  }

  /** A new column element, not yet in a table. */
  public IRevEngColumn createColumn() {
    return new ColumnAdapter(root.create("column"));
  }

  static class TypeMappingAdapter extends ElementAdapter implements ITypeMapping {

    TypeMappingAdapter(Element element) {
      super(element);
    }

    public String getJDBCType() {
      return get("jdbc-type");
    }

    public void setJDBCType(String jdbcType) {
      set("jdbc-type", jdbcType);
    }

    public String getHibernateType() {
      return get("hibernate-type");
    }

    public void setHibernateType(String hibernateType) {
      set("hibernate-type", hibernateType);
    }

    public Integer getLength() {
      return getInteger("length");
    }

    public void setLength(Integer length) {
      set("length", length != null ? length.toString() : null);
    }

    public Integer getScale() {
      return getInteger("scale");
    }

    public void setScale(Integer scale) {
      set("scale", scale != null ? scale.toString() : null);
    }

    public Integer getPrecision() {
      return getInteger("precision");
    }

    public void setPrecision(Integer precision) {
      set("precision", precision != null ? precision.toString() : null);
    }

    public Boolean getNotNull() {
      return get("not-null") != null ? Boolean.valueOf(get("not-null")) : null;
    }

    public void setNotNull(Boolean notNull) {
      set("not-null", notNull != null ? notNull.toString() : null);
    }

    private Integer getInteger(String attribute) {
      return get(attribute) != null ? Integer.valueOf(get(attribute).trim()) : null;
    }
  }

  static class TableAdapter extends ElementAdapter implements IRevEngTable {

    TableAdapter(Element element) {
      super(element);
    }

    public String getName() {
      return get("name");
    }

    public void setName(String name) {
      set("name", name);
    }

    public String getCatalog() {
      return get("catalog");
    }

    public void setCatalog(String catalog) {
      set("catalog", catalog);
    }

    public String getSchema() {
      return get("schema");
    }

    public void setSchema(String schema) {
      set("schema", schema);
    }

    public String getClassname() {
      return get("class");
    }

    public void setClassname(String classname) {
      set("class", classname);
    }

    public IRevEngPrimaryKey getPrimaryKey() {
      Element primaryKey = child("primary-key");
      return primaryKey != null ? new RevEngPrimaryKeyAdapter(primaryKey) : null;
    }

    public void addPrimaryKey() {
      insert(create("primary-key"), new String[] { "column", "foreign-key" });
    }

    public IRevEngColumn[] getColumns() {
      List columns = children("column");
      IRevEngColumn[] result = new IRevEngColumn[columns.size()];
      for (int i = 0; i < result.length; i++) {
        result[i] = new ColumnAdapter((Element) columns.get(i));
      }
      return result;
    }

    public void addColumn(IRevEngColumn column) {
      insert(((ElementAdapter) column).element, new String[] { "foreign-key" });
    }
  }

  /** A column element of a table, or a key-column element of a primary key. */
  static class ColumnAdapter extends ElementAdapter implements IRevEngColumn {

    ColumnAdapter(Element element) {
      super(element);
    }

    public String getName() {
      return get("name");
    }

    public void setName(String name) {
      set("name", name);
    }

    public String getJDBCType() {
      return get("jdbc-type");
    }

    public void setJDBCType(String jdbcType) {
      set("jdbc-type", jdbcType);
    }

    public String getType() {
      return get("type");
    }

    public void setType(String type) {
      set("type", type);
    }

    public String getPropertyName() {
      return get("property");
    }

    public void setPropertyName(String propertyName) {
      set("property", propertyName);
    }

    public boolean getExclude() {
      return "true".equals(get("exclude"));
    }

    public void setExcluded(boolean exclude) {
      set("exclude", exclude ? "true" : null);
    }
  }

  static class GeneratorAdapter extends ElementAdapter implements IRevEngGenerator {

    GeneratorAdapter(Element element) {
      super(element);
    }

    public String getGeneratorClassName() {
      return get("class");
    }

    public void setGeneratorClassName(String className) {
      set("class", className);
    }
  }
}
