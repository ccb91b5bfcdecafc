/*
 * Stand-in for the Hibernate Tools Eclipse interface of this name: the generator element of a
 * primary key in a reverse-engineering file.
 */
package org.hibernate.eclipse.console.model;

public interface IRevEngGenerator {

  String getGeneratorClassName();

  void setGeneratorClassName(String className);
}
