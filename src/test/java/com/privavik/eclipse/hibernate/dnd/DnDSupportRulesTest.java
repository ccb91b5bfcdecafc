/*
 * Drives DnDSupportUtil.addFiles, the step behind a drop of mapping files, first directly on a
 * hibernate.cfg.xml model and then through a drop onto a Spring beans editor. The cfg.xml test
 * collects platform log entries and shown dialogs while the files are added, then compares the
 * whitespace-free text of the session-factory element. The Spring test sets the project's session
 * factory id in .myhibernatedata and drops with the caret outside any bean.
 */
package com.privavik.eclipse.hibernate.dnd;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HibernateConfigProvider;
import com.privavik.eclipse.hibernate.tests.Dialogs;
import com.privavik.eclipse.hibernate.tests.Fixtures;

/**
 * What a drop of mapping files adds: only mapping files on the class path, each once, in place of
 * the placeholder and before the cache entries; on Spring beans, the project's session factory
 * bean when the caret is on none.
 */
public class DnDSupportRulesTest {

  /**
   * Closes every editor without saving, so edits a test leaves in a document never reach the next
   * test.
   */
  @After
  public void tearDown() {
    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
  }

  @Test
  public void onlyNewMappingFilesOnTheClassPathAreAddedInPlaceOfThePlaceholder() throws Exception {
    IProject project = Fixtures.hibernateProject("dndrules").getProject();
    IFile customer = MappingDropTest.mapping(project, "src/com/shop/Customer.hbm.xml");
    IFile orders = MappingDropTest.mapping(project, "src/com/shop/Orders.hbm.xml");
    // Named like a mapping file but with a beans root, so it must be refused for its content, not
    // its name.
    IFile notMapping = Fixtures.write(project.getFile("src/com/shop/Beans.hbm.xml"), "<?xml version='1.0'?><beans/>");
    // The mapping resource here is a placeholder that the first added file replaces. The
    // class-cache entry checks that new mappings go before the cache entries.
    IFile cfg = Fixtures.write(project.getFile("src/hibernate.cfg.xml"), "<?xml version='1.0'?>\n"
        + "<hibernate-configuration><session-factory>\n"
        + "<mapping resource=\"Add valid path\"/>\n"
        + "<class-cache class=\"com.shop.Customer\" usage=\"read-only\"/>\n"
        + "</session-factory></hibernate-configuration>\n");

    // Anything logged while the files are added is collected, and the test expects nothing.
    final List errors = new ArrayList();
    ILogListener log = new ILogListener() {
      public void logging(IStatus status, String plugin) {
        errors.add(status.getMessage());
      }
    };
    Platform.addLogListener(log);
    Dialogs dialogs = Dialogs.closeWhileOpen();
    String source = addFiles(cfg, new IResource[] { project.getFolder("src/com"), notMapping, customer, orders });
    // Waits up to 50 times 100 ms and stops as soon as the warning dialog has been seen.
    for (int i = 0; i < 50 && dialogs.shown.isEmpty(); i++)
      Dialogs.spin(100);
    dialogs.stop();
    Platform.removeLogListener(log);
    assertEquals("[]", errors.toString());
    // One warning is expected for both refused resources, the folder and Beans.hbm.xml, with their
    // messages joined by a newline in drop order.
    assertEquals(Arrays.asList(Messages.DnDSupportUtil_dialog_warning_title_hibernate + ": "
        + Messages.DnDSupportUtil_message_resource_not_mapping_file.replace("{0}", "src/com") + "\n"
        + Messages.DnDSupportUtil_message_resource_not_mapping_file.replace("{0}", "src/com/shop/Beans.hbm.xml")),
        dialogs.shown);
    // With blanks removed, attribute names run into element names. The two mappings replace the
    // placeholder in drop order, are written as open and close tags, and come before class-cache.
    assertEquals("<session-factory><mappingresource=\"com/shop/Customer.hbm.xml\"></mapping>"
        + "<mappingresource=\"com/shop/Orders.hbm.xml\"></mapping>"
        + "<class-cacheclass=\"com.shop.Customer\"usage=\"read-only\"/></session-factory>",
        source.substring(source.indexOf("<session-factory>"), source.indexOf("</hibernate-configuration>")));

    source = addFiles(cfg, new IResource[] { orders });
    // Splitting on the name and subtracting one counts its occurrences, so a second drop of Orders
    // must leave exactly one entry.
    assertEquals(1, source.split("Orders.hbm.xml").length - 1);
  }

  @Test
  public void springDropWithoutBeanAtCaretGoesToTheProjectSessionFactory() throws Exception {
    IProject project = Fixtures.hibernateProject("dndspring").getProject();
    IFile orders = MappingDropTest.mapping(project, "src/com/shop/Orders.hbm.xml");
    IFile beans = Fixtures.write(project.getFile("src/applicationContext.xml"), MappingDropTest.BEANS);
    Fixtures.write(project.getFile(".myhibernatedata"),
        "version=3.1\nconfigFile=/dndspring/src/applicationContext.xml\nsessionFactoryId=otherFactory\n");
    ITextEditor editor = (ITextEditor) MappingDropTest.open(beans, "com.privavik.eclipse.springframework.springconfigeditor");

    // Offset 0 is outside both beans, so the drop must go to otherFactory, the id set in
    // .myhibernatedata, which gains a mappingResources list. The count then shows that Orders did
    // not also reach sessionFactory.
    editor.selectAndReveal(0, 0);
    MappingDropTest.drop((Control) editor.getAdapter(Control.class), ResourceTransfer.getInstance(), new IResource[] { orders });
    String source = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get().replaceAll("\\s+", "");
    assertTrue(source, source.contains("<beanid=\"otherFactory\"class=\"org.springframework.orm.hibernate3.LocalSessionFactoryBean\">"
        + "<propertyname=\"mappingResources\"><list><value>com/shop/Orders.hbm.xml</value></list></property></bean>"));
    assertEquals(1, source.split("Orders.hbm.xml").length - 1);
  }

  /** Adds the files to the cfg.xml as the source-page drop does, and gives the text, blanks removed. */
  static String addFiles(IFile cfg, IResource[] files) throws Exception {
    // getModelForEdit is paired with releaseFromEdit in finally, so the edit reference is released
    // even when the add or an assertion fails.
    IDOMModel model = (IDOMModel) StructuredModelManager.getModelManager().getModelForEdit(cfg);
    try {
      HibernateConfigProvider provider = new HibernateConfigProvider(cfg.getProject());
      // The provider must be given the model's DOM document before addFiles can read and change
      // the configuration.
      provider.inputChanged(null, null, model.getDocument());
      DnDSupportUtil.addFiles(files, provider, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
          cfg.getProject());
      return model.getStructuredDocument().get().replaceAll("\\s+", "");
    } finally {
      model.releaseFromEdit();
    }
  }
}
