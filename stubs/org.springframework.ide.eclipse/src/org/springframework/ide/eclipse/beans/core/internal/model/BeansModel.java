/* Stand-in for the Spring IDE class of this name: the workspace's Spring projects. Nothing is
 * cached: each project is read from its files when asked for. */
package org.springframework.ide.eclipse.beans.core.internal.model;

import org.eclipse.core.resources.IProject;

public class BeansModel {

  public BeansProject getProject(IProject project) {
    return new BeansProject(project);
  }
}
