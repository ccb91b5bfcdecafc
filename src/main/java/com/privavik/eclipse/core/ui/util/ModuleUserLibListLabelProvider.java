package com.privavik.eclipse.core.ui.util;

import org.eclipse.jdt.ui.ISharedImages;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import com.privavik.eclipse.core.librarymgmt.Module;

/**
 * Labels a list of libraries: library modules by their name, user libraries (given by name) as
 * they are.
 */
public class ModuleUserLibListLabelProvider extends LabelProvider {

  public String getText(Object element) {
    if (element instanceof Module)
      return ((Module) element).getName();
    return String.valueOf(element);
  }

  public Image getImage(Object element) {
    return JavaUI.getSharedImages().getImage(ISharedImages.IMG_OBJS_LIBRARY);
  }
}
