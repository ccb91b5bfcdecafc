/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: the primary-key element of a table
 * in a reverse-engineering file's DOM.
 */
package org.hibernate.eclipse.mapper.model;

import java.util.List;

import org.hibernate.eclipse.console.model.IRevEngColumn;
import org.hibernate.eclipse.console.model.IRevEngGenerator;
import org.hibernate.eclipse.console.model.IRevEngPrimaryKey;
import org.w3c.dom.Element;

public class RevEngPrimaryKeyAdapter extends ElementAdapter implements IRevEngPrimaryKey {

  RevEngPrimaryKeyAdapter(Element element) {
    super(element);
  }

  public IRevEngColumn[] getColumns() {
    List columns = children("key-column");
    IRevEngColumn[] result = new IRevEngColumn[columns.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = new DOMReverseEngineeringDefinition.ColumnAdapter((Element) columns.get(i));
    }
    return result;
  }

  public IRevEngColumn addColumn() {
    Element column = create("key-column");
    element.appendChild(column);
    return new DOMReverseEngineeringDefinition.ColumnAdapter(column);
  }

  public IRevEngGenerator getGenerator() {
    Element generator = child("generator");
    return generator != null ? new DOMReverseEngineeringDefinition.GeneratorAdapter(generator) : null;
  }

  public void addGenerator() {
    insert(create("generator"), new String[] { "key-column" });
  }

  public void removeGenerator() {
    Element generator = child("generator");
    if (generator != null) {
      element.removeChild(generator);
    }
  }
}
