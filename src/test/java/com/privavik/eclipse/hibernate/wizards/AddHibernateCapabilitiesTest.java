/*
 * Runs the Add Hibernate Capabilities action on new Java projects and checks what the wizard
 * leaves behind. Each test enables the action by selecting the project and registers, with
 * Dialogs.when, a Step that fills the pages of the WizardDialog. It then calls basicRun, which
 * opens the wizard, and afterwards calls check on each Dialogs object. The checks cover natures,
 * builders, the raw classpath, generated files, built classes and the open editor. The helpers
 * next, errors and read are shared.
 */
package com.privavik.eclipse.hibernate.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.Bean;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansConfig;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;
import org.springframework.ide.eclipse.core.SpringCore;
import org.junit.Test;

import com.privavik.eclipse.hibernate.action.AddHibernateCapabilitiesActionDelegate;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProjectPropertiesPageTest;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HibernateConfigXMLEditor;
import com.privavik.eclipse.hibernate.tests.Dialogs;
import com.privavik.eclipse.hibernate.tests.Fixtures;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;

/**
 * Add Hibernate Capabilities on a new Java project, from the project's context menu action
 * (behind its licence check) through the wizard's pages as a user fills them.
 */
public class AddHibernateCapabilitiesTest {

  @Test
  public void finishGivesAHibernateProjectThatCompiles() throws Exception {
    // Starts the HSQLDB server if needed; putting the profile in the model makes the name entered
    // on the DB Profile page refer to it.
    final ConnectionProfile db = Fixtures.shopProfile();
    SQLExplorerPlugin.getDefault().getProfileModel().putProfile(db);
    IJavaProject javaProject = Fixtures.javaProject("shopapp");
    IProject project = javaProject.getProject();
    Action menuItem = new Action() {};
    AddHibernateCapabilitiesActionDelegate action = new AddHibernateCapabilitiesActionDelegate();
    // The item is enabled for a Java project that has no Hibernate nature yet; the last checks
    // show it turns off once the nature is there.
    action.selectionChanged(menuItem, new StructuredSelection(project));
    assertTrue(menuItem.isEnabled());

    // Registered before basicRun, which opens the wizard this step fills.
    Dialogs driver = Dialogs.when(WizardDialog.class, new Dialogs.Step() {
      public void run(Window window) throws Exception {
        WizardDialog dialog = (WizardDialog) window;
        Composite page = next(dialog, null); // Hibernate 3.1, its library module checked, added to the build path
        page = next(dialog, page);
        Dialogs.enter(page, "Configuration folder:", "src");
        page = next(dialog, page);
        Dialogs.enter(page, "DB Profile:", db.getName());
        // Asks for the driver jar to be copied into the project; its library entry under lib/ is
        // checked below.
        Dialogs.click(page, "Copy DB driver jar(s) to project and add to build path?");
        page = next(dialog, page);
        Dialogs.enter(page, "Package:", "com.shop.util");
        Dialogs.click(dialog.getShell(), "&Finish");
      }
    });
    // the config editor opening on finish tells that no licence is installed
    Dialogs licence = Dialogs.when(MessageDialog.class, new Dialogs.Step() {
      public void run(Window dialog) {
        dialog.close();
      }
    });
    action.basicRun();
    driver.check();
    licence.check();

    assertTrue(project.hasNature(HibernateCore.HIBERNATE_NATURE));
    // The Hibernate builder is expected second in the build spec, after the builder the Java
    // project already has.
    assertEquals(HibernateCore.HIBERNATE_BUILDER_ID,
        project.getDescription().getBuildSpec()[1].getBuilderName());
    assertTrue(Arrays.asList(javaProject.getRawClasspath()).contains(
        JavaCore.newContainerEntry(new org.eclipse.core.runtime.Path("com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE3_1_CORE"))));
    assertTrue(Arrays.asList(javaProject.getRawClasspath()).contains(
        JavaCore.newLibraryEntry(project.getFile("lib/" + Fixtures.HSQLDB_JAR.getName()).getFullPath(), null, null)));
    // "[]" means no error markers after a full build, so the generated code and the library
    // container compile; the next line checks the session factory class built from the chosen
    // package.
    assertEquals("[]", errors(project));
    assertTrue(project.getFile("bin/com/shop/util/HibernateSessionFactory.class").exists());

    String cfg = read(project.getFile("src/hibernate.cfg.xml"));
    // The wizard writes attributes in double quotes, unlike the single quotes hibernateProject
    // uses, so these strings match only the wizard's output.
    assertTrue(cfg, cfg.contains("<property name=\"connection.url\">" + db.getUrl() + "</property>"));
    assertTrue(cfg, cfg.contains("<property name=\"connection.driver_class\">org.hsqldb.jdbcDriver</property>"));
    assertTrue(cfg, cfg.contains("<property name=\"dialect\">org.hibernate.dialect.HSQLDialect</property>"));
    Properties settings = new Properties();
    // .myhibernatedata is read as a properties file; configFile is a workspace path that begins
    // with the project name.
    settings.load(project.getFile(".myhibernatedata").getContents());
    assertEquals("3.1", settings.get("version"));
    assertEquals("/shopapp/src/hibernate.cfg.xml", settings.get("configFile"));
    assertEquals("com.shop.util.HibernateSessionFactory", settings.get("sessionFactoryName"));

    IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    assertTrue(editor instanceof HibernateConfigXMLEditor);
    // After Finish the item is disabled, and selecting the project again keeps it disabled,
    // because the project now has the Hibernate nature.
    assertFalse(menuItem.isEnabled());
    action.selectionChanged(menuItem, new StructuredSelection(project));
    assertFalse(menuItem.isEnabled());
  }

  @Test
  public void springProjectGetsTheSessionFactoryInItsBeansFile() throws Exception {
    final ConnectionProfile db = Fixtures.shopProfile();
    SQLExplorerPlugin.getDefault().getProfileModel().putProfile(db);
    IJavaProject javaProject = Fixtures.javaProject("springapp");
    IProject project = javaProject.getProject();
    IProjectDescription description = project.getDescription();
    // The Spring nature replaces the nature list, so the Java nature is listed again.
    description.setNatureIds(new String[] { JavaCore.NATURE_ID, SpringCore.NATURE_ID });
    project.setDescription(description, null);
    IFile beans = Fixtures.write(project.getFile("src/applicationContext.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE beans PUBLIC \"-//SPRING//DTD BEAN//EN\" \"http://www.springframework.org/dtd/spring-beans.dtd\">\n"
        + "<beans>\n</beans>\n");
    // .springBeans names the beans file so that the Spring model has a config for it, which
    // getConfig(beans) below looks up.
    Fixtures.write(project.getFile(".springBeans"), "src/applicationContext.xml\n");
    AddHibernateCapabilitiesActionDelegate action = new AddHibernateCapabilitiesActionDelegate();
    action.selectionChanged(new Action() {}, new StructuredSelection(project));

    Dialogs driver = Dialogs.when(WizardDialog.class, new Dialogs.Step() {
      public void run(Window window) throws Exception {
        WizardDialog dialog = (WizardDialog) window;
        Composite page = next(dialog, null);
        // Adds the Spring library module, which appears below as the Spring container on the
        // classpath.
        Dialogs.check(page, "Spring ORM/DAO/Hibernate3 Libraries (Spring 1.2.9)");
        page = next(dialog, page); // keep the Hibernate configuration in the Spring beans file
        page = next(dialog, page);
        Dialogs.click(page, "Existing Spring configuration file");
        // The session factory bean is looked up below under this id.
        Dialogs.enter(page, "SessionFactory bean id:", "sessionFactory");
        page = next(dialog, page);
        Dialogs.enter(page, "DB Profile:", db.getName());
        page = next(dialog, page);
        Dialogs.enter(page, "Package:", "com.shop.util");
        Dialogs.click(dialog.getShell(), "&Finish");
      }
    });
    action.basicRun();
    driver.check();

    // The casts reach the Spring plugin's internal model classes, which read the bean definitions
    // from the file.
    BeansConfig config = (BeansConfig) ((BeansProject) BeansCorePlugin.getModel().getProject(project)).getConfig(beans);
    Bean sessionFactory = config.getBean("sessionFactory");
    assertEquals("org.springframework.orm.hibernate3.LocalSessionFactoryBean", sessionFactory.getClassName());
    String xml = read(beans);
    // The session factory refers to a dataSource bean, which is checked below to be a
    // DriverManagerDataSource holding the profile's URL.
    assertTrue(xml, xml.contains("<property name=\"dataSource\" ref=\"dataSource\">"));
    assertTrue(xml, xml.contains("org.hibernate.dialect.HSQLDialect"));
    assertTrue(xml, xml.contains("value=\"" + db.getUrl() + "\""));
    assertEquals("org.springframework.jdbc.datasource.DriverManagerDataSource", (config.getBean("dataSource")).getClassName());
    assertTrue(Arrays.asList(javaProject.getRawClasspath()).contains(JavaCore.newContainerEntry(
        new org.eclipse.core.runtime.Path("com.privavik.eclipse.springframework.MYECLIPSE_SPRING2_DAO"))));
    IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    assertEquals(beans, ResourceUtil.getFile(editor.getEditorInput()));
    // The expected list names the beans file as the configuration and sessionFactory as the bean
    // id.
    assertEquals("[3.1, /springapp/src/applicationContext.xml, sessionFactory]",
        HibernateProjectPropertiesPageTest.open(project, new Dialogs.Step() {
          public void run(Window window) {
            window.close();
          }
        }));
  }

  @Test
  public void versionChangeAndCancelLeaveTheProjectAsItWas() throws Exception {
    IJavaProject javaProject = Fixtures.javaProject("plainapp");
    IProject project = javaProject.getProject();
    AddHibernateCapabilitiesActionDelegate action = new AddHibernateCapabilitiesActionDelegate();
    Action menuItem = new Action() {};
    action.selectionChanged(menuItem, new StructuredSelection(project));
    String classpath = Arrays.toString(javaProject.getRawClasspath());
    // Filled by the step and read after the wizard closes; it is an array because the anonymous
    // class can capture only final locals. Slot 1 is filled first and slot 0 second.
    final String[] shown = new String[2];
    Dialogs driver = Dialogs.when(WizardDialog.class, new Dialogs.Step() {
      public void run(Window window) throws Exception {
        WizardDialog dialog = (WizardDialog) window;
        Composite page = next(dialog, null);
        Dialogs.click(page, "Copy checked library jars to the project folder and add them to the build path");
        // The page message after choosing to copy the jars, compared below with the warning that
        // the libraries are added to the project root folder.
        shown[1] = ((WizardPage) dialog.getCurrentPage()).getMessage();
        Dialogs.click(page, "Add checked libraries to the project build path");
        // Picking 3.0 after switching back to build-path libraries; the message read next is
        // expected to be null.
        Dialogs.click(page, "Hibernate 3.0");
        shown[0] = ((WizardPage) dialog.getCurrentPage()).getMessage();
        next(dialog, page);
        // Cancel after one Next: the assertions below expect no nature, the same classpath, an
        // empty src folder, no settings file and the action still enabled.
        Dialogs.click(dialog.getShell(), "Cancel");
      }
    });
    action.basicRun();
    driver.check();
    assertFalse(project.hasNature(HibernateCore.HIBERNATE_NATURE));
    assertNull(shown[0]); // the 3.0 module taking the 3.1 one's place has jars: nothing to tell
    assertEquals(Messages.NewHibernateSupportMainWizardPage_dialog_warning_libraries_added_root_folder, shown[1]);
    // Compares the whole classpath as text with the copy taken before the wizard opened.
    assertEquals(classpath, Arrays.toString(javaProject.getRawClasspath()));
    assertEquals(0, project.getFolder("src").members().length);
    assertFalse(project.getFile(".myhibernatedata").exists());
    assertTrue(menuItem.isEnabled());
  }

  /** Presses Next when a page is given, and returns the page now shown. */
  static Composite next(WizardDialog dialog, Composite page) {
    // A null page returns the first page without pressing Next; the returned control is where the
    // Dialogs helpers look for labels.
    if (page != null)
      Dialogs.click(dialog.getShell(), "&Next >");
    IWizardPage current = dialog.getCurrentPage();
    return (Composite) current.getControl();
  }

  /** The messages of the project's error markers, after a full build. */
  public static String errors(IProject project) throws Exception {
    project.build(IncrementalProjectBuilder.FULL_BUILD, null);
    // true also takes subtypes of the problem marker, so problems from any builder count; only
    // errors are kept.
    IMarker[] markers = project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
    List errors = new ArrayList();
    // A marker without a severity counts as 0, info, and is skipped; each kept error reads like
    // "A.java: message", and an empty result is "[]".
    for (int i = 0; i < markers.length; i++)
      if (markers[i].getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR)
        errors.add(markers[i].getResource().getName() + ": " + markers[i].getAttribute(IMarker.MESSAGE, ""));
    return errors.toString();
  }

  public static String read(IFile file) throws Exception {
    // Decodes with the file's own charset.
    return new String(file.getContents().readAllBytes(), file.getCharset());
  }
}
