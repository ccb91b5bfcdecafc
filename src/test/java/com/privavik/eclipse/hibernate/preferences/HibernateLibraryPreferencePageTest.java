/*
 * Opens the Hibernate library preference page in a non-blocking dialog and works it by searching
 * the shell's control tree and sending Selection events. It checks the readme shell and the jar
 * removal, then the stored classpath and the project's library container. The finally block
 * restores the store default and flushes ModuleManager's modules, after which the jar is expected
 * back in the container. find and click are static and package-visible, and PreferenceRulesTest
 * reuses them.
 */
package com.privavik.eclipse.hibernate.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.tests.Fixtures;

/**
 * Window > Preferences > Hibernate > libraries: a tab per version, the readme of the version, and a
 * jar removed from the 3.1 module's list and confirmed with OK leaves the build path of a project
 * using that library.
 */
public class HibernateLibraryPreferencePageTest {
  /**
   * Path of the classpath container checked, and also part of the preference key
   * melibrary.<LIBRARY>.classpath.
   */
  private static final String LIBRARY = "com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE3_1_CORE";
  private static final String JAR = "hibernate-3.2.6.ga.jar";

  @Test
  public void okStoresJarListAndProjectContainerFollows() throws Exception {
    IJavaProject project = Fixtures.hibernateProject("libs");
    assertTrue(jars(project).contains(JAR));
    IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
        "com.privavik.eclipse.hibernate.preferences.library", null, null);
    // Without this, open() would block the test until the dialog closed.
    dialog.setBlockOnOpen(false);
    dialog.open();
    try {
      HibernateLibraryPreferencePage page = (HibernateLibraryPreferencePage) dialog.getSelectedPage();
      assertEquals(3, page.folder.getItemCount());
      // Selects the third of the three tabs before the readme button is looked up.
      page.folder.setSelection(2);

      java.util.List before = java.util.Arrays.asList(Display.getCurrent().getShells());
      click(find(dialog.getShell(), "View Readme"));
      java.util.List after = new java.util.ArrayList(java.util.Arrays.asList(Display.getCurrent().getShells()));
      // Comparing the shells before and after the click isolates the readme window; exactly one
      // new shell must appear.
      after.removeAll(before);
      assertEquals(1, after.size());
      Shell readme = (Shell) after.get(0);
      // A null key makes find return the first visible Text in the readme shell.
      assertTrue(((Text) find(readme, null)).getText().startsWith("Hibernate 3.2.6"));
      readme.close();

      org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) find(dialog.getShell(),
          org.eclipse.swt.widgets.List.class);
      String[] items = list.getItems();
      for (int i = 0; i < items.length; i++)
        if (items[i].endsWith("/" + JAR))
          list.select(i);
      assertEquals(1, list.getSelectionCount());
      click(find(dialog.getShell(), "Remove"));
      // OK is found by its button data, IDialogConstants.OK_ID, not by its label.
      click(find(dialog.getShell(), Integer.valueOf(IDialogConstants.OK_ID)));

      assertFalse(store.getString("melibrary." + LIBRARY + ".classpath").contains(JAR));
      List jars = jars(project);
      assertFalse(jars.toString(), jars.contains(JAR));
      // Only the selected jar is removed; the other jars, such as dom4j, stay in the container.
      assertTrue(jars.contains("dom4j-1.6.1.jar"));
    } finally {
      if (dialog.getShell() != null)
        dialog.close();
      store.setToDefault("melibrary." + LIBRARY + ".classpath");
      // Flushes the cached modules so the container reads the restored default again, which the
      // final assertion depends on.
      ModuleManager.flushModules(HibernateCore.getDefault());
    }
    assertTrue(jars(project).contains(JAR));
  }

  /** File names of the jars the project's library container holds. */
  private static List jars(IJavaProject project) throws Exception {
    // The container is resolved for this project, and each entry is reduced to the last segment of
    // its path, the jar file name.
    IClasspathEntry[] entries = JavaCore.getClasspathContainer(new Path(LIBRARY), project).getClasspathEntries();
    List names = new ArrayList();
    for (int i = 0; i < entries.length; i++)
      names.add(entries[i].getPath().lastSegment());
    return names;
  }

  /**
   * The first visible control under root that is a Button with that text, a Button whose data is
   * that Integer, an instance of that Class, or (key null) a Text.
   */
  static Control find(Control root, Object key) {
    // An invisible control is skipped together with all its children. The search is depth-first in
    // child order and returns the first match.
    if (root.isVisible()) {
      if (key instanceof String && root instanceof Button && key.equals(((Button) root).getText())
          || key instanceof Integer && root instanceof Button && key.equals(root.getData())
          || key instanceof Class && ((Class) key).isInstance(root) || key == null && root instanceof Text)
        return root;
      if (root instanceof Composite) {
        Control[] children = ((Composite) root).getChildren();
        for (int i = 0; i < children.length; i++) {
          Control found = find(children[i], key);
          if (found != null)
            return found;
        }
      }
    }
    return null;
  }

  static void click(Control button) {
    assertNotNull(button);
    // Sends Selection straight to the listeners without changing the button's own selection state,
    // which is enough for push buttons.
    button.notifyListeners(SWT.Selection, null);
  }
}
