/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: shows the SQL that the HQL of the
 * active HQL editor translates to, following the editor's text and its session factory.
 */
package org.hibernate.eclipse.console.views;

import java.util.Collections;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.ConsoleConfigurationListener;
import org.hibernate.console.KnownConfigurations;
import org.hibernate.console.QueryPage;
import org.hibernate.console.execution.ExecutionContext.Command;
import org.hibernate.eclipse.hqleditor.HQLEditor;
import org.hibernate.engine.SessionFactoryImplementor;

public class DynamicSQLPreviewView extends ViewPart
    implements ConsoleConfigurationListener, IPartListener2, IDocumentListener {

  private Text text;
  private HQLEditor editor;
  private IDocument document;

  public void createPartControl(Composite parent) {
    text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
    getSite().getPage().addPartListener(this);
    KnownConfigurations.getInstance().addConsoleConfigurationListener(this);
    if (getSite().getPage().getActiveEditor() instanceof HQLEditor) {
      updateText((HQLEditor) getSite().getPage().getActiveEditor());
    }
  }

  /** Shows the SQL of the editor's HQL, and follows that editor's text from now on. */
  public void updateText(HQLEditor hqlEditor) {
    if (document != null) {
      document.removeDocumentListener(this);
    }
    editor = hqlEditor;
    document = hqlEditor.getDocumentProvider().getDocument(hqlEditor.getEditorInput());
    document.addDocumentListener(this);
    final ConsoleConfiguration configuration = hqlEditor.getConsoleConfiguration();
    final String hql = hqlEditor.getQueryString();
    if (configuration == null || !configuration.isSessionFactoryCreated()) {
      text.setText("No session factory is built for the configuration of this editor.");
      return;
    }
    try {
      String[] sql = (String[]) configuration.execute(new Command() {
        public Object execute() {
          return ((SessionFactoryImplementor) configuration.getSessionFactory()).getQueryPlanCache()
              .getHQLQueryPlan(hql, false, Collections.EMPTY_MAP).getSqlStrings();
        }
      });
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < sql.length; i++) {
        buffer.append(sql[i]).append("\n\n");
      }
      text.setText(buffer.toString());
    } catch (RuntimeException e) {
      text.setText(e.toString());
    }
  }

  public void documentChanged(DocumentEvent event) {
    updateText(editor);
  }

  public void documentAboutToBeChanged(DocumentEvent event) {
  }

  public void partActivated(IWorkbenchPartReference partRef) {
    IWorkbenchPart part = partRef.getPart(false);
    if (part instanceof HQLEditor) {
      updateText((HQLEditor) part);
    }
  }

  public void partClosed(IWorkbenchPartReference partRef) {
    if (partRef.getPart(false) == editor) {
      document.removeDocumentListener(this);
      document = null;
      editor = null;
    }
  }

  public void sessionFactoryBuilt(ConsoleConfiguration configuration) {
    text.getDisplay().asyncExec(new Runnable() {
      public void run() {
        if (editor != null && !text.isDisposed()) {
          updateText(editor);
        }
      }
    });
  }

  public void queryPageCreated(QueryPage page) {
  }

  public void setFocus() {
    text.setFocus();
  }

  public void dispose() {
    if (document != null) {
      document.removeDocumentListener(this);
    }
    getSite().getPage().removePartListener(this);
    KnownConfigurations.getInstance().removeConsoleConfigurationListener(this);
    super.dispose();
  }
}
