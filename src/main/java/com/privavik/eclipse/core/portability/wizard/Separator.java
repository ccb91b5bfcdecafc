package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A line (or empty space) spanning a whole grid row.
 */
public class Separator extends DialogField {

  private final int style;

  /**
   * @param style label style, e.g. SWT.SEPARATOR | SWT.HORIZONTAL
   */
  public Separator(int style) {
    this.style = style;
  }

  public void doFillIntoGrid(Composite parent, int nColumns) {
    doFillIntoGrid(parent, nColumns, 4);
  }

  public void doFillIntoGrid(Composite parent, int nColumns, int height) {
    Label separator = new Label(parent, style);
    GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
    gd.horizontalSpan = nColumns;
    gd.heightHint = height;
    separator.setLayoutData(gd);
  }
}
