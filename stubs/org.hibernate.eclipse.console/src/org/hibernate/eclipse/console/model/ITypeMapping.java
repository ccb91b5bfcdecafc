/*
 * Stand-in for the Hibernate Tools Eclipse interface of this name: a sql-type element of a
 * reverse-engineering file's type-mapping.
 */
package org.hibernate.eclipse.console.model;

public interface ITypeMapping {

  String getJDBCType();

  void setJDBCType(String jdbcType);

  String getHibernateType();

  void setHibernateType(String hibernateType);

  Integer getLength();

  void setLength(Integer length);

  Integer getScale();

  void setScale(Integer scale);

  Integer getPrecision();

  void setPrecision(Integer precision);

  /** The not-null attribute: TRUE, FALSE, or null when not set. */
  Boolean getNotNull();

  void setNotNull(Boolean notNull);
}
