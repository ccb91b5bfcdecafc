package com.privavik.eclipse.core.librarymgmt;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.statushandlers.StatusManager;

import com.privavik.eclipse.core.util.Util;

/**
 * The declared library modules (modules.properties in this package). Loading them also sets
 * each module's default jar list, the .jar/.zip files of its folder, as the default of its
 * classpath preference.
 */
public class ModuleManager {

  private static List modules;

  private ModuleManager() {
  }

  /**
   * The modules of the plug-in, in declaration order.
   */
  public static Module[] getModules(Plugin plugin) {
    return getModules(plugin.getBundle().getSymbolicName());
  }

  /**
   * The modules of the plug-in listed under the category (a version such as "3.1").
   */
  public static Module[] getModules(Plugin plugin, String category) {
    Module[] all = getModules(plugin);
    List result = new ArrayList();
    for (int i = 0; i < all.length; i++) {
      if (category.equals(all[i].getCategory()))
        result.add(all[i]);
    }
    return (Module[]) result.toArray(new Module[result.size()]);
  }

  /**
   * The modules owned by the plug-in id, in declaration order.
   */
  public static Module[] getModules(String pluginId) {
    List result = new ArrayList();
    for (Iterator it = getAllModules().iterator(); it.hasNext();) {
      Module module = (Module) it.next();
      if (pluginId.equals(module.getOwner()))
        result.add(module);
    }
    return (Module[]) result.toArray(new Module[result.size()]);
  }

  /**
   * The module of that id, or null.
   */
  public static Module getModule(String id) {
    for (Iterator it = getAllModules().iterator(); it.hasNext();) {
      Module module = (Module) it.next();
      if (module.getId().equals(id))
        return module;
    }
    return null;
  }

  /**
   * The declared modules the module requires.
   */
  public static Module[] getRequiredModules(Module module) {
    String[] ids = module.getRequiredIds();
    List result = new ArrayList();
    for (int i = 0; i < ids.length; i++) {
      Module required = getModule(ids[i]);
      if (required != null)
        result.add(required);
    }
    return (Module[]) result.toArray(new Module[result.size()]);
  }

  /**
   * Reads the modules again (so default jar lists see the current folders) and rebinds the
   * plug-in's library containers in every project using them, so they pick up the stored jar
   * lists.
   */
  public static void flushModules(Plugin plugin) {
    synchronized (ModuleManager.class) {
      modules = null;
    }
    Module[] owned = getModules(plugin);
    for (int i = 0; i < owned.length; i++) {
      try {
        MEClasspathContainerManager.updateProjects(owned[i].getMeLibraryId());
      } catch (CoreException e) {
        StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG);
      }
    }
  }

  /**
   * The module whose classpath container has that id, or null.
   */
  static Module getModuleByLibraryId(String libraryId) {
    for (Iterator it = getAllModules().iterator(); it.hasNext();) {
      Module module = (Module) it.next();
      if (module.getMeLibraryId().equals(libraryId))
        return module;
    }
    return null;
  }

  private static synchronized List getAllModules() {
    if (modules == null)
      modules = load();
    return modules;
  }

  private static List load() {
    Properties declarations = new Properties();
    try {
      InputStream in = ModuleManager.class.getResourceAsStream("modules.properties");
      try {
        declarations.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read the library module declarations", e);
    }
    IPreferenceStore store = MEClasspathContainerManager.getPreferenceStore();
    List result = new ArrayList();
    String[] ids = split(declarations.getProperty("modules"));
    for (int i = 0; i < ids.length; i++) {
      String id = ids[i];
      Module module = new Module(id, declarations.getProperty(id + ".name"),
          declarations.getProperty(id + ".owner"), declarations.getProperty(id + ".category"),
          declarations.getProperty(id + ".library"), declarations.getProperty(id + ".folder"),
          split(declarations.getProperty(id + ".requires", "")));
      store.setDefault(MEClasspathContainerManager.containerId2ClasspathPreferenceKey(module.getMeLibraryId()),
          getDefaultClasspath(module));
      result.add(module);
    }
    return result;
  }

  /**
   * The sorted .jar/.zip files of the module's folder, joined with ';', each written as
   * <classpath variable>/<path>/<file>.
   */
  private static String getDefaultClasspath(Module module) {
    IPath folder = new Path(module.getFolder());
    IPath location = JavaCore.getResolvedVariablePath(folder);
    String[] names = location != null ? location.toFile().list(Util.getJarZipFilenameFilter()) : null;
    if (names == null)
      return "";
    Arrays.sort(names);
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < names.length; i++) {
      if (i > 0)
        result.append(';');
      result.append(folder.append(names[i]).toString());
    }
    return result.toString();
  }

  private static String[] split(String list) {
    List result = new ArrayList();
    String[] parts = list.split(",");
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].trim().length() > 0)
        result.add(parts[i].trim());
    }
    return (String[]) result.toArray(new String[result.size()]);
  }
}
