package com.privavik.eclipse.sqlexplorer.model;

/**
 * A node of the database tree.
 */
public interface IDatabaseModelElement {

  /**
   * The node above, or null for a session node.
   */
  IDatabaseModelElement getParent();

  /**
   * The nodes below, read from the database on first call. Never throws: a database error is
   * logged and gives no children.
   */
  Object[] getChildren();
}
