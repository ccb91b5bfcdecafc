/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: the HQL query editor, whose query
 * runs as HQL and whose SQL the dynamic SQL preview view shows.
 */
package org.hibernate.eclipse.hqleditor;

import org.hibernate.eclipse.console.AbstractQueryEditor;

public abstract class HQLEditor extends AbstractQueryEditor {
}
