package com.privavik.eclipse.sqlexplorer.editors;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A read-only combo in an editor's tool bar. Subclasses react to a choice in
 * handleWidgetSelected.
 */
public class SQLEditorComboContributionItem extends ControlContribution {

  protected Combo combo;
  /** The index of the chosen item, or -1. */
  protected int selIndex = -1;
  private String[] items = new String[0];

  public SQLEditorComboContributionItem() {
    super("com.privavik.eclipse.sqlexplorer.editors.combo");
  }

  protected Control createControl(Composite parent) {
    combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
    combo.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        handleWidgetSelected(e);
      }
    });
    refresh(true);
    return combo;
  }

  public Combo getCombo() {
    return combo;
  }

  protected void handleWidgetSelected(SelectionEvent e) {
    selIndex = combo.getSelectionIndex();
    refresh(false);
  }

  /**
   * Keeps the items; the combo shows them once it exists.
   */
  public void setItems(String[] items) {
    this.items = items;
    refresh(true);
  }

  /**
   * Shows the chosen item again, after putting the items back into the combo if setItems is
   * true.
   */
  protected void refresh(boolean setItems) {
    if (combo == null || combo.isDisposed())
      return;
    if (setItems)
      combo.setItems(items);
    if (selIndex >= 0 && selIndex < combo.getItemCount())
      combo.select(selIndex);
  }

  /**
   * Makes the combo's tool item as wide as the combo's longest item needs, and the cool bar item
   * holding the tool bar, if any, as wide as the tool bar.
   */
  public void resetWidth() {
    if (combo == null || combo.isDisposed())
      return;
    ToolBar toolBar = (ToolBar) combo.getParent();
    ToolItem[] toolItems = toolBar.getItems();
    for (int i = 0; i < toolItems.length; i++)
      if (toolItems[i].getControl() == combo)
        toolItems[i].setWidth(combo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
    toolBar.pack();
    if (toolBar.getParent() instanceof CoolBar) {
      CoolItem[] coolItems = ((CoolBar) toolBar.getParent()).getItems();
      for (int i = 0; i < coolItems.length; i++) {
        if (coolItems[i].getControl() == toolBar) {
          Point size = coolItems[i].computeSize(toolBar.getSize().x, toolBar.getSize().y);
          coolItems[i].setPreferredSize(size);
          coolItems[i].setSize(size);
        }
      }
    }
  }
}
