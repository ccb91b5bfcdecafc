package com.privavik.eclipse.sqlexplorer.model;

import java.util.List;

/**
 * A column of a table; a leaf.
 */
public class ColumnNode extends AbstractNode {

  ColumnNode(TableNode parent, String name) {
    super(parent, name);
  }

  protected void readChildren(List list) {
  }
}
