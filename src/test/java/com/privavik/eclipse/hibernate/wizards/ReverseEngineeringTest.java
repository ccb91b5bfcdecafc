/*
 * Runs full reverse engineering of the shop database's CUSTOMER, ORDERS and ORDER_LINE tables
 * through NewHibernateMappingWizard, with cases for mode 0, 1 and 2, a Spring project, and two
 * page-level checks. Each test builds a fixture project whose class path also carries Spring and
 * the JPA and EJB 3 API jars. It opens the wizard on TableNodes from a freshly connected SQL
 * Explorer session and sets the artifact page's widgets directly. finish then dispatches UI events
 * until the GenerateArtifactsJob reports OK. Finally the generated files are read back and the
 * project gets a full build whose error markers must be empty. Helper methods find widgets by
 * label text and press buttons from a UI timer.
 */
package com.privavik.eclipse.hibernate.wizards;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Component;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.ide.eclipse.core.SpringCore;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.tests.Dialogs;
import com.privavik.eclipse.hibernate.tests.Fixtures;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;

/**
 * Reverse engineering of the shop tables through NewHibernateMappingWizard and its
 * GenerateArtifactsJob, once per mode, on a Hibernate project.
 */
public class ReverseEngineeringTest {

  @BeforeClass
  public static void noPerspectiveQuestion() {
    // Set once for the whole class, so that no perspective-switch question interrupts a test.
    HibernateCore.getDefault().getPreferenceStore().setValue("switchperspective", "never");
  }

  @Test
  public void hibernateModeWritesMappingsPojosDaosAndUpdatesTheConfiguration() throws Exception {
    IJavaProject jp = hibernateProject("reHibernate");
    // The order of names fixes the indexes: 0 is CUSTOMER and 1 is ORDERS.
    TableNode[] tables = shopTables(new String[] { "CUSTOMER", "ORDERS", "ORDER_LINE" });
    NewHibernateMappingWizard wizard = openWizard(jp, 0, tables);
    NewHibernateArtifactWizardPage page = (NewHibernateArtifactWizardPage) wizard.getPage(NewHibernateArtifactWizardPage.PAGE_NAME);
    IJavaProject bare = Fixtures.javaProject("reBare"); // no source folder: the page keeps its own
    bare.setRawClasspath(new IClasspathEntry[0], null);
    // Switching the page to reBare must not move output away from reHibernate, as the asserts
    // below on reHibernate's src show.
    page.setSelectedProject(new HibernateProject(bare.getProject()));
    page.javaPackageDF.setText("com.shop");
    page.genPOJODF.setSelection(true);
    page.genDAODF.setSelection(true);
    NewHibernateREWizardPage settings = (NewHibernateREWizardPage) wizard.getPage(NewHibernateREWizardPage.PAGE_NAME);
    // Selecting ORDERS and typing increment as its generator is what the Orders.hbm.xml assertion
    // later finds.
    select(settings, tables[1]);
    assertTrue(enter(settings.getControl(), "ID generator:", "increment"));
    // Renaming CUSTOMER's NAME column to fullName must give AbstractCustomer a getFullName method.
    select(settings, child(tables[0], "NAME"));
    assertTrue(enter(settings.getControl(), "Property name:", "fullName"));
    finish(wizard);

    IProject p = jp.getProject();
    assertTrue(p.getFile("hibernate.reveng.xml").exists());
    assertTrue(read(p.getFile("src/com/shop/Orders.hbm.xml")).contains("<generator class=\"increment\""));
    assertTrue(read(p.getFile("src/com/shop/AbstractCustomer.java")).contains("getFullName()"));
    String[] classes = { "Customer", "Orders", "OrderLine" };
    Configuration cfg = new Configuration();
    // Every class must have its POJO and DAO, and its mapping is parsed back into one
    // Configuration.
    for (int i = 0; i < classes.length; i++) {
      assertTrue(classes[i], p.getFile("src/com/shop/" + classes[i] + ".java").exists());
      assertTrue(classes[i], p.getFile("src/com/shop/" + classes[i] + "DAO.java").exists());
      cfg.addFile(p.getFile("src/com/shop/" + classes[i] + ".hbm.xml").getLocation().toFile());
    }
    cfg.buildMappings();
    // ORDER_LINE must map to a composite identifier, a Component, with its own OrderLineId class.
    assertTrue(cfg.getClassMapping("com.shop.OrderLine").getIdentifier() instanceof Component);
    assertTrue(p.getFile("src/com/shop/OrderLineId.java").exists());
    // The base DAO pair and the session factory land in the same package.
    assertTrue(p.getFile("src/com/shop/IBaseHibernateDAO.java").exists());
    assertTrue(p.getFile("src/com/shop/BaseHibernateDAO.java").exists());
    assertTrue(p.getFile("src/com/shop/HibernateSessionFactory.java").exists());
    String config = read(p.getFile("src/hibernate.cfg.xml"));
    // The config gets a mapping resource entry for each written hbm.xml; Orders stands as the
    // example.
    assertTrue(config, config.contains("resource=\"com/shop/Orders.hbm.xml\""));
    assertNoCompileErrors(jp);
  }

  @Test
  public void jpaModeWritesEntitiesDaosAndPersistenceUnitEntries() throws Exception {
    IJavaProject jp = hibernateProject("reJpa");
    // A persistence unit named shopPU already exists with no classes. Mode 2 must add class
    // entries to it and name it in EntityManagerHelper.
    IFile persistence = Fixtures.write(jp.getProject().getFile("src/META-INF/persistence.xml"),
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<persistence xmlns=\"http://java.sun.com/xml/ns/persistence\" version=\"1.0\">\n"
        + "  <persistence-unit name=\"shopPU\">\n  </persistence-unit>\n</persistence>\n");
    NewHibernateMappingWizard wizard = openWizard(jp, 2, shopTables(new String[] { "CUSTOMER", "ORDERS", "ORDER_LINE" }));
    NewHibernateArtifactWizardPage page = (NewHibernateArtifactWizardPage) wizard.getPage(NewHibernateArtifactWizardPage.PAGE_NAME);
    page.javaPackageDF.setText("com.shop.jpa");
    page.genPOJODF.setSelection(true);
    page.updateConfigDF.setSelection(true);
    page.genDAODF.setSelection(true);
    finish(wizard);

    IProject p = jp.getProject();
    String customer = read(p.getFile("src/com/shop/jpa/Customer.java"));
    assertTrue(customer, customer.contains("@Entity"));
    assertTrue(p.getFile("src/com/shop/jpa/CustomerDAO.java").exists());
    String helper = read(p.getFile("src/com/shop/jpa/EntityManagerHelper.java"));
    assertTrue(helper, helper.contains("\"shopPU\""));
    String unit = read(persistence);
    assertTrue(unit, unit.contains("<class>com.shop.jpa.Orders</class>"));
    assertNoCompileErrors(jp);
  }

  @Test
  public void ejb3ModeWritesEntitiesAndFacadesAndKeepsExistingClasses() throws Exception {
    IJavaProject jp = hibernateProject("reEjb3");
    // This hand-written Customer must be left byte for byte, while the AbstractCustomer it extends
    // is generated.
    String mine = "package com.shop.ejb;\n\n/** mine */\npublic class Customer extends AbstractCustomer {\n}\n";
    IFile own = Fixtures.write(jp.getProject().getFile("src/com/shop/ejb/Customer.java"), mine);
    NewHibernateMappingWizard wizard = openWizard(jp, 1, shopTables(new String[] { "CUSTOMER", "ORDERS", "ORDER_LINE" }));
    NewHibernateArtifactWizardPage page = (NewHibernateArtifactWizardPage) wizard.getPage(NewHibernateArtifactWizardPage.PAGE_NAME);
    page.javaPackageDF.setText("com.shop.ejb");
    page.genPOJODF.setSelection(true);
    page.abstractClassDF.setSelection(true);
    page.genDAODF.setSelection(true);
    // Armed before finish, so a Yes button in any dialog the run opens is pressed from a UI timer
    // instead of waiting for a user.
    pressLater(IDialogConstants.YES_LABEL);
    finish(wizard);

    IProject p = jp.getProject();
    assertEquals(mine, read(own));
    String orders = read(p.getFile("src/com/shop/ejb/Orders.java"));
    assertTrue(orders, orders.contains("@Entity"));
    // Abstract classes carry @MappedSuperclass and concrete ones @Entity. Mode 1 also writes a
    // Facade per table and EntityManagerHelper.
    assertTrue(read(p.getFile("src/com/shop/ejb/AbstractOrders.java")).contains("@MappedSuperclass"));
    assertTrue(p.getFile("src/com/shop/ejb/OrdersFacade.java").exists());
    assertTrue(p.getFile("src/com/shop/ejb/EntityManagerHelper.java").exists());
    assertNoCompileErrors(jp);
  }

  @Test
  public void hibernateModeInASpringProjectWritesMappingsAndDaoBeansIntoTheBeansFile() throws Exception {
    IJavaProject jp = hibernateProject("reSpring");
    IProject p = jp.getProject();
    IProjectDescription d = p.getDescription();
    // The Spring nature is added directly to the project description, next to the Java and
    // Hibernate ones.
    d.setNatureIds(new String[] { JavaCore.NATURE_ID, HibernateCore.HIBERNATE_NATURE, SpringCore.NATURE_ID });
    p.setDescription(d, null);
    // .springBeans names applicationContext.xml as the beans file.
    Fixtures.write(p.getFile(".springBeans"), "src/applicationContext.xml\n");
    IFile beans = Fixtures.write(p.getFile("src/applicationContext.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<beans>\n  <bean id=\"sessionFactory\" class=\"org.springframework.orm.hibernate3.LocalSessionFactoryBean\">\n"
        + "  </bean>\n</beans>\n");
    // The settings point configFile at the beans file, with sessionFactoryId naming its
    // LocalSessionFactoryBean. Mappings and DAO beans must therefore go into that file rather than
    // a hibernate.cfg.xml.
    Fixtures.write(p.getFile(".myhibernatedata"), "version=3.1\nsessionFactoryId=sessionFactory\n"
        + "configFile=/reSpring/src/applicationContext.xml\n");
    NewHibernateMappingWizard wizard = openWizard(jp, 0, shopTables(new String[] { "CUSTOMER", "ORDERS", "ORDER_LINE" }));
    NewHibernateArtifactWizardPage page = (NewHibernateArtifactWizardPage) wizard.getPage(NewHibernateArtifactWizardPage.PAGE_NAME);
    page.javaPackageDF.setText("com.shop.spring");
    page.genDAODF.setSelection(true);
    finish(wizard);

    String config = read(beans);
    // Mapping resources appear as value entries, each DAO gets a bean, and the DAO extends
    // Spring's HibernateDaoSupport.
    assertTrue(config, config.contains("<value>com/shop/spring/Orders.hbm.xml</value>"));
    assertTrue(config, config.contains("id=\"OrdersDAO\""));
    assertTrue(read(p.getFile("src/com/shop/spring/OrdersDAO.java")).contains("extends HibernateDaoSupport"));
    assertNoCompileErrors(jp);
  }

  @Test
  public void setupPickingTheLoadedSettingsFileKeepsItsDefinition() throws Exception {
    IJavaProject jp = hibernateProject("reSetup");
    // The project settings already name hibernate.reveng.xml as the reverse engineering settings
    // file.
    Fixtures.write(jp.getProject().getFile(".myhibernatedata"), "version=3.1\nconfigFile=/reSetup/src/hibernate.cfg.xml\n"
        + "reSettingsFile=/reSetup/hibernate.reveng.xml\n");
    NewHibernateMappingWizard wizard = openWizard(jp, 0, shopTables(new String[] { "CUSTOMER" }));
    NewHibernateRETypeMappingWizardPage page = (NewHibernateRETypeMappingWizardPage) wizard.getPage(NewHibernateRETypeMappingWizardPage.PAGE_NAME);
    assertNotNull(page.getDOMReverseEngineeringDefinition(true));
    // Both watchers are armed before the button is clicked. Setup asks whether to use the existing
    // file, then offers a tree to pick one, and OK accepts the dialog's selection.
    Dialogs useExisting = Dialogs.when(MessageDialog.class, new Dialogs.Step() {
      public void run(Window dialog) {
        Dialogs.click(dialog.getShell(), "Use Existing");
      }
    });
    Dialogs sameFile = Dialogs.when(ElementTreeSelectionDialog.class, new Dialogs.Step() {
      public void run(Window dialog) {
        Dialogs.click(dialog.getShell(), IDialogConstants.OK_LABEL);
      }
    });
    Dialogs.click((Composite) page.getControl(), "Setup...");
    useExisting.check();
    sameFile.check();
    // After the same file is picked again, the loaded definition must still be there.
    assertNotNull(page.getDOMReverseEngineeringDefinition(true));
    // Closing the container shell disposes the dialog that openWizard created but never opened.
    wizard.getContainer().getShell().close();
  }

  @Test
  public void superclassBrowseSearchesTheProjectOfTheTypedLocation() throws Exception {
    hibernateProject("reTyped");
    // The page gets an empty HibernateProject and no selection, so only the typed Location can
    // lead it to reTyped.
    final NewHibernateNewMappingWizardPage page = new NewHibernateNewMappingWizardPage(new HibernateProject(), null);
    WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), new Wizard() {
      public void addPages() {
        addPage(page);
      }
      public boolean performFinish() {
        return true;
      }
    });
    dialog.create();
    Composite control = (Composite) page.getControl();
    Dialogs.enter(control, "Location:", "/reTyped/src");
    List row = Arrays.asList(control.getChildren());
    // The browse button is taken as the second control after its label among the page's direct
    // children, so this relies on the row order: label, text, button.
    Button browse = (Button) row.get(row.indexOf(Dialogs.find(control, Label.class, "Base persistent class:")) + 2);
    assertTrue(browse.isEnabled());
    Dialogs types = Dialogs.when(SelectionDialog.class, new Dialogs.Step() {
      public void run(Window typeDialog) {
        typeDialog.close();
      }
    });
    // notifyListeners runs the selection handlers as a click would, without needing the widget to
    // be visible.
    browse.notifyListeners(SWT.Selection, new Event());
    types.check();
    dialog.close();
  }

  /** The database node of a new, connected session on the shop database. */
  public static IDatabaseModelElement shopDatabase() throws Exception {
    ConnectionProfile profile = Fixtures.shopProfile();
    SQLExplorerPlugin.getDefault().getDataCache().putProfile(profile);
    SessionTreeNode session = new SessionTreeNode(profile);
    session.connect();
    // The first child of the connected session is taken as the database node.
    return (IDatabaseModelElement) session.getChildren()[0];
  }

  /** Tables of the PUBLIC schema of a new session on the shop database. */
  public static TableNode[] shopTables(String[] names) throws Exception {
    // The path runs database, PUBLIC, TABLE, then each name, with every step matched by toString.
    IDatabaseModelElement types = child(child(shopDatabase(), "PUBLIC"), "TABLE");
    TableNode[] tables = new TableNode[names.length];
    for (int i = 0; i < names.length; i++)
      tables[i] = (TableNode) child(types, names[i]);
    return tables;
  }

  public static IDatabaseModelElement child(Object node, String name) {
    Object[] children = ((IDatabaseModelElement) node).getChildren();
    for (int i = 0; i < children.length; i++)
      if (name.equals(children[i].toString()))
        return (IDatabaseModelElement) children[i];
    // A missing name fails the test with the parent's text instead of returning null.
    throw new AssertionError(name + " not under " + node);
  }

  /**
   * The fixture's Hibernate project with Spring, the JPA annotations and the EJB 3 API on its
   * class path too, for the generated code to compile.
   */
  public static IJavaProject hibernateProject(String name) throws Exception {
    IJavaProject jp = Fixtures.hibernateProject(name);
    List entries = new ArrayList(Arrays.asList(jp.getRawClasspath()));
    // Spring comes from the myeclipse-data folder of the org.hibernate.eclipse bundle. The JPA and
    // EJB 3 API jars come from the folder that holds the HSQLDB jar, and none of them gets a
    // source attachment.
    File data = new File(FileLocator.getBundleFile(Platform.getBundle("org.hibernate.eclipse")), "myeclipse-data");
    File lib = Fixtures.HSQLDB_JAR.getParentFile();
    File[] jars = { new File(data, "spring/lib/spring-1.2.9.jar"),
        new File(lib, "persistence-api-1.0.jar"), new File(lib, "ejb-api-3.0.jar") };
    for (int i = 0; i < jars.length; i++)
      entries.add(JavaCore.newLibraryEntry(new Path(jars[i].getPath()), null, null));
    // The raw class path is replaced as a whole, with the fixture's own entries first.
    jp.setRawClasspath((IClasspathEntry[]) entries.toArray(new IClasspathEntry[entries.size()]), null);
    return jp;
  }

  /** The wizard on the shop tables, targeted at the project, in a dialog with its pages made. */
  static NewHibernateMappingWizard openWizard(IJavaProject jp, int mode, TableNode[] tables) {
    NewHibernateMappingWizard wizard = new NewHibernateMappingWizard(tables, mode);
    // as from the DB Browser, whose selection (the tables) names no project
    wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY, false);
    // The target project is set after init, which was given no project to find.
    wizard.setTargetHibernateProject(HibernateCore.getHibernateProject(jp.getProject()));
    WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
    // create builds the page controls without opening the dialog, so nothing blocks and tests can
    // set fields right away.
    dialog.create();
    return wizard;
  }

  /** Selects a table or column in the tree of the settings page. */
  static void select(NewHibernateREWizardPage page, Object node) {
    final ISelection selection = new StructuredSelection(node);
    // A stub provider that only returns the selection, so the page is told of it as if the tree
    // had changed.
    page.selectionChanged(new SelectionChangedEvent(new ISelectionProvider() {
      public ISelection getSelection() {
        return selection;
      }
      public void setSelection(ISelection s) {
      }
      public void addSelectionChangedListener(ISelectionChangedListener l) {
      }
      public void removeSelectionChangedListener(ISelectionChangedListener l) {
      }
    }, selection));
  }

  /** Types text into the combo or text field that follows the label in the page. */
  static boolean enter(Control root, String label, String text) {
    if (root instanceof Label && label.equals(((Label) root).getText())) {
      Control[] siblings = root.getParent().getChildren();
      // The field is the label's next sibling. Anything other than a Combo must be a Text, or the
      // cast fails.
      Control field = siblings[Arrays.asList(siblings).indexOf(root) + 1];
      if (field instanceof Combo)
        ((Combo) field).setText(text);
      else
        ((Text) field).setText(text);
      return true;
    }
    // The search goes depth first through composites, and the first matching label wins.
    Control[] children = root instanceof Composite ? ((Composite) root).getChildren() : new Control[0];
    for (int i = 0; i < children.length; i++)
      if (enter(children[i], label, text))
        return true;
    return false;
  }

  /** Presses the button of that label in the next dialog that shows one. */
  static void pressLater(final String button) {
    final Display display = Display.getCurrent();
    // The check runs every 100 ms and stops after the first press. If no shell ever shows such a
    // button, it keeps rescheduling itself.
    display.timerExec(100, new Runnable() {
      public void run() {
        Shell[] shells = display.getShells();
        for (int i = 0; i < shells.length; i++)
          if (press(shells[i], button))
            return;
        display.timerExec(100, this);
      }
    });
  }

  static boolean press(Control root, String label) {
    if (root instanceof Button && label.equals(((Button) root).getText())) {
      ((Button) root).notifyListeners(SWT.Selection, new Event());
      return true;
    }
    Control[] children = root instanceof Composite ? ((Composite) root).getChildren() : new Control[0];
    for (int i = 0; i < children.length; i++)
      if (press(children[i], label))
        return true;
    return false;
  }

  /** Finishes the wizard and waits, running the UI thread, until its job is done and OK. */
  static void finish(NewHibernateMappingWizard wizard) throws Exception {
    final IStatus[] result = new IStatus[1];
    JobChangeAdapter listener = new JobChangeAdapter() {
      public void done(IJobChangeEvent event) {
        // Only the GenerateArtifactsJob's result is kept; other jobs that finish are ignored.
        if (event.getJob() instanceof GenerateArtifactsJob)
          result[0] = event.getResult();
      }
    };
    // The listener is added before performFinish, so a job that ends quickly is not missed.
    Job.getJobManager().addJobChangeListener(listener);
    try {
      assertTrue(wizard.performFinish());
      Display display = Display.getCurrent();
      // Waits up to 120000 ms, two minutes, dispatching UI events meanwhile and sleeping 10 ms
      // when none are queued.
      long end = System.currentTimeMillis() + 120000;
      while (result[0] == null && System.currentTimeMillis() < end)
        if (!display.readAndDispatch())
          Thread.sleep(10);
      // Drains events still queued after the job, so UI work it posted runs before the shell
      // closes.
      while (display.readAndDispatch())
        ;
    } finally {
      Job.getJobManager().removeJobChangeListener(listener);
      // Done in finally, so a timeout or failure leaves neither the listener nor the dialog
      // behind.
      wizard.getContainer().getShell().close();
    }
    // A null result means the two minutes ran out.
    assertNotNull("job not done", result[0]);
    assertTrue(result[0].toString(), result[0].isOK());
  }

  static void assertNoCompileErrors(IJavaProject jp) throws Exception {
    IProject p = jp.getProject();
    // The refresh picks up files on disk the workspace has not seen yet, and the full build then
    // recreates the problem markers.
    p.refreshLocal(IResource.DEPTH_INFINITE, null);
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);
    IMarker[] markers = p.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
    StringBuffer errors = new StringBuffer();
    for (int i = 0; i < markers.length; i++)
      if (markers[i].getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR)
        errors.append(markers[i].getResource().getName()).append(": ")
            .append(markers[i].getAttribute(IMarker.MESSAGE, "")).append('\n');
    assertEquals("", errors.toString());
  }

  static String read(IFile file) throws IOException {
    // Reads through the file's location on disk, as UTF-8.
    return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), "UTF-8");
  }
}
