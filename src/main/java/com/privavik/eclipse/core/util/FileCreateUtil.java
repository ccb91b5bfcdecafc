package com.privavik.eclipse.core.util;

import java.io.InputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Writes a stream into a workspace file, creating the missing folders on the way and replacing
 * the file's contents when it exists.
 */
public class FileCreateUtil {

  private final IPath containerPath;
  private final String fileName;
  private final InputStream contents;

  /**
   * @param containerFullPath workspace path of the folder (or project) to hold the file
   * @param workbench the caller's workbench; writing the file needs nothing from it
   */
  public FileCreateUtil(String containerFullPath, String fileName, InputStream contents, IWorkbench workbench) {
    this.containerPath = new Path(containerFullPath);
    this.fileName = fileName;
    this.contents = contents;
  }

  /**
   * Returns the written file, or null when it could not be written (the cause is logged).
   */
  public IFile createNewFile() {
    try {
      IContainer container = containerPath.segmentCount() == 1
          ? (IContainer) Util.getWorkspaceRoot().getProject(containerPath.segment(0))
          : Util.getWorkspaceRoot().getFolder(containerPath);
      createFolders(container);
      IFile file = container.getFile(new Path(fileName));
      if (file.exists())
        file.setContents(contents, true, true, null);
      else
        file.create(contents, true, null);
      return file;
    } catch (CoreException e) {
      StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG);
      return null;
    }
  }

  private static void createFolders(IContainer container) throws CoreException {
    if (container.exists() || !(container instanceof IFolder))
      return;
    createFolders(container.getParent());
    ((IFolder) container).create(true, true, null);
  }
}
