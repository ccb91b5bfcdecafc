package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.model.ColumnNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content of database nodes. The input is an array of nodes, or a node whose children are
 * shown.
 */
public class DatabaseContentProvider implements ITreeContentProvider {

  public Object[] getElements(Object input) {
    return input instanceof Object[] ? (Object[]) input : getChildren(input);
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
