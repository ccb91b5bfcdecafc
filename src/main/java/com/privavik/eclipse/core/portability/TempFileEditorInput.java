package com.privavik.eclipse.core.portability;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * Editor input over a temporary file outside the workspace, shown under a given name. It is not
 * kept when the workbench closes.
 */
public class TempFileEditorInput extends FileStoreEditorInput {

  private final String name;

  public TempFileEditorInput(IFileStore fileStore, String name) {
    super(fileStore);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public IPersistableElement getPersistable() {
    return null;
  }
}
