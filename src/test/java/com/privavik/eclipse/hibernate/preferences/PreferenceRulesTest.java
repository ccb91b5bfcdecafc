/*
 * Checks which preference store each setting lives in. The first test reads PreferenceUtil against
 * HibernateCore's store, overrides two keys, then restores their defaults. The second opens the
 * config editor page in a non-blocking dialog, clicks radio buttons found by group title and
 * label, and presses OK. It then compares the plug-in's store with the console plug-in's store.
 * Control lookup and clicks reuse the static helpers of HibernateLibraryPreferencePageTest.
 */
package com.privavik.eclipse.hibernate.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.hibernate.eclipse.console.HibernateConsolePlugin;
import org.junit.Test;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;

/**
 * Where the preferences live: PreferenceUtil answers from the plug-in's store with its defaults;
 * the config editor page keeps the start mode in that store and the HQL switch in the console
 * plug-in's store, where the query editors read it.
 */
public class PreferenceRulesTest {
  /**
   * HibernateCore's store, the one PreferenceUtil and the start mode use; the console plug-in's
   * store is fetched separately where needed.
   */
  private final IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();

  @Test
  public void preferenceUtilReadsPluginStoreWithDefaults() {
    // Both flags are expected to default to true.
    assertTrue(PreferenceUtil.shouldCopyHibernateLibPath());
    assertTrue(PreferenceUtil.shouldAddHibernateLibs2Classpath());
    try {
      store.setValue("me.copyHibernateLibs", false);
      store.setValue("me.libpath", "MYECLIPSE_HIBERNATE_DATA_HOME/2.1/lib/hibernate-2.1.8.jar");
      assertFalse(PreferenceUtil.shouldCopyHibernateLibPath());
      // The library path is returned exactly as stored.
      assertEquals("MYECLIPSE_HIBERNATE_DATA_HOME/2.1/lib/hibernate-2.1.8.jar", PreferenceUtil.getLibraryPathsString());
    } finally {
      store.setToDefault("me.copyHibernateLibs");
      store.setToDefault("me.libpath");
    }
  }

  @Test
  public void configEditorPageStoresQuerySwitchInConsoleStore() {
    IPreferenceStore console = HibernateConsolePlugin.getDefault().getPreferenceStore();
    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
        "com.privavik.eclipse.hibernate.preferences.configEditor", null, null);
    dialog.setBlockOnOpen(false);
    dialog.open();
    try {
      choose(dialog, Messages.HibernateConfigEditorPreferencePage_label_start_mode,
          Messages.HibernateConfigEditorPreferencePage_radio_source);
      choose(dialog, Messages.HibernateConfigEditorPreferencePage_groupbox_open_hibernate_perspective_on_hql,
          Messages.HibernateConfigEditorPreferencePage_radio_never_open);
      HibernateLibraryPreferencePageTest.click(HibernateLibraryPreferencePageTest.find(dialog.getShell(),
          Integer.valueOf(IDialogConstants.OK_ID)));
      // The start mode is stored here as "source".
      assertEquals("source", store.getString("startmode"));
      assertEquals("never", console.getString("switchperspective_hql"));
      // The HQL switch key is left at its default in this store, so the page wrote it only to the
      // console store.
      assertTrue(store.isDefault("switchperspective_hql"));
    } finally {
      // OK normally disposes the dialog, leaving getShell() null; close() runs only if a failure
      // left it open.
      if (dialog.getShell() != null)
        dialog.close();
      store.setToDefault("startmode");
      console.setToDefault("switchperspective_hql");
    }
  }

  /** Clicks the radio button of that label in the group of that title. */
  private static void choose(PreferenceDialog dialog, String group, String label) {
    // The label is matched against button text inside the group only, so the same label elsewhere
    // is not clicked. If no group has that title, find receives null and throws
    // NullPointerException.
    HibernateLibraryPreferencePageTest.click(HibernateLibraryPreferencePageTest.find(
        findGroup(dialog.getShell(), group), label));
  }

  private static Control findGroup(Control root, String title) {
    // Titles must match exactly, and unlike find this search does not skip invisible controls.
    if (root instanceof Group && title.equals(((Group) root).getText()))
      return root;
    if (root instanceof org.eclipse.swt.widgets.Composite) {
      Control[] children = ((org.eclipse.swt.widgets.Composite) root).getChildren();
      for (int i = 0; i < children.length; i++) {
        Control found = findGroup(children[i], title);
        if (found != null)
          return found;
      }
    }
    return null;
  }
}
