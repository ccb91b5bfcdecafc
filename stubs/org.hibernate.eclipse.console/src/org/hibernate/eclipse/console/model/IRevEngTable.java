/*
 * Stand-in for the Hibernate Tools Eclipse interface of this name: a table element of a
 * reverse-engineering file.
 */
package org.hibernate.eclipse.console.model;

public interface IRevEngTable {

  String getName();

  void setName(String name);

  String getCatalog();

  void setCatalog(String catalog);

  String getSchema();

  void setSchema(String schema);

  String getClassname();

  void setClassname(String classname);

  /** The primary-key element, or null. */
  IRevEngPrimaryKey getPrimaryKey();

  void addPrimaryKey();

  IRevEngColumn[] getColumns();

  void addColumn(IRevEngColumn column);
}
