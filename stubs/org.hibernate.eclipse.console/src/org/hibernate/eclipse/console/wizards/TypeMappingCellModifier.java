/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: edits a type mapping row in place.
 * The not-null column takes the states 0 (not set), 1 (true) and 2 (false).
 */
package org.hibernate.eclipse.console.wizards;

import java.util.Arrays;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Item;
import org.hibernate.eclipse.console.model.ITypeMapping;

public class TypeMappingCellModifier implements ICellModifier {

  private static final Boolean[] NOT_NULL_STATES = { null, Boolean.TRUE, Boolean.FALSE };

  private final TableViewer viewer;

  public TypeMappingCellModifier(TableViewer viewer) {
    this.viewer = viewer;
  }

  public boolean canModify(Object element, String property) {
    return true;
  }

  public Object getValue(Object element, String property) {
    ITypeMapping typeMapping = (ITypeMapping) element;
    if ("jdbctype".equals(property)) {
      return typeMapping.getJDBCType();
    } else if ("hibernatetype".equals(property)) {
      return typeMapping.getHibernateType();
    } else if ("length".equals(property)) {
      return typeMapping.getLength();
    } else if ("scale".equals(property)) {
      return typeMapping.getScale();
    } else if ("precision".equals(property)) {
      return typeMapping.getPrecision();
    }
    return Integer.valueOf(Arrays.asList(NOT_NULL_STATES).indexOf(typeMapping.getNotNull()));
  }

  public void modify(Object element, String property, Object value) {
    ITypeMapping typeMapping = (ITypeMapping) ((Item) element).getData();
    if ("jdbctype".equals(property)) {
      typeMapping.setJDBCType((String) value);
    } else if ("hibernatetype".equals(property)) {
      typeMapping.setHibernateType((String) value);
    } else if ("length".equals(property)) {
      typeMapping.setLength((Integer) value);
    } else if ("scale".equals(property)) {
      typeMapping.setScale((Integer) value);
    } else if ("precision".equals(property)) {
      typeMapping.setPrecision((Integer) value);
    } else {
      typeMapping.setNotNull(NOT_NULL_STATES[((Integer) value).intValue()]);
    }
    viewer.update(typeMapping, null);
  }
}
