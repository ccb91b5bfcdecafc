/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: console configuration preferences
 * given as workspace paths, resolved to files on disk.
 */
package org.hibernate.eclipse.console;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.hibernate.console.HibernateConsoleRuntimeException;
import org.hibernate.console.preferences.ConsoleConfigurationPreferences;

public class EclipseConsoleConfigurationPreferences implements ConsoleConfigurationPreferences {

  private final String name;
  private final String entityResolverName;
  private final IPath cfgFile;
  private final IPath[] customClasspath;

  /**
   * useAnnotations, propertyFile and mappings are not supported by this stand-in; its callers
   * pass false, null and none.
   */
  public EclipseConsoleConfigurationPreferences(String name, boolean useAnnotations, String entityResolverName,
      IPath cfgFile, IPath propertyFile, IPath[] mappings, IPath[] customClasspath) {
    this.name = name;
    this.entityResolverName = entityResolverName;
    this.cfgFile = cfgFile;
    this.customClasspath = customClasspath;
  }

  public String getName() {
    return name;
  }

  public String getEntityResolverName() {
    return entityResolverName;
  }

  /** Workspace path of the hibernate.cfg.xml, or null. */
  public IPath getCfgFile() {
    return cfgFile;
  }

  public File getConfigXMLFile() {
    return cfgFile != null ? toFile(cfgFile) : null;
  }

  /** Workspace paths are resolved to their location; other paths are taken as file system paths.
   * Null entries are skipped. */
  public URL[] getCustomClassPathURLS() {
    List urls = new ArrayList();
    for (int i = 0; i < customClasspath.length; i++) {
      if (customClasspath[i] != null) {
        try {
          urls.add(toFile(customClasspath[i]).toURI().toURL());
        } catch (MalformedURLException e) {
          throw new HibernateConsoleRuntimeException(e);
        }
      }
    }
    return (URL[]) urls.toArray(new URL[urls.size()]);
  }

  private static File toFile(IPath path) {
    IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
    return resource != null && resource.getLocation() != null ? resource.getLocation().toFile() : path.toFile();
  }
}
