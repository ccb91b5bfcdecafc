package com.privavik.eclipse.core.util;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

public class FileResourceUtils {

  private FileResourceUtils() {
  }

  /**
   * True when the fully qualified class is found on the project's build path.
   */
  public static boolean classExist(IJavaProject project, String className) {
    try {
      return project != null && project.findType(className) != null;
    } catch (JavaModelException e) {
      return false;
    }
  }
}
