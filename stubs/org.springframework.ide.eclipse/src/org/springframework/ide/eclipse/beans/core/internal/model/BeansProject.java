/* Stand-in for the Spring IDE class of this name: a project's list of Spring bean config files,
 * kept in the project file .springBeans as one project-relative path a line. */
package org.springframework.ide.eclipse.beans.core.internal.model;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.core.SpringCore;

public class BeansProject {

  private static final String DESCRIPTION_FILE = ".springBeans";

  private final IProject project;

  public BeansProject(IProject project) {
    this.project = project;
  }

  /** The listed config files that exist, in list order (BeansConfig elements). */
  public Collection getConfigs() {
    List configs = new ArrayList();
    for (Iterator it = readPaths().iterator(); it.hasNext();) {
      IFile file = project.getFile((String) it.next());
      if (file.exists())
        configs.add(new BeansConfig(file));
    }
    return configs;
  }

  /** The config of the given file, or null if the file is not listed. */
  public IBeansConfig getConfig(IFile file) {
    for (Iterator it = getConfigs().iterator(); it.hasNext();) {
      BeansConfig config = (BeansConfig) it.next();
      if (config.getConfigFile().equals(file))
        return config;
    }
    return null;
  }

  /** Adds the file to the list and saves it; a listed file is left alone. */
  public void addConfig(IFile file) throws CoreException {
    List paths = readPaths();
    String path = file.getProjectRelativePath().toString();
    if (paths.contains(path))
      return;
    paths.add(path);
    StringBuffer text = new StringBuffer();
    for (Iterator it = paths.iterator(); it.hasNext();)
      text.append(it.next()).append('\n');
    IFile description = project.getFile(DESCRIPTION_FILE);
    ByteArrayInputStream in = new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
    if (description.exists())
      description.setContents(in, true, false, null);
    else
      description.create(in, true, null);
  }

  /**
   * The Spring version on the project's build path: "2.0" when Spring 2's namespace support is
   * there, "1.2" for an older Spring, null when no Spring is found.
   */
  public String getSpringVersion() {
    IJavaProject javaProject = JavaCore.create(project);
    try {
      if (javaProject.exists()) {
        if (javaProject.findType("org.springframework.beans.factory.xml.NamespaceHandler") != null)
          return "2.0";
        if (javaProject.findType("org.springframework.beans.factory.BeanFactory") != null)
          return "1.2";
      }
    } catch (CoreException e) {
      SpringCore.log(e.getMessage(), e);
    }
    return null;
  }

  private List readPaths() {
    List paths = new ArrayList();
    IFile description = project.getFile(DESCRIPTION_FILE);
    if (!description.exists())
      return paths;
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(description.getContents(true), "UTF-8"));
      try {
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
          if (line.trim().length() > 0)
            paths.add(line.trim());
        }
      } finally {
        reader.close();
      }
    } catch (Exception e) {
      SpringCore.log(e.getMessage(), e);
    }
    return paths;
  }
}
