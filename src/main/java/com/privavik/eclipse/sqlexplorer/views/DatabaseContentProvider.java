package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.model.ColumnNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content of database nodes. The input is the array of the top nodes.
 */
public class DatabaseContentProvider implements ITreeContentProvider {

  public Object[] getElements(Object input) {
    return (Object[]) input;
  }

  public Object[] getChildren(Object element) {
    return element instanceof IDatabaseModelElement
        ? ((IDatabaseModelElement) element).getChildren() : new Object[0];
  }

  public Object getParent(Object element) {
    return element instanceof IDatabaseModelElement
        ? ((IDatabaseModelElement) element).getParent() : null;
  }

  /**
   * True for every node but a column, so that nothing is read before a node is expanded.
   */
  public boolean hasChildren(Object element) {
    return !(element instanceof ColumnNode);
  }
}
