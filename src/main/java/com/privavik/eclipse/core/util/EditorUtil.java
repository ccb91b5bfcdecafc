package com.privavik.eclipse.core.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Opens editors in the active workbench page. Failures are shown to the user and logged; the
 * methods then return null.
 */
public class EditorUtil {

  private EditorUtil() {
  }

  /**
   * Opens the given editor on any input, also one that is not a workspace file (a file store, for
   * instance).
   */
  public static IEditorPart openEditor(IEditorInput input, String editorId) {
    try {
      return Util.getActivePage().openEditor(input, editorId);
    } catch (PartInitException e) {
      StatusManager.getManager().handle(e.getStatus(), StatusManager.SHOW | StatusManager.LOG);
      return null;
    }
  }

  /**
   * Opens the workbench's default editor for the file.
   */
  public static IEditorPart openDefaultEditor(IFile file) {
    try {
      return IDE.openEditor(Util.getActivePage(), file);
    } catch (PartInitException e) {
      StatusManager.getManager().handle(e.getStatus(), StatusManager.SHOW | StatusManager.LOG);
      return null;
    }
  }
}
