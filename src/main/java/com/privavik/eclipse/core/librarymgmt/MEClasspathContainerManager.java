package com.privavik.eclipse.core.librarymgmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;

/**
 * The classpath containers of the library modules, one per module, with the module's library id
 * as container path. Registered with JDT as the initializer of each library id. A container's
 * jars are its preference melibrary.<library id>.classpath: entries joined with ';', each an
 * absolute path or <classpath variable>/<path>.
 */
public class MEClasspathContainerManager extends ClasspathContainerInitializer {

  public void initialize(IPath containerPath, IJavaProject project) throws CoreException {
    JavaCore.setClasspathContainer(containerPath, new IJavaProject[] { project },
        new IClasspathContainer[] { newMEClasspathContainer(containerPath.segment(0)) }, null);
  }

  public static String containerId2ClasspathPreferenceKey(String libraryId) {
    return "melibrary." + libraryId + ".classpath";
  }

  /**
   * A handle of a project that never exists, for JDT calls that need a project but must change
   * none: JDT keeps a container set on it without using it. The projects using a library are
   * rebound by ModuleManager.flushModules.
   */
  public static IJavaProject getPlaceholderProject() {
    return JavaCore.create(Util.getWorkspaceRoot().getProject(".melibrary-placeholder"));
  }

  /**
   * The container of the library as its preference now lists it.
   *
   * @throws CoreException when no module declares the library
   */
  public static MEClasspathContainer newMEClasspathContainer(String libraryId) throws CoreException {
    Module module = ModuleManager.getModuleByLibraryId(libraryId);
    if (module == null)
      throw new CoreException(new Status(IStatus.ERROR, HibernateCore.PLUGIN_ID, "No library module " + libraryId));
    String[] paths = getPreferenceStore().getString(containerId2ClasspathPreferenceKey(libraryId)).split(";");
    List entries = new ArrayList();
    for (int i = 0; i < paths.length; i++) {
      if (paths[i].trim().length() == 0)
        continue;
      IPath path = new Path(paths[i].trim());
      IPath resolved = path.isAbsolute() ? path : JavaCore.getResolvedVariablePath(path);
      if (resolved != null)
        entries.add(JavaCore.newLibraryEntry(resolved, null, null));
    }
    return new MEClasspathContainer(module.getName(), new Path(libraryId),
        (IClasspathEntry[]) entries.toArray(new IClasspathEntry[entries.size()]));
  }

  /**
   * Gives every open Java project whose build path holds the library a fresh container.
   */
  static void updateProjects(String libraryId) throws CoreException {
    IJavaProject[] projects = JavaMetaUtils.getJavaProjects();
    List affected = new ArrayList();
    for (int i = 0; i < projects.length; i++) {
      if (JavaMetaUtils.isContainerOnClasspath(projects[i], libraryId))
        affected.add(projects[i]);
    }
    if (affected.isEmpty())
      return;
    IClasspathContainer[] containers = new IClasspathContainer[affected.size()];
    Arrays.fill(containers, newMEClasspathContainer(libraryId));
    JavaCore.setClasspathContainer(new Path(libraryId),
        (IJavaProject[]) affected.toArray(new IJavaProject[affected.size()]), containers, null);
  }

  /**
   * Where the library preferences live.
   */
  static IPreferenceStore getPreferenceStore() {
    return HibernateCore.getDefault().getPreferenceStore();
  }

  /**
   * A library module's jars as a classpath container.
   */
  public static class MEClasspathContainer implements IClasspathContainer {

    private final String description;
    private final IPath path;
    private final IClasspathEntry[] entries;

    MEClasspathContainer(String description, IPath path, IClasspathEntry[] entries) {
      this.description = description;
      this.path = path;
      this.entries = entries;
    }

    public IClasspathEntry[] getClasspathEntries() {
      return entries;
    }

    public String getDescription() {
      return description;
    }

    public int getKind() {
      return K_APPLICATION;
    }

    public IPath getPath() {
      return path;
    }

    /**
     * The build path entry that refers to this container.
     */
    public IClasspathEntry asIClasspathEntry() {
      return JavaCore.newContainerEntry(path);
    }
  }
}
