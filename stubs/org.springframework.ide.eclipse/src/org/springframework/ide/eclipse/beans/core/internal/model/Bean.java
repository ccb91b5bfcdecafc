/* Stand-in for the Spring IDE class of this name: one top-level bean of a config file. */
package org.springframework.ide.eclipse.beans.core.internal.model;

import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.ide.eclipse.beans.core.model.IBeanProperty;

public class Bean {

  private final String name;
  private final BeanDefinition definition;

  public Bean(String name, BeanDefinition definition) {
    this.name = name;
    this.definition = definition;
  }

  /** The bean's id, else its first name, else the name Spring generates. */
  public String getElementName() {
    return name;
  }

  /** The class attribute, or null for a child bean without one. */
  public String getClassName() {
    if (definition instanceof AbstractBeanDefinition)
      return ((AbstractBeanDefinition) definition).getBeanClassName();
    return null;
  }

  public IBeanProperty[] getProperties() {
    PropertyValue[] values = definition.getPropertyValues().getPropertyValues();
    IBeanProperty[] properties = new IBeanProperty[values.length];
    for (int i = 0; i < values.length; i++) {
      final PropertyValue value = values[i];
      properties[i] = new IBeanProperty() {
        public String getElementName() {
          return value.getName();
        }

        public Object getValue() {
          return value.getValue();
        }
      };
    }
    return properties;
  }
}
