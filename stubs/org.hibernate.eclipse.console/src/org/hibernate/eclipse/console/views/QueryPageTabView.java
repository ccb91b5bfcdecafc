/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: shows the result of the last query
 * run, one table row per result row, or the error of a failed query.
 */
package org.hibernate.eclipse.console.views;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.ConsoleConfigurationListener;
import org.hibernate.console.KnownConfigurations;
import org.hibernate.console.QueryPage;

public class QueryPageTabView extends ViewPart implements ConsoleConfigurationListener {

  private Label label;
  private Table table;

  public void createPartControl(Composite parent) {
    parent.setLayout(new GridLayout());
    label = new Label(parent, SWT.WRAP);
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    table.setLayoutData(new GridData(GridData.FILL_BOTH));
    KnownConfigurations.getInstance().addConsoleConfigurationListener(this);
    if (KnownConfigurations.getInstance().getLastQueryPage() != null) {
      show(KnownConfigurations.getInstance().getLastQueryPage());
    }
  }

  private void show(QueryPage page) {
    table.removeAll();
    TableColumn[] columns = table.getColumns();
    for (int i = 0; i < columns.length; i++) {
      columns[i].dispose();
    }
    if (page.getException() != null) {
      label.setForeground(label.getDisplay().getSystemColor(SWT.COLOR_RED));
      label.setText(page.getConfigurationName() + ": " + page.getQueryString() + "\n" + page.getException());
    } else {
      label.setForeground(null);
      label.setText(page.getConfigurationName() + ": " + page.getQueryString() + " (" + page.getRows().size() + " rows)");
      String[] headers = page.getHeaders();
      for (int i = 0; i < headers.length; i++) {
        new TableColumn(table, SWT.LEFT).setText(headers[i]);
      }
      for (Iterator it = page.getRows().iterator(); it.hasNext();) {
        new TableItem(table, SWT.NONE).setText((String[]) it.next());
      }
      for (int i = 0; i < headers.length; i++) {
        table.getColumn(i).pack();
      }
    }
    label.getParent().layout();
  }

  public void queryPageCreated(final QueryPage page) {
    table.getDisplay().asyncExec(new Runnable() {
      public void run() {
        if (!table.isDisposed()) {
          show(page);
        }
      }
    });
  }

  public void sessionFactoryBuilt(ConsoleConfiguration configuration) {
  }

  public void setFocus() {
    table.setFocus();
  }

  public void dispose() {
    KnownConfigurations.getInstance().removeConsoleConfigurationListener(this);
    super.dispose();
  }
}
