/*
 * Stand-in for the Hibernate Tools Eclipse interface of this name: a column or key-column element
 * of a reverse-engineering file.
 */
package org.hibernate.eclipse.console.model;

public interface IRevEngColumn {

  String getName();

  void setName(String name);

  String getJDBCType();

  void setJDBCType(String jdbcType);

  /** The Hibernate type. */
  String getType();

  void setType(String type);

  String getPropertyName();

  void setPropertyName(String propertyName);

  boolean getExclude();

  void setExcluded(boolean exclude);
}
