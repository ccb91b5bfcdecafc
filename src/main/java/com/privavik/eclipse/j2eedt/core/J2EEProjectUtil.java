package com.privavik.eclipse.j2eedt.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Project natures, builders and settings of J2EE and plain Java projects.
 */
public class J2EEProjectUtil {

  private static final String SETTINGS_NODE = "com.privavik.eclipse.j2eedt.core";

  private J2EEProjectUtil() {
  }

  public static boolean hasWebNature(IProject project) {
    return J2EECore.getDefault().getWebProject(project) != null;
  }

  /**
   * Adds the natures the project does not have yet, in the given order.
   */
  public static void addNatures(String[] natureIds, IProject project, IProgressMonitor monitor) throws CoreException {
    IProjectDescription description = project.getDescription();
    List natures = new ArrayList(Arrays.asList(description.getNatureIds()));
    for (int i = 0; i < natureIds.length; i++) {
      if (!natures.contains(natureIds[i]))
        natures.add(natureIds[i]);
    }
    description.setNatureIds((String[]) natures.toArray(new String[natures.size()]));
    project.setDescription(description, monitor);
  }

  /**
   * Removes the nature if the project has it. A failure is logged.
   */
  public static void removeNature(String natureId, IProject project, IProgressMonitor monitor) {
    try {
      IProjectDescription description = project.getDescription();
      List natures = new ArrayList(Arrays.asList(description.getNatureIds()));
      if (natures.remove(natureId)) {
        description.setNatureIds((String[]) natures.toArray(new String[natures.size()]));
        project.setDescription(description, monitor);
      }
    } catch (CoreException e) {
      StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG);
    }
  }

  /**
   * The description's build command for the builder, or null.
   */
  public static ICommand getBuilderCommand(String builderId, IProjectDescription description) {
    ICommand[] commands = description.getBuildSpec();
    for (int i = 0; i < commands.length; i++) {
      if (builderId.equals(commands[i].getBuilderName()))
        return commands[i];
    }
    return null;
  }

  /**
   * Puts the command into the description's build spec, replacing the command of the same
   * builder or appending it. The description still has to be set on the project.
   */
  public static void setBuilderCommand(IProjectDescription description, ICommand command) {
    List commands = new ArrayList(Arrays.asList(description.getBuildSpec()));
    ICommand old = getBuilderCommand(command.getBuilderName(), description);
    if (old != null)
      commands.set(commands.indexOf(old), command);
    else
      commands.add(command);
    description.setBuildSpec((ICommand[]) commands.toArray(new ICommand[commands.size()]));
  }

  /**
   * The project-scope preferences node the J2EE tools keep their settings in.
   */
  public static IEclipsePreferences getProjectSettings(IProject project) {
    return new ProjectScope(project).getNode(SETTINGS_NODE);
  }

  /**
   * Saves the settings (to the project's .settings folder). A failure is logged.
   */
  public static void flushProjectSettings(IEclipsePreferences settings) {
    try {
      settings.flush();
    } catch (BackingStoreException e) {
      StatusManager.getManager().handle(new org.eclipse.core.runtime.Status(
          org.eclipse.core.runtime.IStatus.ERROR, SETTINGS_NODE, "Cannot save project settings", e), StatusManager.LOG);
    }
  }
}
