/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: here only the holder of the cell
 * editors used by the type mapping table.
 */
package org.hibernate.eclipse.console.wizards;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TreeToTableComposite {

  private TreeToTableComposite() {
  }

  /** A text cell editor whose value is null for empty text. */
  public static class NullableTextCellEditor extends TextCellEditor {

    public NullableTextCellEditor(Composite parent) {
      super(parent);
    }

    protected void doSetValue(Object value) {
      super.doSetValue(value != null ? value.toString() : "");
    }

    protected Object doGetValue() {
      String text = (String) super.doGetValue();
      return text.length() == 0 ? null : text;
    }
  }

  /** A text cell editor whose value is an Integer, or null for empty text. */
  public static class IntegerCellEditor extends NullableTextCellEditor {

    public IntegerCellEditor(Composite parent) {
      super(parent);
      setValidator(new ICellEditorValidator() {
        public String isValid(Object value) {
          String text = value != null ? value.toString().trim() : "";
          try {
            if (text.length() > 0) {
              Integer.parseInt(text);
            }
            return null;
          } catch (NumberFormatException e) {
            return "Not a number";
          }
        }
      });
    }

    protected Object doGetValue() {
      Object text = super.doGetValue();
      return text != null && isValueValid() ? Integer.valueOf(((String) text).trim()) : null;
    }
  }

  /** A cell editor without control that steps its Integer value through 0..stateCount-1 on each
   * activation. */
  public static class MultiStateCellEditor extends CellEditor {

    private final int stateCount;
    private int value;

    public MultiStateCellEditor(Composite parent, int stateCount, int initialValue) {
      super(parent);
      this.stateCount = stateCount;
      value = initialValue;
    }

    public void activate() {
      value = (value + 1) % stateCount;
      fireApplyEditorValue();
    }

    protected Control createControl(Composite parent) {
      return null;
    }

    protected Object doGetValue() {
      return Integer.valueOf(value);
    }

    protected void doSetFocus() {
    }

    protected void doSetValue(Object value) {
      this.value = ((Integer) value).intValue();
    }
  }
}
