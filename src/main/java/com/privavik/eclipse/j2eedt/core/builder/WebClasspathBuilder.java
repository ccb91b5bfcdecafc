package com.privavik.eclipse.j2eedt.core.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Puts jars on the build path of Java and web projects.
 */
public class WebClasspathBuilder {

  private WebClasspathBuilder() {
  }

  /**
   * Appends a library entry for each jar (workspace paths, e.g. /app/WebRoot/WEB-INF/lib/a.jar)
   * that the raw classpath does not hold yet.
   */
  public static void addJar2ProjectClasspath(IJavaProject project, IPath[] jars, IProgressMonitor monitor) throws CoreException {
    IClasspathEntry[] raw = project.getRawClasspath();
    List entries = new ArrayList(Arrays.asList(raw));
    List paths = new ArrayList();
    for (int i = 0; i < raw.length; i++)
      paths.add(raw[i].getPath());
    for (int i = 0; i < jars.length; i++) {
      if (!paths.contains(jars[i])) {
        entries.add(JavaCore.newLibraryEntry(jars[i], null, null));
        paths.add(jars[i]);
      }
    }
    if (entries.size() > raw.length)
      project.setRawClasspath((IClasspathEntry[]) entries.toArray(new IClasspathEntry[entries.size()]), monitor);
  }
}
