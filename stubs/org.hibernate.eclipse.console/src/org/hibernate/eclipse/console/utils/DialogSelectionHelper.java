/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: a dialog choosing workspace files
 * or folders.
 */
package org.hibernate.eclipse.console.utils;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.hibernate.eclipse.console.HibernateConsolePlugin;

public class DialogSelectionHelper {

  /**
   * Offers the workspace's folders and the files whose names end with one of fileExtensions,
   * except usedEntries. Returns the full paths chosen, or null when cancelled.
   */
  public static IPath[] chooseFileEntries(Shell shell, IPath initialSelection, IPath[] usedEntries, String title,
      String message, final String[] fileExtensions, boolean allowMultiple, final boolean allowDirectories,
      final boolean allowFiles) {
    final List used = Arrays.asList(usedEntries);
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell, new WorkbenchLabelProvider(),
        new WorkbenchContentProvider());
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setAllowMultiple(allowMultiple);
    dialog.setInput(root);
    dialog.addFilter(new ViewerFilter() {
      public boolean select(Viewer viewer, Object parent, Object element) {
        if (element instanceof IContainer) {
          return true;
        }
        IFile file = (IFile) element;
        for (int i = 0; i < fileExtensions.length; i++) {
          if (file.getName().endsWith(fileExtensions[i]) && !used.contains(file.getFullPath())) {
            return true;
          }
        }
        return false;
      }
    });
    dialog.setValidator(new ISelectionStatusValidator() {
      public IStatus validate(Object[] selection) {
        for (int i = 0; i < selection.length; i++) {
          if (selection[i] instanceof IFile ? !allowFiles : !allowDirectories) {
            return new Status(IStatus.ERROR, HibernateConsolePlugin.ID, "");
          }
        }
        return new Status(IStatus.OK, HibernateConsolePlugin.ID, "");
      }
    });
    if (initialSelection != null && root.findMember(initialSelection) != null) {
      dialog.setInitialSelection(root.findMember(initialSelection));
    }
    if (dialog.open() != Window.OK) {
      return null;
    }
    Object[] result = dialog.getResult();
    IPath[] paths = new IPath[result.length];
    for (int i = 0; i < result.length; i++) {
      paths[i] = ((IResource) result[i]).getFullPath();
    }
    return paths;
  }
}
