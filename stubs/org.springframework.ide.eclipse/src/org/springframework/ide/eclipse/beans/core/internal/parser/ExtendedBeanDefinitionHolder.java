/* Stand-in for the Spring IDE class of this name: the holder the beans model's parser returns for
 * every bean element, top-level or inner. */
package org.springframework.ide.eclipse.beans.core.internal.parser;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;

public class ExtendedBeanDefinitionHolder extends BeanDefinitionHolder {

  public ExtendedBeanDefinitionHolder(BeanDefinition beanDefinition, String beanName, String[] aliases) {
    super(beanDefinition, beanName, aliases);
  }
}
