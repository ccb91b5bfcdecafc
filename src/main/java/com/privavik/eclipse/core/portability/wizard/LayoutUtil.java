/*
 * Static helpers that forward each call unchanged, with the same arguments, to the JDT internal
 * LayoutUtil method of the same name; the class holds no state of its own.
 */
package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.swt.widgets.Control;

/**
 * Grid layout helpers, done by JDT's LayoutUtil.
 */
public class LayoutUtil {

  public static void setHorizontalSpan(Control control, int span) {
    org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil.setHorizontalSpan(control, span);
  }

  public static void setWidthHint(Control control, int widthHint) {
    org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil.setWidthHint(control, widthHint);
  }

  public static void setHorizontalGrabbing(Control control) {
    org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil.setHorizontalGrabbing(control);
  }
}
