/* Stand-in for the Spring IDE interface of this name: one Spring bean config file. */
package org.springframework.ide.eclipse.beans.core.model;

import java.util.Collection;

public interface IBeansConfig {

  /** The file's top-level beans, in file order (Bean elements). */
  Collection getBeans();
}
