/*
 * Sets up a Hibernate 3.0 project with two configuration files, opens its Hibernate property page
 * through the workbench properties dialog, and reads what the page shows on opening. One run
 * chooses the second file through the browse dialog and applies it; the stored project data and a
 * second opening must then show the new file.
 */
package com.privavik.eclipse.hibernate.core;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

import com.privavik.eclipse.hibernate.builder.HibernateConfigurationInstaller;
import com.privavik.eclipse.hibernate.builder.HibernateProjectInstaller;
import com.privavik.eclipse.hibernate.tests.Dialogs;
import com.privavik.eclipse.hibernate.tests.Fixtures;
import com.privavik.eclipse.hibernate.ui.HibernateLocationSelectionDialog;

/**
 * Project > Properties > Hibernate on a Hibernate project with two configuration files.
 */
public class HibernateProjectPropertiesPageTest {
  /**
   * Used both as the page to select and as the only page the dialog lists.
   */
  static final String PAGE = "com.privavik.eclipse.hibernate.projectPropertiesPage";

  @Test
  public void okStoresTheChosenConfigFile() throws Exception {
    IProject project = Fixtures.javaProject("propsapp").getProject();
    HibernateProjectInstaller.installNature(project, new NullProgressMonitor());
    HibernateProject settings = new HibernateProject(project);
    settings.setVersion("3.0");
    settings.setConfigFile("/propsapp/src/hibernate.cfg.xml");
    // Committed before the page opens, which is expected to show this version and path.
    settings.commitChanges();
    HibernateConfigurationInstaller.installConfigFile(null, settings, null, false, new NullProgressMonitor());
    final IFile other = project.getFile("src/test.cfg.xml");
    // The first install passes no path, this one the full path of src/test.cfg.xml, giving the
    // page a second file to choose.
    HibernateConfigurationInstaller.installConfigFile(null, settings, other.getFullPath().toString(), false, new NullProgressMonitor());

    // The string is what the page showed before the step ran: version and original config, with no
    // session factory ids after them.
    assertEquals("[3.0, /propsapp/src/hibernate.cfg.xml]", open(project, new Dialogs.Step() {
      public void run(Window window) throws Exception {
        // The chooser handler is armed before the Browse click that opens it; it selects src then
        // test.cfg.xml in the dialog and presses OK.
        Dialogs chooser = Dialogs.when(HibernateLocationSelectionDialog.class, new Dialogs.Step() {
          public void run(Window dialog) throws Exception {
            Dialogs.select(dialog.getShell(), new String[] { "src", "test.cfg.xml" });
            Dialogs.click(dialog.getShell(), "OK");
          }
        });
        Dialogs.click(window.getShell(), Messages.HibernateProjectPropertiesPage_button_browse);
        chooser.check();
        Dialogs.click(window.getShell(), "Apply and Close");
      }
    }));
    Properties stored = new Properties();
    // The choice persists in the project's .myhibernatedata properties under configFile.
    stored.load(project.getFile(".myhibernatedata").getContents());
    assertEquals("/propsapp/src/test.cfg.xml", stored.get("configFile"));
    assertEquals("[3.0, /propsapp/src/test.cfg.xml]", open(project, new Dialogs.Step() {
      public void run(Window window) {
        // Closing without applying only reads the page, which now starts on the new file.
        window.close();
      }
    }));
  }

  /**
   * Opens the page on the project, runs the step on it, and gives what the page showed first:
   * [version, config file, session factory ids...].
   */
  public static String open(IProject project, final Dialogs.Step step) throws Exception {
    final StringBuffer shown = new StringBuffer();
    PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), project, PAGE, new String[] { PAGE }, null);
    // The driver runs when the dialog opens, reading the version and config labels and the session
    // factory id items before running the step, so shown holds the initial state.
    Dialogs driver = Dialogs.when(PreferenceDialog.class, new Dialogs.Step() {
      public void run(Window window) throws Exception {
        Composite page = (Composite) ((IPreferencePage) ((PreferenceDialog) window).getSelectedPage()).getControl();
        Label version = (Label) Dialogs.field(page, Messages.HibernateProjectPropertiesPage_label_hibernate_version);
        Label config = (Label) Dialogs.field(page, Messages.HibernateProjectPropertiesPage_label_active_confi_file);
        shown.append("[" + version.getText() + ", " + config.getText());
        String[] ids = ((Combo) Dialogs.field(page, Messages.HibernateProjectPropertiesPage_label_lsf_id)).getItems();
        for (int i = 0; i < ids.length; i++)
          shown.append(", " + ids[i]);
        shown.append("]");
        step.run(window);
      }
    });
    // open blocks until the step closes the dialog, so shown is complete once it returns.
    dialog.open();
    driver.check();
    return shown.toString();
  }
}
