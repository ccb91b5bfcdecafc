package com.privavik.eclipse.core.ui.wizard.dialogfield;

import com.privavik.eclipse.core.portability.wizard.IListAdapter;
import com.privavik.eclipse.core.portability.wizard.ListDialogField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A list of check boxes where one row at a time can be selected and any number of rows checked.
 * Checking or unchecking a row tells the field listener. Check states are kept in the field, so
 * they can be set before the table exists.
 */
public class SingleSelectCheckedListDialogField extends ListDialogField {

  private final List checked = new ArrayList();

  public SingleSelectCheckedListDialogField(IListAdapter adapter, String[] buttonLabels,
      ILabelProvider labelProvider) {
    super(adapter, buttonLabels, labelProvider);
  }

  protected int getListStyle() {
    return super.getListStyle() & ~SWT.MULTI | SWT.SINGLE;
  }

  protected TableViewer createTableViewer(Composite parent) {
    CheckboxTableViewer viewer = CheckboxTableViewer.newCheckList(parent, getListStyle());
    viewer.addCheckStateListener(new ICheckStateListener() {
      public void checkStateChanged(CheckStateChangedEvent event) {
        setChecked(event.getElement(), event.getChecked());
      }
    });
    return viewer;
  }

  /**
   * The checked elements, in list order.
   */
  public List getCheckedElements() {
    List result = new ArrayList();
    for (Iterator it = elements.iterator(); it.hasNext();) {
      Object element = it.next();
      if (checked.contains(element)) {
        result.add(element);
      }
    }
    return result;
  }

  public int getCheckedSize() {
    return getCheckedElements().size();
  }

  public boolean isChecked(Object element) {
    return checked.contains(element);
  }

  /**
   * Checks or unchecks the element and tells the listener.
   */
  public void setChecked(Object element, boolean state) {
    checked.remove(element);
    if (state) {
      checked.add(element);
    }
    CheckboxTableViewer viewer = getCheckboxViewer();
    if (viewer != null) {
      viewer.setChecked(element, state);
    }
    dialogFieldChanged();
  }

  public void removeAllElements() {
    checked.clear();
    super.removeAllElements();
  }

  public void refresh() {
    super.refresh();
    CheckboxTableViewer viewer = getCheckboxViewer();
    if (viewer != null) {
      viewer.setCheckedElements(checked.toArray());
    }
  }

  private CheckboxTableViewer getCheckboxViewer() {
    CheckboxTableViewer viewer = (CheckboxTableViewer) getTableViewer();
    return viewer != null && !viewer.getTable().isDisposed() ? viewer : null;
  }
}
