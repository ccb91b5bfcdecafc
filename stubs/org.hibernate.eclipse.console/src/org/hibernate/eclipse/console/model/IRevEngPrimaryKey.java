/*
 * Stand-in for the Hibernate Tools Eclipse interface of this name: the primary-key element of a
 * table in a reverse-engineering file.
 */
package org.hibernate.eclipse.console.model;

public interface IRevEngPrimaryKey {

  /** The key-column elements. */
  IRevEngColumn[] getColumns();

  /** Adds a key-column element. */
  IRevEngColumn addColumn();

  /** The generator element, or null. */
  IRevEngGenerator getGenerator();

  void addGenerator();
}
