/*
 * Chooses each database node's image by its class. The text is left to LabelProvider's default,
 * which is the node's toString.
 */
package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.model.ColumnNode;
import com.privavik.eclipse.sqlexplorer.model.DatabaseNode;
import com.privavik.eclipse.sqlexplorer.model.KeyColumnNode;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Labels of database nodes: the node's name and an image for its kind.
 */
public class DatabaseLabelProvider extends LabelProvider {

  private final ImageRegistry images;

  /**
   * @param images the node images, from SQLExplorerPlugin.getExtensionManager()
   */
  public DatabaseLabelProvider(ImageRegistry images) {
    this.images = images;
  }

  public Image getImage(Object obj) {
    ISharedImages shared = PlatformUI.getWorkbench().getSharedImages();
    // Session nodes use the workbench's open or closed project image, depending on isConnected.
    if (obj instanceof SessionTreeNode)
      return shared.getImage(((SessionTreeNode) obj).isConnected()
          ? ISharedImages.IMG_OBJ_PROJECT : ISharedImages.IMG_OBJ_PROJECT_CLOSED);
    if (obj instanceof DatabaseNode)
      return images.get(SQLExplorerImages.DATABASE);
    if (obj instanceof TableNode)
      return images.get(SQLExplorerImages.TABLE);
    // KeyColumnNode is tested before ColumnNode because it is a subclass; the reverse order would
    // give key columns the plain column image.
    if (obj instanceof KeyColumnNode)
      return images.get(SQLExplorerImages.KEY_COLUMN);
    if (obj instanceof ColumnNode)
      return images.get(SQLExplorerImages.COLUMN);
    // Every other node, such as schema and table type nodes, shows as a folder.
    return shared.getImage(ISharedImages.IMG_OBJ_FOLDER);
  }
}
