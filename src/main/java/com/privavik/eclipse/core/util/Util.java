package com.privavik.eclipse.core.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Static helpers for the workbench, the workspace, selections, Java projects and strings.
 */
public class Util {

  private Util() {
  }

  public static IWorkbench getWorkbench() {
    return PlatformUI.getWorkbench();
  }

  public static IWorkbench getActiveWorkbench() {
    return getWorkbench();
  }

  /**
   * The active workbench window, looked up on the display thread so that jobs may call it too.
   * While a dialog is active the workbench reports no active window; the first window is given
   * then.
   */
  public static IWorkbenchWindow getActiveWorkbenchWindow() {
    final IWorkbenchWindow[] result = new IWorkbenchWindow[1];
    Display.getDefault().syncExec(new Runnable() {
      public void run() {
        IWorkbench workbench = getWorkbench();
        result[0] = workbench.getActiveWorkbenchWindow();
        if (result[0] == null && workbench.getWorkbenchWindowCount() > 0)
          result[0] = workbench.getWorkbenchWindows()[0];
      }
    });
    return result[0];
  }

  public static IWorkbenchPage getActivePage() {
    final IWorkbenchWindow window = getActiveWorkbenchWindow();
    if (window == null)
      return null;
    final IWorkbenchPage[] result = new IWorkbenchPage[1];
    Display.getDefault().syncExec(new Runnable() {
      public void run() {
        result[0] = window.getActivePage();
      }
    });
    return result[0];
  }

  /**
   * The shell that has the focus (a dialog, for instance), else the active window's shell.
   */
  public static Shell getActiveShell() {
    final Shell[] result = new Shell[1];
    Display.getDefault().syncExec(new Runnable() {
      public void run() {
        result[0] = Display.getDefault().getActiveShell();
      }
    });
    if (result[0] == null) {
      IWorkbenchWindow window = getActiveWorkbenchWindow();
      if (window != null)
        result[0] = window.getShell();
    }
    return result[0];
  }

  /**
   * The selection of the active window, or null.
   */
  public static ISelection getCurrentSelection() {
    final IWorkbenchWindow window = getActiveWorkbenchWindow();
    if (window == null)
      return null;
    final ISelection[] result = new ISelection[1];
    Display.getDefault().syncExec(new Runnable() {
      public void run() {
        result[0] = window.getSelectionService().getSelection();
      }
    });
    return result[0];
  }

  /**
   * The resource behind the first element of a structured selection (a resource, a Java element
   * or anything adaptable to a resource), or null.
   */
  public static IResource extractSelection(ISelection selection) {
    if (!(selection instanceof IStructuredSelection))
      return null;
    Object element = ((IStructuredSelection) selection).getFirstElement();
    if (element instanceof IResource)
      return (IResource) element;
    if (element instanceof IJavaElement)
      return ((IJavaElement) element).getResource();
    if (element instanceof IAdaptable)
      return (IResource) ((IAdaptable) element).getAdapter(IResource.class);
    return null;
  }

  /**
   * Sets the selection of the part again, so that the actions contributed to it recompute their
   * enablement (after a project changed, for instance).
   */
  public static void reselectProject(IWorkbenchPart part, IAction action, ISelection selection) {
    if (part == null || selection == null)
      return;
    ISelectionProvider provider = part.getSite().getSelectionProvider();
    if (provider != null) {
      provider.setSelection(StructuredSelection.EMPTY);
      provider.setSelection(selection);
    }
  }

  public static IWorkspace getWorkspace() {
    return ResourcesPlugin.getWorkspace();
  }

  public static IWorkspaceRoot getWorkspaceRoot() {
    return getWorkspace().getRoot();
  }

  /**
   * The existing project of that name, or null.
   */
  public static IProject getProject(String name) {
    if (isNullOrEmpty(name) || !Path.ROOT.isValidSegment(name))
      return null;
    IProject project = getWorkspaceRoot().getProject(name);
    return project.exists() ? project : null;
  }

  /**
   * The existing folder at that workspace path, or null.
   */
  public static IFolder getFolder(Path path) {
    IResource resource = getWorkspaceRoot().findMember(path);
    return resource instanceof IFolder ? (IFolder) resource : null;
  }

  /**
   * The Java project of an open project with the Java nature, or null.
   */
  public static IJavaProject getJavaProject(IProject project) {
    return JavaMetaUtils.getJavaProject(project);
  }

  public static IJavaProject[] getJavaProjects() {
    return JavaMetaUtils.getJavaProjects();
  }

  /**
   * The folder a plug-in is installed in, as a file system path.
   */
  public static IPath getPluginOSPath(Plugin plugin) {
    try {
      File file = FileLocator.getBundleFile(plugin.getBundle());
      return new Path(file.getAbsolutePath());
    } catch (IOException e) {
      throw new IllegalStateException("Cannot locate plug-in " + plugin.getBundle().getSymbolicName(), e);
    }
  }

  /**
   * Accepts the names of .jar and .zip files.
   */
  public static FilenameFilter getJarZipFilenameFilter() {
    return new FilenameFilter() {
      public boolean accept(File dir, String name) {
        String lower = name.toLowerCase();
        return (lower.endsWith(".jar") || lower.endsWith(".zip")) && new File(dir, name).isFile();
      }
    };
  }

  public static boolean isWindowsPlatform() {
    return File.separatorChar == '\\';
  }

  /**
   * True when the running Java is at least major.minor.micro. Java 9 and later count as major 9
   * and above, so 1.x levels compare below them.
   */
  public static boolean testJreVersion(int major, int minor, int micro) {
    Runtime.Version version = Runtime.version();
    int[] running = { version.feature(), version.interim(), version.update() };
    int[] wanted = { major, minor, micro };
    for (int i = 0; i < 3; i++) {
      if (running[i] != wanted[i])
        return running[i] > wanted[i];
    }
    return true;
  }

  /**
   * An OK status with an empty message, so a wizard page showing it keeps its description.
   */
  public static IStatus getOKStatus() {
    return new StatusInfo(IStatus.OK, "");
  }

  /**
   * The more severe of the two; the second when both are equally severe.
   */
  public static IStatus mostSevere(IStatus first, IStatus second) {
    return StatusUtil.getMoreSevere(first, second);
  }

  /**
   * The pattern with {0} replaced by the argument.
   */
  public static String format(String pattern, String argument) {
    return MessageFormat.format(pattern, new Object[] { argument });
  }

  /**
   * The trimmed string; "" for null.
   */
  public static String trimString(String s) {
    return s == null ? "" : s.trim();
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isNullOrEmpty(String[] array) {
    return array == null || array.length == 0;
  }

  public static boolean isNullOrEmpty(IClasspathEntry[] array) {
    return array == null || array.length == 0;
  }
}
