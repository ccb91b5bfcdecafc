/* Stand-in for the Spring IDE class of this name: the Spring project nature. It marks a project as a
 * Spring project and adds no builder. */
package org.springframework.ide.eclipse.core.internal.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class SpringProjectNature implements IProjectNature {

  private IProject project;

  public void configure() {
  }

  public void deconfigure() {
  }

  public IProject getProject() {
    return project;
  }

  public void setProject(IProject project) {
    this.project = project;
  }
}
