/* Stand-in for the Spring IDE interface of this name: one property of a bean. */
package org.springframework.ide.eclipse.beans.core.model;

public interface IBeanProperty {

  /** The property name. */
  String getElementName();

  /**
   * The value as Spring 1.2.9's parser reads it: a String for a value, a RuntimeBeanReference for
   * a ref, an ExtendedBeanDefinitionHolder for an inner bean, a managed collection for list, set,
   * map or props.
   */
  Object getValue();
}
