/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: a text editor holding a query for
 * the console configuration its subclass names.
 */
package org.hibernate.eclipse.console;

import org.eclipse.ui.editors.text.TextEditor;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.KnownConfigurations;
import org.hibernate.console.QueryInputModel;

public abstract class AbstractQueryEditor extends TextEditor {

  private final QueryInputModel queryInputModel = new QueryInputModel();

  public abstract String getConsoleConfigurationName();

  /** The known configuration of that name, or null. */
  public ConsoleConfiguration getConsoleConfiguration() {
    String name = getConsoleConfigurationName();
    return name == null || name.length() == 0 ? null : KnownConfigurations.getInstance().find(name);
  }

  /** The whole text of the editor; read through the document, so any thread may ask. */
  public String getQueryString() {
    return getDocumentProvider().getDocument(getEditorInput()).get();
  }

  public QueryInputModel getQueryInputModel() {
    return queryInputModel;
  }
}
