/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: the Criteria editor, whose text is
 * a BeanShell script run with "session" bound (ConsoleConfiguration.executeBSHQuery).
 */
package org.hibernate.eclipse.criteriaeditor;

import org.hibernate.eclipse.console.AbstractQueryEditor;

public abstract class CriteriaEditor extends AbstractQueryEditor {
}
