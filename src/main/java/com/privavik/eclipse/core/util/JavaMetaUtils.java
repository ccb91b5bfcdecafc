package com.privavik.eclipse.core.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Look-ups of Java projects, their source folders and classpath, and Java name helpers.
 */
public class JavaMetaUtils {

  private JavaMetaUtils() {
  }

  /**
   * True for an open project with the Java nature.
   */
  public static boolean isJavaIProject(IProject project) {
    try {
      return project != null && project.isOpen() && project.hasNature(JavaCore.NATURE_ID);
    } catch (CoreException e) {
      return false;
    }
  }

  /**
   * The Java project of an open project with the Java nature, or null.
   */
  public static IJavaProject getJavaProject(IProject project) {
    return isJavaIProject(project) ? JavaCore.create(project) : null;
  }

  /**
   * The open Java projects of the workspace.
   */
  public static IJavaProject[] getJavaProjects() {
    try {
      return JavaCore.create(Util.getWorkspaceRoot()).getJavaProjects();
    } catch (JavaModelException e) {
      return new IJavaProject[0];
    }
  }

  public static boolean hasJavaProjects() {
    return getJavaProjects().length > 0;
  }

  public static IJavaProject[] getJavaProjectsWithNature(String natureId) {
    return getJavaProjects(natureId, true);
  }

  public static IJavaProject[] getJavaProjectsWithoutNature(String natureId) {
    return getJavaProjects(natureId, false);
  }

  private static IJavaProject[] getJavaProjects(String natureId, boolean with) {
    IJavaProject[] projects = getJavaProjects();
    List result = new ArrayList();
    for (int i = 0; i < projects.length; i++) {
      try {
        if (projects[i].getProject().hasNature(natureId) == with)
          result.add(projects[i]);
      } catch (CoreException e) {
        // a project closed meanwhile is left out
      }
    }
    return (IJavaProject[]) result.toArray(new IJavaProject[result.size()]);
  }

  /**
   * The project's own source folders.
   */
  public static IPackageFragmentRoot[] getSourcePackageFragmentRoots(IJavaProject project) {
    List result = new ArrayList();
    try {
      IPackageFragmentRoot[] roots = project.getPackageFragmentRoots();
      for (int i = 0; i < roots.length; i++) {
        if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE)
          result.add(roots[i]);
      }
    } catch (JavaModelException e) {
      // no classpath: no source folders
    }
    return (IPackageFragmentRoot[]) result.toArray(new IPackageFragmentRoot[result.size()]);
  }

  /**
   * Workspace paths of the source folders, e.g. /app/src.
   */
  public static IPath[] getSourcePackageFragmentRootFullPaths(IJavaProject project) {
    IPackageFragmentRoot[] roots = getSourcePackageFragmentRoots(project);
    IPath[] paths = new IPath[roots.length];
    for (int i = 0; i < roots.length; i++)
      paths[i] = roots[i].getPath();
    return paths;
  }

  /**
   * Project-relative paths of the source folders, e.g. src.
   */
  public static IPath[] getSourcePackageFragmentRootPaths(IJavaProject project) {
    IPath[] paths = getSourcePackageFragmentRootFullPaths(project);
    for (int i = 0; i < paths.length; i++)
      paths[i] = paths[i].removeFirstSegments(1);
    return paths;
  }

  /**
   * True when the workspace path lies in one of the project's source folders. The path may name
   * a resource that does not exist yet; a missing leading slash is tolerated.
   */
  public static boolean isOnClasspath(IProject project, IPath path) {
    IJavaProject javaProject = getJavaProject(project);
    if (javaProject == null)
      return false;
    IPath[] roots = getSourcePackageFragmentRootFullPaths(javaProject);
    for (int i = 0; i < roots.length; i++) {
      if (roots[i].isPrefixOf(path.makeAbsolute()))
        return true;
    }
    return false;
  }

  /**
   * The path relative to the source folder holding it, e.g. /app/src/hibernate.cfg.xml gives
   * hibernate.cfg.xml. A path outside every source folder is returned unchanged.
   */
  public static IPath makeClasspathRelative(IProject project, IPath path) {
    IJavaProject javaProject = getJavaProject(project);
    if (javaProject != null) {
      IPath[] roots = getSourcePackageFragmentRootFullPaths(javaProject);
      for (int i = 0; i < roots.length; i++) {
        if (roots[i].isPrefixOf(path.makeAbsolute()))
          return path.makeAbsolute().removeFirstSegments(roots[i].segmentCount()).makeRelative();
      }
    }
    return path;
  }

  /**
   * True when the raw classpath has a container entry with that path.
   */
  public static boolean isContainerOnClasspath(IJavaProject project, String containerPath) {
    if (project == null)
      return false;
    IPath path = new Path(containerPath);
    try {
      IClasspathEntry[] entries = project.getRawClasspath();
      for (int i = 0; i < entries.length; i++) {
        if (entries[i].getEntryKind() == IClasspathEntry.CPE_CONTAINER && entries[i].getPath().equals(path))
          return true;
      }
    } catch (JavaModelException e) {
      // unreadable classpath: not on it
    }
    return false;
  }

  /**
   * The classpath container path of a JDT user library.
   */
  public static IPath getUserLibraryPath(String libraryName) {
    return new Path(JavaCore.USER_LIBRARY_CONTAINER_ID).append(libraryName);
  }

  /**
   * "a.b.C" gives "C".
   */
  public static String getBaseClassname(String qualifiedName) {
    return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
  }

  /**
   * "a.b.C" gives "a.b"; an unqualified name or null gives "".
   */
  public static String getPackageName(String qualifiedName) {
    if (qualifiedName == null || qualifiedName.lastIndexOf('.') < 0)
      return "";
    return qualifiedName.substring(0, qualifiedName.lastIndexOf('.'));
  }
}
