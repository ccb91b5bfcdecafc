/* Stand-in for the Spring IDE class of this name: gives access to the beans model. */
package org.springframework.ide.eclipse.beans.core;

import org.springframework.ide.eclipse.beans.core.internal.model.BeansModel;

public class BeansCorePlugin {

  private static final BeansModel MODEL = new BeansModel();

  public static BeansModel getModel() {
    return MODEL;
  }
}
