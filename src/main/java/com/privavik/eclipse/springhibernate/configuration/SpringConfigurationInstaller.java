package com.privavik.eclipse.springhibernate.configuration;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.builder.HibernateInstallerSupport;
import com.privavik.eclipse.springhibernate.SpringHibernatePlugin;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;

/**
 * Sets up a project's Spring beans file and copies library jars into the project.
 */
public class SpringConfigurationInstaller extends HibernateInstallerSupport {

  /**
   * Creates the beans file when asked and lists it among the project's Spring bean config files.
   * @param createNew create the file as an empty beans file
   * @param overwrite with createNew, replace an existing file by an empty one
   * @param addToSpringConfigs list the file among the project's bean config files
   * @param springVersion the project's Spring version; the file written uses the Spring 1.2 DTD,
   *          which Spring 1.2 and 2.x both read, whatever the version
   */
  public static IStatus installConfigFile(IProject project, IFile configFile, boolean createNew,
      boolean overwrite, boolean addToSpringConfigs, String springVersion, IProgressMonitor monitor) {
    monitor.beginTask("", 2);
    try {
      if (createNew) {
        if (overwrite && configFile.exists())
          configFile.delete(true, monitor);
        new SpringBeansConfigFile(configFile, true, false).release();
      }
      monitor.worked(1);
      if (addToSpringConfigs)
        BeansCorePlugin.getModel().getProject(project).addConfig(configFile);
      return Util.getOKStatus();
    } catch (CoreException e) {
      SpringHibernatePlugin.getDefault().log(e);
      return e.getStatus();
    } finally {
      monitor.done();
    }
  }

  /**
   * The files at lib/<jar name> in the project that already exist, for jars that exist on disk.
   */
  public static IFile[] findPathCollisions(IProject project, IPath lib, IPath[] jars) {
    return HibernateInstallerSupport.findPathCollisions(project, lib, jars);
  }

  /**
   * Copies the jars into the project folder lib and optionally adds the copies to the build path.
   * A jar that exists there is kept unless overwrite is set.
   */
  public static IStatus installLibraries(IProject project, IPath lib, IPath[] jars, boolean overwrite,
      boolean addToClasspath, IProgressMonitor monitor) {
    ArrayList copied = new ArrayList();
    ArrayList errors = new ArrayList();
    monitor.beginTask("", jars.length + 1);
    try {
      for (int i = 0; i < jars.length; i++) {
        Object result = installLibrary(project, jars[i], lib, overwrite, monitor);
        if (result instanceof IPath)
          copied.add(result);
        else if (result != null)
          errors.add(result);
        monitor.worked(1);
      }
      installClassPathEntry(project, copied, addToClasspath, monitor);
    } finally {
      monitor.done();
    }
    if (errors.isEmpty())
      return Util.getOKStatus();
    return new MultiStatus("com.privavik.eclipse.hibernate", 0,
        (IStatus[]) errors.toArray(new IStatus[errors.size()]), "Some libraries could not be copied.", null);
  }
}
