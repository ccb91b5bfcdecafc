/*
 * Opens hibernate.cfg.xml files in HibernateConfigXMLEditor, drives its form through its SWT
 * widgets and checks the text document after each step. Helpers locate controls by walking the
 * shell's visible widget tree with find: a label's following Text field, a Section by title, the
 * table inside a section, or a button by its text. Actions are sent as raw Selection, KeyUp and
 * FocusOut events. Because the editor reacts through the event loop, results are polled or awaited
 * with Dialogs.spin, and Dialogs also answers the dialogs that open.
 */
package com.privavik.eclipse.hibernate.editors;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.tests.Dialogs;
import com.privavik.eclipse.hibernate.tests.Fixtures;

/**
 * The hibernate.cfg.xml editor of a Hibernate project: the form (driver or JNDI connection, the
 * properties and mappings tables) and the source follow each other, Save writes the file, and the
 * startmode preference picks the first page.
 */
public class HibernateConfigEditorTest {
  /**
   * A minimal configuration with one driver URL, one plain property and one mapping. Several tests
   * assert that the document still equals it exactly, which proves an action changed nothing.
   */
  static final String CFG = "<?xml version='1.0' encoding='UTF-8'?>\n"
      + "<hibernate-configuration>\n  <session-factory>\n"
      + "    <property name=\"connection.url\">jdbc:hsqldb:mem:a</property>\n"
      + "    <property name=\"show_sql\">true</property>\n"
      + "    <mapping resource=\"com/shop/Customer.hbm.xml\" />\n"
      + "  </session-factory>\n</hibernate-configuration>\n";

  @After
  public void tearDown() {
    // Resets startmode as well as closing the editors, since startModePicksTheFirstPage leaves it
    // set to source.
    page().closeAllEditors(false);
    HibernateCore.getDefault().getPreferenceStore().setToDefault("startmode");
  }

  @Test
  public void formAndSourceFollowEachOtherAndSaveWritesTheFile() throws Exception {
    IFile cfg = cfgFile("cfgform");
    HibernateConfigXMLEditor editor = open(cfg);
    IDocument document = document(editor);

    Text url = entry(editor, Messages.DataSourceDetailsPage_label_url);
    // The form fills its fields after opening, so this waits up to 5 s for the URL.
    for (int i = 0; i < 50 && url.getText().length() == 0; i++)
      Dialogs.spin(100);
    assertEquals("jdbc:hsqldb:mem:a", url.getText());
    // Leaving every field without typing must not touch the document, down to its whitespace.
    leaveFields(editor);
    assertEquals(CFG, document.get());
    url.setText("jdbc:hsqldb:hsql://127.0.0.1/shop");
    // The new text reaches the document once the Enter key-up is sent.
    key(url, SWT.CR);
    assertTrue(document.get(), document.get().contains(
        "<property name=\"connection.url\">jdbc:hsqldb:hsql://127.0.0.1/shop</property>"));

    String source = document.get();
    // Both replacements use offsets from the earlier snapshot. This works because jdbc:hsqldb:file
    // has the same 16-character length as jdbc:hsqldb:hsql, so the closing tag has not moved.
    document.replace(source.indexOf("jdbc:hsqldb:hsql"), "jdbc:hsqldb:hsql".length(), "jdbc:hsqldb:file");
    document.replace(source.indexOf("  </session-factory>"), 0,
        "    <mapping resource=\"com/shop/Orders.hbm.xml\" />\n");
    for (int i = 0; i < 50 && !url.getText().startsWith("jdbc:hsqldb:file"); i++)
      Dialogs.spin(100);
    // Only the prefix changed, so the rest of the URL written through the form survives.
    assertEquals("jdbc:hsqldb:file://127.0.0.1/shop", url.getText());
    assertRows(editor, Messages.MappingsSectionPart_text_mappings,
        "[com/shop/Customer.hbm.xml, com/shop/Orders.hbm.xml]");

    Text username = entry(editor, Messages.DataSourceDetailsPage_label_username);
    username.setText("sa");
    // setText alone marks the editor dirty, and the save below still writes the username.
    assertTrue(editor.isDirty());
    editor.doSave(null);
    assertFalse(editor.isDirty());
    // The saved bytes are decoded with the file's own charset and stripped of whitespace before
    // matching.
    String saved = new String(cfg.getContents().readAllBytes(), cfg.getCharset()).replaceAll("\\s+", "");
    assertTrue(saved, saved.contains("\"connection.url\">jdbc:hsqldb:file://127.0.0.1/shop</property>"));
    // The new username property must land directly before the first mapping element.
    assertTrue(saved, saved.contains("\"connection.username\">sa</property><mapping"));
  }

  @Test
  public void jndiDataSourceReplacesTheDriverConnection() throws Exception {
    HibernateConfigXMLEditor editor = open(cfgFile("cfgjndi"));
    IDocument document = document(editor);
    List radios = new ArrayList();
    find(editor.getSite().getShell(), Button.class, Messages.ConnectionDetailsPart_radio_use_jndi_datasource, radios);
    Button jndi = (Button) radios.get(0);
    // setSelection sends no Selection event, so one is fired by hand for the editor to react.
    jndi.setSelection(true);
    jndi.notifyListeners(SWT.Selection, null);
    Dialogs.spin(500);
    // Switching to JNDI must remove the driver URL property from the document.
    assertFalse(document.get(), document.get().contains("connection.url"));

    Text name = entry(editor, Messages.DataSourceDetailsPage_label_datasource);
    name.setText("java:comp/env/jdbc/shop");
    key(name, SWT.CR);
    leaveFields(editor);
    String source = document.get().replaceAll("\\s+", "");
    // The datasource property is expected after show_sql and before the mapping, with no other
    // connection property left.
    assertEquals(source, "<session-factory><propertyname=\"show_sql\">true</property>"
        + "<propertyname=\"connection.datasource\">java:comp/env/jdbc/shop</property>"
        + "<mappingresource=\"com/shop/Customer.hbm.xml\"/></session-factory>",
        source.substring(source.indexOf("<session-factory>"), source.indexOf("</hibernate-configuration>")));
  }

  @Test
  public void propertiesTableAddsEditsAndRemoves() throws Exception {
    HibernateConfigXMLEditor editor = open(cfgFile("cfgprops"));
    IDocument document = document(editor);
    String section = Messages.PropertiesSectionPart_text_properties;
    String dialog = Messages.PropertiesSectionPart_dialog_title_hibernate_properties_wizard;

    // Rows read as name - value and rows sorts them, so format_sql is listed before show_sql
    // whatever the table's own order.
    button(editor, section, Messages.common_button_add, dialog, new String[] { "format_sql", "true" });
    assertRows(editor, section, "[format_sql - true, show_sql - true]");
    String source = document.get();
    // A new property must go before the first mapping element.
    assertTrue(source, source.indexOf("<property name=\"format_sql\">true</property>") < source.indexOf("<mapping"));

    select(editor, section, "format_sql - true");
    button(editor, section, Messages.common_button_edit, dialog, new String[] { "format_sql", "false" });
    assertRows(editor, section, "[format_sql - false, show_sql - true]");
    select(editor, section, "format_sql - false");
    // Editing with another name renames the property, so format_sql disappears and
    // use_sql_comments takes its place.
    button(editor, section, Messages.common_button_edit, dialog, new String[] { "use_sql_comments", "false" });
    assertRows(editor, section, "[show_sql - true, use_sql_comments - false]");
    select(editor, section, "show_sql - true");
    button(editor, section, Messages.common_button_remove, null, null);
    assertRows(editor, section, "[use_sql_comments - false]");
    assertFalse(document.get().contains("show_sql"));
    assertFalse(document.get().contains("format_sql"));
  }

  @Test
  public void mappingsTableEditsOnlyToFilesOfTheClassPathAndRemoves() throws Exception {
    IFile cfg = cfgFile("cfgmaps");
    Fixtures.write(cfg.getProject().getFile("src/com/shop/Orders.hbm.xml"), "<hibernate-mapping/>");
    HibernateConfigXMLEditor editor = open(cfg);
    IDocument document = document(editor);
    String section = Messages.MappingsSectionPart_text_mappings;
    String dialog = Messages.MappingsSectionPart_dialog_title_mapping_file_location;

    select(editor, section, "com/shop/Customer.hbm.xml");
    // Item.hbm.xml does not exist in the project, so the entry after the location dialog must be
    // the error and the document stays as it was.
    Dialogs dialogs = button(editor, section, Messages.common_button_edit, dialog, new String[] { "com/shop/Item.hbm.xml" });
    assertTrue(dialogs.shown.toString(), dialogs.shown.get(1).toString().startsWith(Messages.MappingsSectionPart_dialog_title_error));
    assertEquals(CFG, document.get());
    // Orders.hbm.xml was written under src before opening, so this edit is accepted and replaces
    // the Customer row.
    button(editor, section, Messages.common_button_edit, dialog, new String[] { "com/shop/Orders.hbm.xml" });
    assertRows(editor, section, "[com/shop/Orders.hbm.xml]");
    select(editor, section, "com/shop/Orders.hbm.xml");
    button(editor, section, Messages.common_button_remove, null, null);
    assertRows(editor, section, "[]");
    assertFalse(document.get().contains("<mapping"));
  }

  @Test
  public void startModePicksTheFirstPage() throws Exception {
    IFile cfg = cfgFile("cfgstart");
    String[] modes = { "configuration", "grid", "source" };
    // The first pass keeps the default startmode and expects the form. grid must select a page
    // that is neither the form nor the text editor, and source must select the text editor.
    for (int i = 0; i < modes.length; i++) {
      if (i > 0)
        HibernateCore.getDefault().getPreferenceStore().setValue("startmode", modes[i]);
      HibernateConfigXMLEditor editor = open(cfg);
      Object selected = editor.getSelectedPage();
      assertEquals(modes[i], i == 0, selected instanceof ScrolledForm);
      assertEquals(modes[i], i == 2, selected instanceof ITextEditor);
      page().closeAllEditors(false);
    }
  }

  @Test
  public void driverBrowseWithoutTheDriverTypeOnTheClassPathChangesNothing() throws Exception {
    IFile cfg = cfgFile("cfgnojre");
    IJavaProject javaProject = JavaCore.create(cfg.getProject());
    // Keeps only the first raw classpath entry, so the project lacks the driver type the Browse
    // button looks for.
    javaProject.setRawClasspath(new IClasspathEntry[] { javaProject.getRawClasspath()[0] }, null);
    HibernateConfigXMLEditor editor = open(cfg);
    Consumer<RuntimeException> handler = Display.getCurrent().getRuntimeExceptionHandler();
    // A runtime exception in an event handler is rethrown instead of being handled by the display,
    // so a failing Browse fails the test. The old handler is put back in finally.
    Display.getCurrent().setRuntimeExceptionHandler(e -> { throw e; });
    try {
      button(editor, Messages.ConnectionDetailsPart_text_database_connection_details, Messages.common_button_browse, null, null);
    } finally {
      Display.getCurrent().setRuntimeExceptionHandler(handler);
    }
    assertEquals(CFG, document(editor).get());
  }

  @Test
  public void opensAFileOutsideTheWorkspace() throws Exception {
    // A temporary file outside any workspace project, opened through a file-store editor input
    // with the editor's ID.
    File file = File.createTempFile("outside", ".cfg.xml");
    file.deleteOnExit();
    Files.writeString(file.toPath(), CFG);
    Dialogs dialogs = Dialogs.closeWhileOpen();
    try {
      IDE.openEditor(page(), new FileStoreEditorInput(EFS.getLocalFileSystem().fromLocalFile(file)), HibernateConfigXMLEditor.ID);
      Dialogs.spin(1000);
    } finally {
      dialogs.stop();
    }
    // The return value of openEditor is not kept, so the editor is taken as the page's active one.
    HibernateConfigXMLEditor editor = (HibernateConfigXMLEditor) page().getActiveEditor();
    assertEquals("jdbc:hsqldb:mem:a", entry(editor, Messages.DataSourceDetailsPage_label_url).getText());
  }

  static IFile cfgFile(String project) throws Exception {
    return Fixtures.write(Fixtures.hibernateProject(project).getProject().getFile("src/hibernate.cfg.xml"), CFG);
  }

  static HibernateConfigXMLEditor open(IFile file) throws Exception {
    Dialogs dialogs = Dialogs.closeWhileOpen();
    try {
      // The cast expects hibernate.cfg.xml files to open in this editor by default.
      HibernateConfigXMLEditor editor = (HibernateConfigXMLEditor) IDE.openEditor(page(), file);
      Dialogs.spin(1000);
      return editor;
    } finally {
      dialogs.stop();
    }
  }

  static IDocument document(HibernateConfigXMLEditor editor) {
    return ((ITextEditor) editor.getAdapter(ITextEditor.class)).getDocumentProvider()
        .getDocument(editor.getEditorInput());
  }

  static IWorkbenchPage page() {
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
  }

  /** The visible text field that follows the label in the form. */
  static Text entry(HibernateConfigXMLEditor editor, String label) {
    List found = new ArrayList();
    find(editor.getSite().getShell(), Label.class, label, found);
    // Only visible labels are searched, and the first match across the whole shell wins.
    Control labelControl = (Control) found.get(0);
    Control[] siblings = labelControl.getParent().getChildren();
    // The loop stops one short of the end, because a label with no following sibling has no field.
    // A next sibling that is not a Text fails the cast.
    for (int i = 0; i < siblings.length - 1; i++)
      if (siblings[i] == labelControl)
        return (Text) siblings[i + 1];
    throw new AssertionError(label);
  }

  /** Clicks the button in the form section, answering the dialog it opens with those texts. */
  static Dialogs button(HibernateConfigXMLEditor editor, String section, String button, String dialog,
      String[] texts) throws Exception {
    List buttons = new ArrayList();
    find(section(editor, section), Button.class, button, buttons);
    // Dialogs is set to answer the dialog with this title using the given texts. A null title and
    // null texts are passed when no dialog needs filling.
    Dialogs dialogs = Dialogs.closeWhileOpen().fill(dialog, texts);
    try {
      ((Button) buttons.get(0)).notifyListeners(SWT.Selection, null);
      // The Selection event is sent directly. The 300 ms of event-loop time let the dialog open,
      // be answered and close before recording stops.
      Dialogs.spin(300);
    } finally {
      dialogs.stop();
    }
    return dialogs;
  }

  static Control section(HibernateConfigXMLEditor editor, String section) {
    List sections = new ArrayList();
    find(editor.getSite().getShell(), Section.class, section, sections);
    return (Control) sections.get(0);
  }

  public static Table table(HibernateConfigXMLEditor editor, String section) {
    List tables = new ArrayList();
    // A null text matches any control, so this returns the first visible table in the section.
    find(section(editor, section), Table.class, null, tables);
    return (Table) tables.get(0);
  }

  static void select(HibernateConfigXMLEditor editor, String section, String row) {
    Table table = table(editor, section);
    // Only the selection state changes and no Selection event is sent. If rows repeat, the last
    // match stays selected.
    for (int i = 0; i < table.getItemCount(); i++)
      if (table.getItem(i).getText().equals(row))
        table.setSelection(i);
  }

  /** Checks the rows of the section's table, once they are as expected or after 5 s. */
  public static void assertRows(HibernateConfigXMLEditor editor, String section, String expected) throws Exception {
    // Polls up to 50 times 100 ms, then asserts once more so a failure shows the actual rows.
    for (int i = 0; i < 50 && !rows(editor, section).toString().equals(expected); i++)
      Dialogs.spin(100);
    assertEquals(expected, rows(editor, section).toString());
  }

  /** The rows of the table in the form section of that title, sorted. */
  static List rows(HibernateConfigXMLEditor editor, String section) {
    List rows = new ArrayList();
    Table table = table(editor, section);
    for (int i = 0; i < table.getItemCount(); i++)
      rows.add(table.getItem(i).getText());
    Collections.sort(rows);
    return rows;
  }

  static void find(Control control, Class type, String text, List found) {
    // An invisible control is skipped together with all its children, so hidden pages and sections
    // are never searched.
    if (!control.isVisible())
      return;
    // The search is depth-first, so found holds matches in the order the widget tree lists them.
    if (type.isInstance(control) && (text == null || text.equals(text(control))))
      found.add(control);
    if (control instanceof Composite) {
      Control[] children = ((Composite) control).getChildren();
      for (int i = 0; i < children.length; i++)
        find(children[i], type, text, found);
    }
  }

  private static String text(Control control) {
    if (control instanceof Label)
      return ((Label) control).getText();
    if (control instanceof Section)
      return ((Section) control).getText();
    if (control instanceof Button)
      return ((Button) control).getText();
    // Other control types give null, so they match only when no text is asked for.
    return null;
  }

  /** Moves the focus through every field of the connection section without typing. */
  static void leaveFields(HibernateConfigXMLEditor editor) {
    List fields = new ArrayList();
    // Text fields come before combos, and each group is in tree order.
    find(section(editor, Messages.ConnectionDetailsPart_text_database_connection_details), Text.class, null, fields);
    find(section(editor, Messages.ConnectionDetailsPart_text_database_connection_details), CCombo.class, null, fields);
    // FocusOut is sent directly, and the focus itself never moves.
    for (int i = 0; i < fields.size(); i++)
      ((Control) fields.get(i)).notifyListeners(SWT.FocusOut, null);
  }

  static void key(Control control, char character) {
    Event event = new Event();
    // Only the character is set, and keyCode stays 0.
    event.character = character;
    control.notifyListeners(SWT.KeyUp, event);
  }
}
