package com.privavik.eclipse.sqlexplorer.model;

/**
 * A column of the table's primary key.
 */
public class KeyColumnNode extends ColumnNode {

  KeyColumnNode(TableNode parent, String name) {
    super(parent, name);
  }
}
