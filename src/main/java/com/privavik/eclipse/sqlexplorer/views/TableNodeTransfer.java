package com.privavik.eclipse.sqlexplorer.views;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drag and drop of table nodes (an Object[] of TableNode) within the workbench. The nodes stay
 * in memory; only a marker goes through the native drag and drop.
 */
public class TableNodeTransfer extends ByteArrayTransfer {

  private static final String TYPE_NAME = "com.privavik.eclipse.sqlexplorer.tablenodes";
  private static final int TYPE_ID = registerType(TYPE_NAME);
  private static final TableNodeTransfer INSTANCE = new TableNodeTransfer();

  private Object data;

  public static TableNodeTransfer getInstance() {
    return INSTANCE;
  }

  protected String[] getTypeNames() {
    return new String[] { TYPE_NAME };
  }

  protected int[] getTypeIds() {
    return new int[] { TYPE_ID };
  }

  protected void javaToNative(Object object, TransferData transferData) {
    data = object;
    super.javaToNative(TYPE_NAME.getBytes(), transferData);
  }

  protected Object nativeToJava(TransferData transferData) {
    return super.nativeToJava(transferData) != null ? data : null;
  }
}
