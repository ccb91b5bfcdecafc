/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: the sql-type rows of a
 * DOMReverseEngineeringDefinition given as the viewer's input.
 */
package org.hibernate.eclipse.console.wizards;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.hibernate.eclipse.mapper.model.DOMReverseEngineeringDefinition;

public class TypeMappingContentProvider implements IStructuredContentProvider {

  /** The viewer is the one this provider is set on; the caller refreshes it after changes. */
  public TypeMappingContentProvider(TableViewer viewer) {
  }

  public Object[] getElements(Object input) {
    return input != null ? ((DOMReverseEngineeringDefinition) input).getTypeMappings() : new Object[0];
  }

  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
  }

  public void dispose() {
  }
}
