package com.privavik.eclipse.sqlexplorer.model;

/**
 * A schema or a catalog: the node that holds the table type nodes.
 */
public interface ISchemaCatalogNode extends IDatabaseModelElement {

  String getName();
}
