package com.privavik.eclipse.hibernate.perspective;

import com.privavik.eclipse.sqlexplorer.views.DBBrowserView;

import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The perspective that the HQL editor and mapping generation offer to switch to
 * (HibernateConstants): projects and the DB Browser beside the editors, query results below.
 */
public class HibernatePerspective implements IPerspectiveFactory {

  public void createInitialLayout(IPageLayout layout) {
    String editorArea = layout.getEditorArea();
    IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.25f, editorArea); //$NON-NLS-1$
    left.addView(JavaUI.ID_PACKAGES);
    left.addView(DBBrowserView.ID);
    IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.7f, editorArea); //$NON-NLS-1$
    bottom.addView("com.privavik.org.hibernate.eclipse.console.views.QueryPageTabView"); //$NON-NLS-1$
    bottom.addView("com.privavik.org.hibernate.eclipse.console.views.DynamicQueryTranslatorView"); //$NON-NLS-1$
    bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
  }
}
