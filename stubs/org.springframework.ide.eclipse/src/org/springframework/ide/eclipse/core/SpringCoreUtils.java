/* Stand-in for the Spring IDE class of this name: tells whether a project has the Spring nature. */
package org.springframework.ide.eclipse.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class SpringCoreUtils {

  /** True for an open project that has the Spring project nature. */
  public static boolean isSpringProject(IProject project) {
    try {
      return project != null && project.isAccessible() && project.hasNature(SpringCore.NATURE_ID);
    } catch (CoreException e) {
      SpringCore.log(e.getMessage(), e);
      return false;
    }
  }
}
