/*
 * Simulates end-of-drag drops onto the drop targets of the hibernate.cfg.xml editor and a Spring
 * beans editor, then checks the resulting documents and dialogs. drop builds SWT's internal drop
 * event by reflection and fires it straight at the control's DropTarget, with no drag-enter or
 * drag-over step. mapping writes small mapping files from a template, and DnDSupportRulesTest also
 * uses mapping, open, drop and BEANS. Dialogs records the dialogs shown while it is active, and
 * each drop is followed by event-loop time so the editor can catch up.
 */
package com.privavik.eclipse.hibernate.dnd;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HibernateConfigEditorTest;
import com.privavik.eclipse.hibernate.editors.HibernateConfigXMLEditor;
import com.privavik.eclipse.hibernate.tests.Dialogs;
import com.privavik.eclipse.hibernate.tests.Fixtures;
import com.privavik.eclipse.hibernate.wizards.ReverseEngineeringTest;
import com.privavik.eclipse.sqlexplorer.views.TableNodeTransfer;

/**
 * Drops onto the cfg.xml editor (its source page and its Mappings section) and onto a Spring beans
 * editor, made the way SWT delivers them to the editors' drop targets.
 */
public class MappingDropTest {
  /**
   * Template for a mapping file: the first %s is the class name and the second the table name, as
   * filled in by mapping.
   */
  static final String MAPPING = "<?xml version='1.0' encoding='UTF-8'?>\n"
      + "<hibernate-mapping package=\"com.shop\"><class name=\"%s\" table=\"%s\">"
      + "<id name=\"id\" column=\"ID\" type=\"integer\"/></class></hibernate-mapping>\n";
  /**
   * Two session factory beans: sessionFactory already lists Customer.hbm.xml and otherFactory has
   * no properties, so a drop that reaches the wrong bean shows up in the text.
   */
  static final String BEANS = "<?xml version='1.0' encoding='UTF-8'?>\n<beans>\n"
      + "  <bean id=\"sessionFactory\" class=\"org.springframework.orm.hibernate3.LocalSessionFactoryBean\">\n"
      + "    <property name=\"configLocation\"><value>classpath:hibernate.cfg.xml</value></property>\n"
      + "    <property name=\"mappingResources\">\n      <list>\n"
      + "        <value>com/shop/Customer.hbm.xml</value>\n      </list>\n    </property>\n  </bean>\n"
      + "  <bean id=\"otherFactory\" class=\"org.springframework.orm.hibernate3.LocalSessionFactoryBean\"/>\n"
      + "</beans>\n";

  @After
  public void tearDown() {
    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
  }

  @Test
  public void mappingFilesDroppedOnTheSourcePageAndTheMappingsSectionAreAdded() throws Exception {
    IProject project = Fixtures.hibernateProject("dropcfg").getProject();
    IFile customer = mapping(project, "src/com/shop/Customer.hbm.xml");
    IFile orders = mapping(project, "src/com/shop/Orders.hbm.xml");
    // Expected to be off the class path, so the drop must refuse it with a warning.
    IFile outside = mapping(project, "mappings/Item.hbm.xml");
    IEditorPart editor = open(project.getFile("src/hibernate.cfg.xml"), null);

    Dialogs dialogs = Dialogs.closeWhileOpen();
    // Customer is added, while Item only raises the not-on-class-path warning.
    drop(sourceWidget(editor), ResourceTransfer.getInstance(), new IResource[] { customer, outside });
    for (int i = 0; i < 50 && dialogs.shown.isEmpty(); i++)
      Dialogs.spin(100);
    dialogs.stop();
    assertEquals(Arrays.asList(Messages.DnDSupportUtil_dialog_warning_title_hibernate + ": "
        + Messages.DnDSupportUtil_message_resource_not_on_cp.replace("{0}", "mappings/Item.hbm.xml")), dialogs.shown);
    assertEquals("[com/shop/Customer.hbm.xml]", mappings(editor));

    // Dropping Customer again on the Mappings table must not add it twice, so only Orders is new.
    drop(mappingsTable(editor), ResourceTransfer.getInstance(), new IResource[] { orders, customer });
    // mappings reads the document without polling, so the event loop first gets a fixed 500 ms.
    Dialogs.spin(500);
    assertEquals("[com/shop/Customer.hbm.xml, com/shop/Orders.hbm.xml]", mappings(editor));
    HibernateConfigEditorTest.assertRows((HibernateConfigXMLEditor) editor, Messages.MappingsSectionPart_text_mappings,
        "[com/shop/Customer.hbm.xml, com/shop/Orders.hbm.xml]");
  }

  @Test
  public void tablesDroppedOnTheEditorOpenReverseEngineering() throws Exception {
    IProject project = Fixtures.hibernateProject("droptables").getProject();
    IEditorPart editor = open(project.getFile("src/hibernate.cfg.xml"), null);
    Object[] tables = ReverseEngineeringTest.shopTables(new String[] { "CUSTOMER", "ORDERS" });
    String wizard = Messages.NewHibernateMappingWizard_dialog_title_hibernate_reverse_engineering;

    Dialogs dialogs = Dialogs.closeWhileOpen();
    // Each of the two table drops must open the reverse-engineering wizard once, so its title is
    // counted twice.
    drop(sourceWidget(editor), TableNodeTransfer.getInstance(), tables);
    drop(mappingsTable(editor), TableNodeTransfer.getInstance(), tables);
    dialogs.stop();
    assertEquals(2, count(dialogs, wizard));
  }

  @Test
  public void mappingFilesDroppedOnSpringBeansJoinTheSessionFactoryAtTheCaret() throws Exception {
    IProject project = Fixtures.hibernateProject("dropspring").getProject();
    IFile customer = mapping(project, "src/com/shop/Customer.hbm.xml");
    IFile orders = mapping(project, "src/com/shop/Orders.hbm.xml");
    IFile beans = Fixtures.write(project.getFile("src/applicationContext.xml"), BEANS);
    ITextEditor editor = (ITextEditor) open(beans, "com.privavik.eclipse.springframework.springconfigeditor");

    IFile readme = Fixtures.write(project.getFile("src/README"), "mappings");
    // The caret inside the sessionFactory bean picks that bean. README is not a mapping file and
    // Customer is already listed, so only Orders joins the list, after Customer.
    editor.selectAndReveal(BEANS.indexOf("configLocation"), 0);
    drop((Control) editor.getAdapter(Control.class), ResourceTransfer.getInstance(), new IResource[] { readme, orders, customer });
    String source = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get().replaceAll("\\s+", "");
    assertTrue(source, source.contains("<list><value>com/shop/Customer.hbm.xml</value>"
        + "<value>com/shop/Orders.hbm.xml</value></list>"));
    assertTrue(source, source.contains("<beanid=\"otherFactory\"class=\"org.springframework.orm.hibernate3.LocalSessionFactoryBean\"/>"));
  }

  static IFile mapping(IProject project, String path) throws Exception {
    // The class name runs from after the last slash to the first dot, so
    // src/com/shop/Customer.hbm.xml gives Customer with table CUSTOMER.
    String name = path.substring(path.lastIndexOf('/') + 1, path.indexOf('.'));
    return Fixtures.write(project.getFile(path), String.format(MAPPING, name, name.toUpperCase()));
  }

  static IEditorPart open(IFile file, String editorId) throws Exception {
    // Dialogs shown while the editor opens are closed, and a second of event-loop time lets its
    // pages build. A null editorId opens the file's default editor.
    Dialogs dialogs = Dialogs.closeWhileOpen();
    try {
      IEditorPart editor = editorId == null
          ? IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file)
          : IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, editorId);
      Dialogs.spin(1000);
      return editor;
    } finally {
      dialogs.stop();
    }
  }

  static Control sourceWidget(IEditorPart editor) {
    // The control of the editor's text page, used as the target of source-page drops.
    return (Control) ((ITextEditor) editor.getAdapter(ITextEditor.class)).getAdapter(Control.class);
  }

  static Control mappingsTable(IEditorPart editor) {
    return HibernateConfigEditorTest.table((HibernateConfigXMLEditor) editor, Messages.MappingsSectionPart_text_mappings);
  }

  /** The resources of the mapping entries in the editor's document. */
  static String mappings(IEditorPart editor) {
    // Matches only the exact form of a mapping element with one space before resource, and lists
    // the values in document order.
    ITextEditor text = (ITextEditor) editor.getAdapter(ITextEditor.class);
    String source = text.getDocumentProvider().getDocument(editor.getEditorInput()).get();
    java.util.List found = new java.util.ArrayList();
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("<mapping resource=\"([^\"]*)\"").matcher(source);
    while (m.find())
      found.add(m.group(1));
    return found.toString();
  }

  static int count(Dialogs dialogs, String title) {
    // Counts recorded entries that start with the title and a colon, which is how each shown
    // dialog is recorded.
    int n = 0;
    for (int i = 0; i < dialogs.shown.size(); i++)
      if (((String) dialogs.shown.get(i)).startsWith(title + ":"))
        n++;
    return n;
  }

  /** Hands the data to the control's drop target as SWT does at the end of a drag. */
  static void drop(Control control, Transfer transfer, Object data) throws Exception {
    // The control must have a DropTarget registered under DND.DROP_TARGET_KEY.
    DropTarget target = (DropTarget) control.getData(DND.DROP_TARGET_KEY);
    // DNDEvent, the event type that drop listeners receive, is not public, so it is built through
    // its declared no-argument constructor made accessible.
    Constructor constructor = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
    constructor.setAccessible(true);
    Event event = (Event) constructor.newInstance();
    event.widget = target;
    event.detail = DND.DROP_COPY;
    // The data is handed over as objects, so no Transfer conversion runs. dataType is the
    // transfer's first supported type, and listeners use it to tell transfers apart.
    event.data = data;
    set(event, "dataType", transfer.getSupportedTypes()[0]);
    set(event, "dataTypes", transfer.getSupportedTypes());
    set(event, "operations", Integer.valueOf(DND.DROP_COPY));
    // Only the Drop event is sent, so listeners see a copy operation with the data already set.
    target.notifyListeners(DND.Drop, event);
  }

  private static void set(Object target, String name, Object value) throws Exception {
    // getDeclaredField searches only the object's own class, where DNDEvent declares these fields.
    // Any other name throws NoSuchFieldException.
    Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    field.set(target, value);
  }
}
