/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: the columns of the type mapping
 * table: JDBC type, Hibernate type, length, scale, precision, not-null.
 */
package org.hibernate.eclipse.console.wizards;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.hibernate.eclipse.console.model.ITypeMapping;

public class TypeMappingLabelProvider extends LabelProvider implements ITableLabelProvider {

  public Image getColumnImage(Object element, int columnIndex) {
    return null;
  }

  public String getColumnText(Object element, int columnIndex) {
    ITypeMapping typeMapping = (ITypeMapping) element;
    Object value;
    switch (columnIndex) {
    case 0: value = typeMapping.getJDBCType(); break;
    case 1: value = typeMapping.getHibernateType(); break;
    case 2: value = typeMapping.getLength(); break;
    case 3: value = typeMapping.getScale(); break;
    case 4: value = typeMapping.getPrecision(); break;
    default: value = typeMapping.getNotNull(); break;
    }
    return value != null ? value.toString() : "";
  }
}
