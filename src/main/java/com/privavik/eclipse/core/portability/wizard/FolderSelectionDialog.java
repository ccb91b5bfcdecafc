package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Shell;

/**
 * A folder tree with a "Create New Folder" button: JDT's FolderSelectionDialog.
 */
public class FolderSelectionDialog extends
    org.eclipse.jdt.internal.ui.wizards.buildpaths.FolderSelectionDialog {

  public FolderSelectionDialog(Shell parent, ILabelProvider labelProvider,
      ITreeContentProvider contentProvider) {
    super(parent, labelProvider, contentProvider);
  }
}
