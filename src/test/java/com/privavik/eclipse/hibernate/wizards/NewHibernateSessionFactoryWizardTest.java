/*
 * Exercises NewHibernateSessionFactoryWizard the way the workbench opens it. The open helper looks
 * the wizard up in the new-wizard registry, initializes it on a project selection while closing
 * any MessageDialog that init raises, and then works the WizardDialog through a Dialogs.Step. The
 * tests cover a project given the Hibernate nature and a config file by hand, a plain Java project
 * that must get the error page, and a wizard initialized with no selection. Two tests close every
 * Hibernate-enabled project first and reopen them in finally, so later tests find the workspace as
 * it was.
 */
package com.privavik.eclipse.hibernate.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;
import org.junit.Test;

import com.privavik.eclipse.hibernate.builder.HibernateConfigurationInstaller;
import com.privavik.eclipse.hibernate.builder.HibernateProjectInstaller;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.tests.Dialogs;
import com.privavik.eclipse.hibernate.tests.Fixtures;

/**
 * The SessionFactory wizard as File > New > Other offers it, on the selected project.
 */
public class NewHibernateSessionFactoryWizardTest {

  @Test
  public void writesTheClassIntoAHibernateProject() throws Exception {
    IProject project = Fixtures.javaProject("sfapp").getProject();
    // The nature, version and config file are set by hand, and installConfigFile writes the file,
    // so the wizard finds a ready Hibernate project.
    HibernateProjectInstaller.installNature(project, null);
    HibernateProject settings = new HibernateProject(project);
    settings.setVersion("3.0");
    // The path is workspace-absolute, starting with the project name. The generated class is
    // expected to hold it relative to the source folder, as /hibernate.cfg.xml.
    settings.setConfigFile("/sfapp/src/hibernate.cfg.xml");
    settings.commitChanges();
    HibernateConfigurationInstaller.installConfigFile(null, settings, null, false, new NullProgressMonitor());

    final Composite[] page = new Composite[1];
    Dialogs driver = open(project, new Dialogs.Step() {
      public void run(Window window) throws Exception {
        WizardDialog dialog = (WizardDialog) window;
        page[0] = (Composite) dialog.getCurrentPage().getControl();
        // Fields are found by their label text, and the Finish button by its label including the
        // mnemonic ampersand.
        Dialogs.enter(page[0], "Package:", "com.shop.db");
        Dialogs.enter(page[0], "Class name:", "ShopSessionFactory");
        Dialogs.click(dialog.getShell(), "&Finish");
      }
    });
    driver.check();

    IFile java = project.getFile("src/com/shop/db/ShopSessionFactory.java");
    String source = AddHibernateCapabilitiesTest.read(java);
    assertTrue(source, source.contains("package com.shop.db;"));
    assertTrue(source, source.contains("configFile = \"/hibernate.cfg.xml\""));
    assertTrue(source, source.contains("import org.hibernate.Session;"));
    Properties stored = new Properties();
    // The wizard is expected to record the fully qualified class name in the project's
    // .myhibernatedata properties under sessionFactoryName.
    stored.load(project.getFile(".myhibernatedata").getContents());
    assertEquals("com.shop.db.ShopSessionFactory", stored.get("sessionFactoryName"));
    // Finishing is also expected to open the new class in the editor that is then active.
    IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    assertEquals(java, ResourceUtil.getFile(editor.getEditorInput()));
  }

  @Test
  public void showsTheErrorPageOnAPlainJavaProject() throws Exception {
    IProject project = Fixtures.javaProject("nosfapp").getProject();
    // With every Hibernate-enabled project closed, the wizard has no other project to fall back on
    // and must show its error page for the plain project.
    IProject[] others = HibernateCore.getHibernateEnabledProjects();
    for (int i = 0; i < others.length; i++)
      others[i].close(null);
    // The Step runs inside the dialog, so the page current at that moment is handed out through
    // this array for the assertions after it.
    final IWizardPage[] shown = new IWizardPage[1];
    try {
      open(project, new Dialogs.Step() {
        public void run(Window window) throws Exception {
          WizardDialog dialog = (WizardDialog) window;
          shown[0] = dialog.getCurrentPage();
          Dialogs.click(dialog.getShell(), "Cancel");
        }
      }).check();
    } finally {
      for (int i = 0; i < others.length; i++)
        others[i].open(null);
    }
    assertTrue(shown[0] instanceof MessageWizardPage);
    assertEquals(Messages.NewHibernateSessionFactoryWizard_dialog_title_hibernate_wizard_error, shown[0].getTitle());
    // The error page must never count as complete.
    assertFalse(shown[0].isPageComplete());
  }

  @Test
  public void withoutAProjectTakesTheHibernateProjectNotTheFirstJavaProject() throws Exception {
    Fixtures.javaProject("sfplain");
    IProject[] others = HibernateCore.getHibernateEnabledProjects();
    for (int i = 0; i < others.length; i++)
      others[i].close(null);
    try {
      // Made after the others were closed, this is the only open Hibernate project, and the wizard
      // must pick it even though sfplain was created first.
      IProject project = Fixtures.hibernateProject("sfdefault").getProject(); // after the plain ones
      NewHibernateSessionFactoryWizard wizard = new NewHibernateSessionFactoryWizard();
      wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY, false);
      wizard.addPages();
      assertEquals(project, wizard.getProject());
    } finally {
      for (int i = 0; i < others.length; i++)
        others[i].open(null);
    }
  }

  /** Opens the wizard registered for File > New > Other on the project, and works it. */
  static Dialogs open(IProject project, Dialogs.Step step) throws Exception {
    IWorkbench workbench = PlatformUI.getWorkbench();
    // The id must match the wizard's registration. findWizard returns null for an unknown id, so a
    // wrong id fails here with a NullPointerException.
    IWorkbenchWizard wizard = workbench.getNewWizardRegistry().findWizard(
        "com.privavik.eclipse.hibernate.wizards.NewHibernateSessionFactoryWizard").createWizard();
    // The watcher is registered before init, so any MessageDialog that init shows is closed at
    // once instead of blocking the test.
    Dialogs licence = Dialogs.when(MessageDialog.class, new Dialogs.Step() {
      public void run(Window dialog) {
        dialog.close();
      }
    });
    wizard.init(workbench, new StructuredSelection(project));
    licence.check();
    // Armed before open, because a WizardDialog blocks in open until it closes, and the step must
    // run while the dialog is up.
    Dialogs driver = Dialogs.when(WizardDialog.class, step);
    new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard).open();
    // Returned unchecked, so the caller calls check once the dialog is gone.
    return driver;
  }
}
