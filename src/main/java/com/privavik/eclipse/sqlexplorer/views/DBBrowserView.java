/*
 * Shows the connection profiles of the plugin's data cache as a tree, one SessionTreeNode per
 * profile, and lets the user connect and browse down to table columns. Session nodes are kept in a
 * map by profile, so refreshes return the same node objects and their open connections. Expanding
 * a disconnected session, or running the Connect action, opens its connection. The view listens to
 * the data cache for added profiles, exposes the viewer selection to the site for contributed menu
 * items, and closes every session when disposed.
 */
package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.core.DataCache;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;
import com.privavik.eclipse.sqlexplorer.wizards.ConnectionProfileWizard;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sourceforge.squirrel_sql.fw.util.IObjectCacheChangeListener;
import net.sourceforge.squirrel_sql.fw.util.ObjectCacheChangeEvent;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The DB Browser: one node per connection profile, connected when expanded, down to the tables
 * and their columns. Its selection is the site's, so object contributions on TableNode show in
 * its context menu; tables can be dragged (TableNodeTransfer).
 */
public class DBBrowserView extends ViewPart implements IObjectCacheChangeListener {

  public static final String ID = "com.privavik.eclipse.sqlexplorer.views.DBBrowserView";

  private TreeViewer viewer;
  /** ConnectionProfile to its SessionTreeNode. */
  private final Map sessions = new HashMap();

  /**
   * Opens the profile wizard modally. The tree picks up a saved profile through objectAdded, not
   * through this action.
   */
  private final Action newAction = new Action("New Profile...") {
    public void run() {
      ConnectionProfileWizard wizard = new ConnectionProfileWizard(ConnectionProfileWizard.NEW);
      wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
      new WizardDialog(getSite().getShell(), wizard).open();
    }
  };

  private final Action connectAction = new Action("Connect") {
    public void run() {
      // Works from any node, because getSelectedSession walks up to the owning session.
      SessionTreeNode session = getSelectedSession();
      if (session != null)
        connect(session);
    }
  };

  public void createPartControl(Composite parent) {
    viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    // getElements is replaced because the input is the data cache, not an array; the top nodes are
    // the session nodes built in getSessions.
    viewer.setContentProvider(new DatabaseContentProvider() {
      public Object[] getElements(Object input) {
        return getSessions();
      }
    });
    viewer.setLabelProvider(new DatabaseLabelProvider(SQLExplorerPlugin.getDefault().getExtensionManager()));
    viewer.addTreeListener(new ITreeViewerListener() {
      public void treeExpanded(final TreeExpansionEvent event) {
        final Object element = event.getElement();
        if (element instanceof SessionTreeNode && !((SessionTreeNode) element).isConnected()) {
          // Connecting is deferred to a later turn of the event loop so the expansion event
          // completes first. The disposal check covers the view closing in between.
          viewer.getControl().getDisplay().asyncExec(new Runnable() {
            public void run() {
              if (!viewer.getControl().isDisposed())
                connect((SessionTreeNode) element);
            }
          });
        }
      }

      public void treeCollapsed(TreeExpansionEvent event) {
      }
    });
    viewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE,
        new Transfer[] { TableNodeTransfer.getInstance() }, new DragSourceAdapter() {
          public void dragStart(DragSourceEvent event) {
            Object[] nodes = getSelection().toArray();
            // Dragging starts only when the selection is non-empty and every element is a
            // TableNode; a table plus a column, for example, gives false.
            event.doit = nodes.length > 0;
            for (int i = 0; i < nodes.length; i++)
              event.doit &= nodes[i] instanceof TableNode;
          }

          public void dragSetData(DragSourceEvent event) {
            // The whole selection array is handed over, and TableNodeTransfer keeps it in memory.
            event.data = getSelection().toArray();
          }
        });
    getSite().setSelectionProvider(viewer);

    MenuManager menu = new MenuManager();
    // The menu is emptied before each showing and rebuilt by the listener, ending with the
    // additions group where registered contributions go.
    menu.setRemoveAllWhenShown(true);
    menu.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager) {
        addActions(manager);
        manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
      }
    });
    viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
    getSite().registerContextMenu(menu, viewer);

    ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
    newAction.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_OBJ_ADD));
    // The same two Action objects serve the toolbar and the context menu.
    addActions(getViewSite().getActionBars().getToolBarManager());

    getDataCache().addProfilesListener(this);
    viewer.setInput(getDataCache());
  }

  private void addActions(IContributionManager manager) {
    manager.add(newAction);
    manager.add(connectAction);
  }

  private DataCache getDataCache() {
    return SQLExplorerPlugin.getDefault().getDataCache();
  }

  private IStructuredSelection getSelection() {
    return (IStructuredSelection) viewer.getSelection();
  }

  /**
   * The session of the first selected node, or null.
   */
  private SessionTreeNode getSelectedSession() {
    Object node = getSelection().getFirstElement();
    // Climbs parent links until it reaches a SessionTreeNode. An empty selection gives null from
    // getFirstElement, and so null here.
    while (node instanceof IDatabaseModelElement && !(node instanceof SessionTreeNode))
      node = ((IDatabaseModelElement) node).getParent();
    return (SessionTreeNode) node;
  }

  private Object[] getSessions() {
    Object[] profiles = getDataCache().getElements();
    Object[] result = new Object[profiles.length];
    for (int i = 0; i < profiles.length; i++) {
      // A session is created once per profile and then reused, so the viewer sees stable elements
      // across refreshes.
      SessionTreeNode session = (SessionTreeNode) sessions.get(profiles[i]);
      if (session == null) {
        session = new SessionTreeNode((ConnectionProfile) profiles[i]);
        sessions.put(profiles[i], session);
      }
      result[i] = session;
    }
    return result;
  }

  /**
   * Connects and shows the database, or shows the driver's error.
   */
  private void connect(final SessionTreeNode session) {
    // A one-element array lets the anonymous Runnable report the exception, since it can only
    // capture final locals.
    final Exception[] error = new Exception[1];
    // BusyIndicator.showWhile runs the connection on the UI thread with a busy cursor and blocks
    // until it returns.
    BusyIndicator.showWhile(viewer.getControl().getDisplay(), new Runnable() {
      public void run() {
        try {
          session.connect();
        } catch (Exception e) {
          error[0] = e;
        }
      }
    });
    // The refresh rereads the session's children and icon. The node stays expanded only on
    // success, so a failed connect leaves it collapsed with no children.
    viewer.refresh(session);
    viewer.setExpandedState(session, error[0] == null);
    if (error[0] != null)
      MessageDialog.openError(getSite().getShell(), "Connection Failed",
          "Could not connect with the profile '" + session + "':\n\n" + error[0].getMessage());
  }

  public void objectAdded(ObjectCacheChangeEvent event) {
    // A full refresh calls getSessions again, which creates nodes for the new profiles.
    if (!viewer.getControl().isDisposed())
      viewer.refresh();
  }

  public void objectRemoved(ObjectCacheChangeEvent event) {
  }

  public void setFocus() {
    viewer.getControl().setFocus();
  }

  public void dispose() {
    // Stops listening first, then closes every session's connection before the part is disposed.
    getDataCache().removeProfilesListener(this);
    for (Iterator it = sessions.values().iterator(); it.hasNext();)
      ((SessionTreeNode) it.next()).close();
    super.dispose();
  }
}
