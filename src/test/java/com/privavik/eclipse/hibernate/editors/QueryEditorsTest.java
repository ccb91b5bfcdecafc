/*
 * Drives the HQL and Criteria editors in a running workbench. setUp builds two Hibernate projects
 * on the same connection profile plus a plain Java project, and sets the console plug-in's
 * perspective-switch preferences. Each test opens an editor through an action delegate on a
 * project selection. It puts a query into the editor's document, runs the execute action and pumps
 * events until KnownConfigurations reports a new last query page. The projects are static and
 * shared by every test; tearDown closes editors after each test, and tearDownClass undoes the
 * preferences, configurations and projects. Every helper pumps Display.getCurrent(), so all of
 * this must run in the UI thread.
 */
package com.privavik.eclipse.hibernate.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.hibernate.console.KnownConfigurations;
import org.hibernate.console.QueryPage;
import org.hibernate.eclipse.console.AbstractQueryEditor;
import org.hibernate.eclipse.console.HibernateConsolePlugin;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.privavik.eclipse.hibernate.action.MERefreshCCAction;
import com.privavik.eclipse.hibernate.action.OpenCriteriaEditorActionDelegate;
import com.privavik.eclipse.hibernate.action.OpenHQLEditorActionDelegate;
import com.privavik.eclipse.hibernate.tests.Fixtures;
import com.privavik.eclipse.hibernate.ui.HQLEditorComboContributionItem;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;

/**
 * The HQL and Criteria editors on a Hibernate project mapping shop.Customer to the CUSTOMER table
 * of the test database: opened from the project's context menu actions, their queries executed
 * through the project's console configuration, refreshed after a mapping change, switched by the
 * configuration combo, and closed unsaved at shutdown.
 */
public class QueryEditorsTest {
  /**
   * View ids looked up on the active page: the query results view and the SQL preview view.
   */
  private static final String RESULTS = "com.privavik.org.hibernate.eclipse.console.views.QueryPageTabView";
  private static final String SQL_PREVIEW = "com.privavik.org.hibernate.eclipse.console.views.DynamicQueryTranslatorView";
  private static IJavaProject shop;
  /**
   * depot is the project the refresh test rewrites, so shop's Customer keeps only id and name for
   * the other tests.
   */
  private static IJavaProject depot;

  @BeforeClass
  public static void setUp() throws Exception {
    ConnectionProfile db = Fixtures.shopProfile();
    shop = hibernateProject("hqlShop", db);
    depot = hibernateProject("hqlDepot", db);
    Fixtures.javaProject("hqlPlain");
    // HQL editors always switch perspective (asserted in the first test); Criteria editors never
    // do.
    HibernateConsolePlugin.getDefault().getPreferenceStore().setValue("switchperspective_hql", "always");
    HibernateConsolePlugin.getDefault().getPreferenceStore().setValue("switchperspective_criteria", "never");
  }

  @AfterClass
  public static void tearDownClass() throws CoreException {
    HibernateConsolePlugin.getDefault().getPreferenceStore().setToDefault("switchperspective_hql");
    HibernateConsolePlugin.getDefault().getPreferenceStore().setToDefault("switchperspective_criteria");
    // their drivers would otherwise stay registered with DriverManager for later tests
    KnownConfigurations.getInstance().find("hqlShop").reset();
    KnownConfigurations.getInstance().find("hqlDepot").reset();
    shop.getProject().delete(true, null);
    depot.getProject().delete(true, null);
    // hqlPlain has no Hibernate nature; it exists so the combo test can check that it is left out.
    ResourcesPlugin.getWorkspace().getRoot().getProject("hqlPlain").delete(true, null);
  }

  @After
  public void tearDown() {
    // false closes without saving, so an editor a test left dirty does not prompt and block the
    // next test.
    page().closeAllEditors(false);
  }

  @Test
  public void hqlEditorRunsQueryIntoResultsView() throws Exception {
    AbstractQueryEditor editor = open(new OpenHQLEditorActionDelegate(), shop);
    assertTrue(editor instanceof MEHQLEditor);
    assertEquals(shop.getProject(), ((HQLTempFileEditorInput) editor.getEditorInput()).getProject());
    assertEquals(MEHQLEditor.PERSPECTIVE, page().getPerspective().getId());
    QueryPage result = execute(editor, "from Customer c order by c.id");
    assertNull(result.getException());
    assertEquals(Arrays.asList("id", "name"), Arrays.asList(result.getHeaders()));
    // Rows are joined by rows(), for example {"1","Ada"} and {"2","Alan"} give "[1, Ada][2,
    // Alan]".
    assertEquals("[1, Ada][2, Alan]", rows(result));
    assertNotNull(page().findView(RESULTS));
  }

  @Test
  public void badHqlIsReportedNotThrown() throws Exception {
    QueryPage result = execute(open(new OpenHQLEditorActionDelegate(), shop), "from Customer where");
    assertNotNull(result.getException());
    // A parse failure is stored in the query page with no rows; execute() still returns normally.
    assertEquals(0, result.getRows().size());
  }

  @Test
  public void criteriaEditorRunsCriteria() throws Exception {
    AbstractQueryEditor editor = open(new OpenCriteriaEditorActionDelegate(), shop);
    assertTrue(editor instanceof MECriteriaEditor);
    // like "Al%" matches only Alan, so the single row is id 2.
    QueryPage result = execute(editor, "session.createCriteria(Customer.class).add(Restrictions.like(\"name\", \"Al%\"))");
    assertNull(result.getException());
    assertEquals("[2, Alan]", rows(result));
  }

  @Test
  public void refreshMakesNewlyMappedPropertyQueryable() throws Exception {
    IProject project = depot.getProject();
    AbstractQueryEditor editor = open(new OpenHQLEditorActionDelegate(), depot);
    // Before the label property is mapped, the query fails with an exception in the page.
    assertNotNull(execute(editor, "select c.label from Customer c").getException());
    // The preview view is shown before the refresh so there is a view to show the translated SQL.
    page().showView(SQL_PREVIEW);
    Fixtures.write(project.getFile("src/shop/Customer.java"), customerClass(true));
    Fixtures.write(project.getFile("src/shop/Customer.hbm.xml"), customerMapping(true));
    // Compiles the new Customer class with its label accessors before the configuration is
    // refreshed.
    project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
    // showView may have activated the view, so the editor is made active again before the refresh
    // runs.
    page().activate(editor);
    new MERefreshCCAction(editor).run();
    // label is mapped to the NAME column, so the translated SQL must mention NAME. The test uses >
    // 0, so NAME may not be at offset 0.
    assertTrue(((Text) field(page().findView(SQL_PREVIEW), "text")).getText().toUpperCase().indexOf("NAME") > 0);
    // label reads the same NAME column as name, so id 1 yields Ada.
    QueryPage result = execute(editor, "select c.label from Customer c where c.id = 1");
    assertNull(result.getException());
    assertEquals("[Ada]", rows(result));
  }

  @Test
  public void comboListsHibernateProjectsAndSwitchesConfiguration() throws Exception {
    AbstractQueryEditor editor = open(new OpenHQLEditorActionDelegate(), shop);
    assertEquals("hqlShop", editor.getConsoleConfigurationName());
    // The combo item sits in a private editor field, read by reflection.
    Combo combo = ((HQLEditorComboContributionItem) field(editor, "configCombo")).getCombo();
    List items = Arrays.asList(combo.getItems());
    // Only projects with a Hibernate configuration are listed, so hqlPlain is absent.
    assertTrue(items.contains("hqlShop") && !items.contains("hqlPlain"));
    combo.select(items.indexOf("hqlDepot"));
    // Combo.select does not fire Selection itself, so the listeners are notified by hand to make
    // the editor switch.
    combo.notifyListeners(SWT.Selection, null);
    assertEquals("hqlDepot", editor.getConsoleConfiguration().getName());
    // The switched configuration is expected to be built, not just named.
    assertTrue(editor.getConsoleConfiguration().hasConfiguration());
  }

  @Test
  public void temporaryEditorsCloseUnsavedAtShutdown() throws Exception {
    // Pumps events until no early-startup job remains, before shutdown is simulated.
    while (Job.getJobManager().find(Workbench.EARLY_STARTUP_FAMILY).length > 0)
      Display.getCurrent().readAndDispatch();
    AbstractQueryEditor editor = open(new OpenHQLEditorActionDelegate(), shop);
    // Makes the HQL editor dirty, so the shutdown below must close it unsaved.
    editor.getDocumentProvider().getDocument(editor.getEditorInput()).set("from Customer");
    open(new OpenCriteriaEditorActionDelegate(), shop);
    Method fire = Workbench.class.getDeclaredMethod("firePreShutdown", boolean.class);
    fire.setAccessible(true);
    // firePreShutdown is private, so it is called reflectively with forced set to false. TRUE
    // means shutdown was not vetoed, and afterwards no editor may remain, the dirty one included.
    assertEquals(Boolean.TRUE, fire.invoke(PlatformUI.getWorkbench(), Boolean.FALSE));
    assertEquals(0, page().getEditorReferences().length);
  }

  private static IWorkbenchPage page() {
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
  }

  /**
   * Also called with the Criteria delegate, which must therefore be a subclass of the HQL one. The
   * delegate gets only a selection holding the Java project and a null action. Events are flushed
   * so the new editor is open and active before it is returned.
   */
  private static AbstractQueryEditor open(OpenHQLEditorActionDelegate action, IJavaProject project) {
    action.selectionChanged(null, new StructuredSelection(project));
    action.run(null);
    flush();
    return (AbstractQueryEditor) page().getActiveEditor();
  }

  /** Types the query, runs the editor's execute action and waits for the result. */
  private static QueryPage execute(AbstractQueryEditor editor, String query) throws Exception {
    editor.getDocumentProvider().getDocument(editor.getEditorInput()).set(query);
    // Identity of the previous page is the signal: the loop below ends only once a different page
    // object is recorded.
    QueryPage before = KnownConfigurations.getInstance().getLastQueryPage();
    // Action id chosen by editor class: ExecuteHQL for MEHQLEditor, otherwise ExecuteCriteria.
    editor.getAction(editor instanceof MEHQLEditor ? "ExecuteHQL" : "ExecuteCriteria").run();
    // Waits at most 30 seconds; on timeout the assertion "no result" fails.
    long end = System.currentTimeMillis() + 30000;
    while (KnownConfigurations.getInstance().getLastQueryPage() == before && System.currentTimeMillis() < end)
      Display.getCurrent().readAndDispatch();
    flush();
    QueryPage result = KnownConfigurations.getInstance().getLastQueryPage();
    assertTrue("no result", result != before);
    // Makes sure the new page came from this query and not from another run.
    assertEquals(query, result.getQueryString());
    return result;
  }

  private static void flush() {
    // Dispatches until the event queue is empty, without sleeping.
    while (Display.getCurrent().readAndDispatch()) {
    }
  }

  private static String rows(QueryPage page) {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < page.getRows().size(); i++)
      b.append(Arrays.asList((String[]) page.getRows().get(i)));
    return b.toString();
  }

  private static Object field(Object owner, String name) throws Exception {
    // getDeclaredField searches only the runtime class itself, not its superclasses, so the field
    // must be declared there.
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  /** Fixtures' Hibernate project, with the database's driver, a connection and a compiled, mapped Customer. */
  private static IJavaProject hibernateProject(String name, ConnectionProfile db) throws Exception {
    IJavaProject javaProject = Fixtures.hibernateProject(name);
    IProject project = javaProject.getProject();
    List entries = new ArrayList(Arrays.asList(javaProject.getRawClasspath()));
    // Adds the HSQLDB jar so the project's console configuration can load org.hsqldb.jdbcDriver
    // named in the cfg.xml.
    entries.add(JavaCore.newLibraryEntry(new Path(Fixtures.HSQLDB_JAR.getPath()), null, null));
    javaProject.setRawClasspath((IClasspathEntry[]) entries.toArray(new IClasspathEntry[0]), null);
    Fixtures.write(project.getFile("src/shop/Customer.java"), customerClass(false));
    Fixtures.write(project.getFile("src/shop/Customer.hbm.xml"), customerMapping(false));
    Fixtures.write(project.getFile("src/hibernate.cfg.xml"), "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<!DOCTYPE hibernate-configuration PUBLIC \"-//Hibernate/Hibernate Configuration DTD 3.0//EN\" "
        + "\"http://hibernate.sourceforge.net/hibernate-configuration-3.0.dtd\">\n"
        + "<hibernate-configuration><session-factory>\n"
        + "<property name='connection.url'>" + db.getUrl() + "</property>\n"
        + "<property name='connection.driver_class'>org.hsqldb.jdbcDriver</property>\n"
        + "<property name='connection.username'>sa</property>\n"
        + "<property name='dialect'>org.hibernate.dialect.HSQLDialect</property>\n"
        + "<mapping resource='shop/Customer.hbm.xml'/>\n"
        + "</session-factory></hibernate-configuration>\n");
    // A full build must produce bin/shop/Customer.class, otherwise the mapping's class cannot be
    // loaded at query time.
    project.build(IncrementalProjectBuilder.FULL_BUILD, null);
    assertTrue(project.getFile("bin/shop/Customer.class").exists());
    return javaProject;
  }

  private static String customerClass(boolean label) {
    return "package shop;\npublic class Customer {\n"
        + "  private Integer id; private String name;\n"
        + "  public Integer getId() { return id; }\n  public void setId(Integer id) { this.id = id; }\n"
        + "  public String getName() { return name; }\n  public void setName(String name) { this.name = name; }\n"
        + (label ? "  private String label;\n  public String getLabel() { return label; }\n"
            + "  public void setLabel(String label) { this.label = label; }\n" : "")
        + "}\n";
  }

  private static String customerMapping(boolean label) {
    return "<?xml version='1.0'?>\n<!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\" "
        + "\"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">\n"
        + "<hibernate-mapping package='shop'><class name='Customer' table='CUSTOMER'>\n"
        + "<id name='id' column='ID'><generator class='assigned'/></id>\n"
        + "<property name='name' column='NAME'/>\n"
        + (label ? "<property name='label' column='NAME' insert='false' update='false'/>\n" : "")
        + "</class></hibernate-mapping>\n";
  }
}
