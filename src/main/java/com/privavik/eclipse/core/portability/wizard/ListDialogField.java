/*
 * The field keeps its elements in its own list and hands that list to the table viewer as input,
 * so elements added before the controls exist show up once getListControl builds the table.
 * doFillIntoGrid places the label, the table and the button box side by side in one grid row.
 * Button enabling is worked out again from the viewer's current selection and the field's enabled
 * flag when the buttons are made and whenever the selection or enabled state changes. Subclasses
 * can change the table style and the viewer, and can take over single buttons.
 */
package com.privavik.eclipse.core.portability.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.internal.ui.util.SWTUtil;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A label, a table of elements and a column of buttons. Button presses, selection changes and
 * double clicks go to the list adapter; adding or removing elements tells the field listener.
 * The remove, up and down buttons (if their indexes are set) are enabled only while a row is
 * selected.
 */
public class ListDialogField extends DialogField {

  /**
   * Column headers of the table.
   */
  public static class ColumnsDescription {
    /**
     * Titles in column order; getListControl makes one table column per entry, in this order.
     */
    private final String[] headers;
    private final boolean drawLines;

    public ColumnsDescription(String[] headers, boolean drawLines) {
      this.headers = headers;
      this.drawLines = drawLines;
    }
  }

  private final IListAdapter listAdapter;
  private final String[] buttonLabels;
  private final ILabelProvider labelProvider;
  /**
   * Shared by reference as the viewer input, so refresh shows any change made to it; subclasses
   * that edit it directly must call refresh themselves, and getElements hands out copies.
   */
  protected final List elements = new ArrayList();
  private ColumnsDescription columns;
  /**
   * Indexes into buttonLabels; the default -1 matches no button, so no button waits for a
   * selection until an index is set.
   */
  private int removeIndex = -1;
  private int upIndex = -1;
  private int downIndex = -1;
  /**
   * Null until getListControl and getButtonBox create them; the methods that use them check for
   * null or disposal first.
   */
  private TableViewer viewer;
  private Composite buttonBox;
  private Button[] buttons;

  public ListDialogField(IListAdapter adapter, String[] buttonLabels, ILabelProvider labelProvider) {
    this.listAdapter = adapter;
    this.buttonLabels = buttonLabels;
    this.labelProvider = labelProvider;
  }

  public void setTableColumns(ColumnsDescription columns) {
    this.columns = columns;
  }

  public void setRemoveButtonIndex(int index) {
    removeIndex = index;
  }

  public void setUpButtonIndex(int index) {
    upIndex = index;
  }

  public void setDownButtonIndex(int index) {
    downIndex = index;
  }

  public void doFillIntoGrid(Composite parent, int nColumns) {
    GridData gd = gridDataForLabel(1);
    gd.verticalAlignment = SWT.BEGINNING;
    getLabelControl(parent).setLayoutData(gd);
    // The table spans nColumns - 2, so the grid needs at least three columns: with 4, the label
    // takes 1, the table 2 and the button box 1, and only the table grabs extra space.
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    gd.horizontalSpan = nColumns - 2;
    getListControl(parent).setLayoutData(gd);
    getButtonBox(parent).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
  }

  /**
   * Style of the table; subclasses may change it.
   */
  protected int getListStyle() {
    return SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;
  }

  protected TableViewer createTableViewer(Composite parent) {
    return new TableViewer(parent, getListStyle());
  }

  /**
   * Returns the table, creating it and its viewer in the parent on the first call.
   */
  public Control getListControl(Composite parent) {
    if (viewer == null) {
      viewer = createTableViewer(parent);
      Table table = viewer.getTable();
      table.setFont(parent.getFont());
      if (columns != null) {
        TableLayout tableLayout = new TableLayout();
        // Every column gets weight 1, so the table layout splits the width evenly: three headers
        // get a third each.
        for (int i = 0; i < columns.headers.length; i++) {
          tableLayout.addColumnData(new ColumnWeightData(1));
          new TableColumn(table, SWT.NONE).setText(columns.headers[i]);
        }
        table.setLayout(tableLayout);
        table.setHeaderVisible(true);
        table.setLinesVisible(columns.drawLines);
      }
      // The elements list itself is the input; ArrayContentProvider reads it afresh on each
      // refresh, so no copy has to be kept in step.
      viewer.setContentProvider(ArrayContentProvider.getInstance());
      viewer.setLabelProvider(labelProvider);
      viewer.setInput(elements);
      viewer.addSelectionChangedListener(new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
          // Buttons are updated before the adapter is told, so the adapter already sees enable
          // states that match the new selection.
          updateButtonState();
          listAdapter.selectionChanged(ListDialogField.this);
        }
      });
      viewer.addDoubleClickListener(new IDoubleClickListener() {
        public void doubleClick(DoubleClickEvent event) {
          listAdapter.doubleClicked(ListDialogField.this);
        }
      });
      table.setEnabled(isEnabled());
      // Shows elements added before the table existed.
      refresh();
    }
    return viewer.getTable();
  }

  /**
   * Returns the composite holding the buttons, creating it in the parent on the first call.
   */
  public Composite getButtonBox(Composite parent) {
    if (buttonBox == null) {
      buttonBox = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout();
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      buttonBox.setLayout(layout);
      buttons = new Button[buttonLabels.length];
      for (int i = 0; i < buttonLabels.length; i++) {
        final int index = i;
        Button button = new Button(buttonBox, SWT.PUSH);
        button.setFont(parent.getFont());
        button.setText(buttonLabels[i]);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.widthHint = SWTUtil.getButtonWidthHint(button);
        button.setLayoutData(gd);
        button.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            // A subclass returning true for a button keeps that press from reaching the adapter.
            if (!managedButtonPressed(index)) {
              listAdapter.customButtonPressed(ListDialogField.this, index);
            }
          }
        });
        buttons[i] = button;
      }
      // Until now buttons was null and updateButtonState returned early; if the table does not
      // exist yet the selection reads as empty, so buttons that need a selection start disabled.
      updateButtonState();
    }
    return buttonBox;
  }

  /**
   * Lets a subclass handle a button itself (true); otherwise the list adapter is told.
   */
  protected boolean managedButtonPressed(int index) {
    return false;
  }

  public TableViewer getTableViewer() {
    return viewer;
  }

  public List getElements() {
    // A copy: changing it alters neither the field nor the table.
    return new ArrayList(elements);
  }

  public void addElements(List newElements) {
    elements.addAll(newElements);
    // Refresh comes first, so the listener sees the table already showing the new content.
    refresh();
    dialogFieldChanged();
  }

  public void removeAllElements() {
    elements.clear();
    refresh();
    dialogFieldChanged();
  }

  public List getSelectedElements() {
    // Before the table is created or after it is disposed, the selection reads as empty.
    if (viewer == null || !isOkToUse(viewer.getTable())) {
      return new ArrayList();
    }
    return new ArrayList(((IStructuredSelection) viewer.getSelection()).toList());
  }

  public void selectElements(ISelection selection) {
    if (viewer != null && isOkToUse(viewer.getTable())) {
      viewer.setSelection(selection, true);
    }
  }

  /**
   * Shows the current content again.
   */
  public void refresh() {
    if (viewer != null && isOkToUse(viewer.getTable())) {
      viewer.refresh();
    }
  }

  private void updateButtonState() {
    if (buttons == null) {
      return;
    }
    boolean hasSelection = !getSelectedElements().isEmpty();
    for (int i = 0; i < buttons.length; i++) {
      if (isOkToUse(buttons[i])) {
        // Example: with removeIndex 1 and no row selected, button 0 is enabled and button 1
        // disabled; once a row is selected both follow isEnabled() alone, and a disabled field
        // disables every button.
        boolean needsSelection = i == removeIndex || i == upIndex || i == downIndex;
        buttons[i].setEnabled(isEnabled() && (hasSelection || !needsSelection));
      }
    }
  }

  protected void updateEnableState() {
    super.updateEnableState();
    if (viewer != null && isOkToUse(viewer.getTable())) {
      viewer.getTable().setEnabled(isEnabled());
    }
    // Runs even before the table exists, so buttons made first still follow the enabled flag.
    updateButtonState();
  }
}
