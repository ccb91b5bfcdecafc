/*
 * Checks two parts of the cfg.xml editing code: how HibernateConfigXMLElementComparable ranks
 * element names, and how HibernateConfigProvider reads and rewrites a document. The second test
 * writes a cfg.xml and gets its SSE model for edit. It feeds the model's DOM document to a
 * provider, checks the getters, then checks the markup the setters leave behind. The model is
 * shared for edit and must be released in the finally block. sessionFactory() flattens the text so
 * whole fragments can be compared as single strings.
 */
package com.privavik.eclipse.hibernate.editors;

import static org.junit.Assert.*;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;

import com.privavik.eclipse.hibernate.tests.Fixtures;

/**
 * How the form reads and writes the cfg.xml: session-factory children keep their DTD order, the
 * connection mode and values come from the driver or JNDI properties, dialect labels become the
 * class of the project's Hibernate version.
 */
public class HibernateConfigRulesTest {

  @Test
  public void sessionFactoryChildrenRankInDtdOrder() {
    HibernateConfigXMLElementComparable property = new HibernateConfigXMLElementComparable("property");
    HibernateConfigXMLElementComparable mapping = new HibernateConfigXMLElementComparable("mapping");
    // A padded, mixed-case " Class-Cache " is still expected to rank before mapping, and exact
    // names compare equal to themselves.
    assertTrue(property.compareTo("mapping") > 0);
    assertTrue(mapping.compareTo(" Class-Cache ") > 0);
    // Pins the exact value returned, not only its sign, so any change to the ranking changes this
    // assertion.
    assertEquals(5, mapping.compareTo("listener"));
    assertTrue(mapping.compareTo("property") < 0);
    assertTrue(mapping.compareTo("mapping") == 0);
    // Both a DOM text-node name and null are expected to rank after property.
    assertTrue(property.compareTo("#text") < 0);
    assertTrue(property.compareTo(null) < 0);
  }

  @Test
  public void connectionModeAndValuesComeFromTheProperties() throws Exception {
    IProject project = Fixtures.hibernateProject("cfgrules").getProject();
    // There is no driver class here, only a datasource and a JNDI URL, so the provider should
    // start in JNDI mode. The mixed-case Connection.Username checks that the username is still
    // found.
    IFile cfg = Fixtures.write(project.getFile("src/hibernate.cfg.xml"), "<?xml version='1.0'?>\n"
        + "<hibernate-configuration><session-factory>\n"
        + "<property name=\"connection.datasource\">java:comp/env/jdbc/shop</property>\n"
        + "<property name=\"jndi.url\">iiop://localhost:900</property>\n"
        + "<property name=\"Connection.Username\">sa</property>\n"
        + "<property name=\"show_sql\">true</property>\n"
        + "<property name=\"dialect\">org.hibernate.dialect.HSQLDialect</property>\n"
        + "</session-factory></hibernate-configuration>\n");
    IDOMModel model = (IDOMModel) StructuredModelManager.getModelManager().getModelForEdit(cfg);
    try {
      HibernateConfigProvider config = new HibernateConfigProvider(project);
      // Only the new input, the DOM document, is passed; the viewer and the old input are null.
      config.inputChanged(null, null, model.getDocument());
      assertFalse(config.isUseDriver());
      assertEquals("java:comp/env/jdbc/shop", config.getName());
      assertEquals("iiop://localhost:900", config.getUrl());
      assertEquals("sa", config.getUsername());
      config.setUsername("SA");
      assertEquals("SA", config.getUsername());
      // The dialect class name is read back as its short label.
      assertEquals("HSQL", config.getDialect());
      // Properties that have their own getters are not listed here, so only show_sql remains.
      assertEquals("[show_sql]", config.getProperties().keySet().toString());

      // After these steps the expected markup holds no datasource, JNDI URL, username or class
      // name. The name is kept as myeclipse.connection.profile, and the second dialect setting
      // replaces the MySQL one.
      config.setClassName("com.sun.jndi.cosnaming.CNCtxFactory");
      config.setDialect("MySQL");
      config.setUseDriver(true);
      config.setName("shop");
      config.setUrl("jdbc:hsqldb:hsql://127.0.0.1/shop");
      config.setDialect("HSQL");
      assertEquals("<session-factory><propertyname=\"show_sql\">true</property>"
          + "<propertyname=\"myeclipse.connection.profile\">shop</property>"
          + "<propertyname=\"connection.url\">jdbc:hsqldb:hsql://127.0.0.1/shop</property>"
          + "<propertyname=\"dialect\">org.hibernate.dialect.HSQLDialect</property></session-factory>",
          sessionFactory(model));

      // With version 2.1 in this file, a new provider over the same document is expected to write
      // the net.sf.hibernate package for the HSQL label. Driver mode now holds because the
      // document has a connection.url.
      Fixtures.write(project.getFile(".myhibernatedata"), "version=2.1\n");
      config = new HibernateConfigProvider(project);
      config.inputChanged(null, null, model.getDocument());
      assertTrue(config.isUseDriver());
      config.setDialect("HSQL");
      // The whole fragment is the failure message, so a mismatch shows what was written.
      assertTrue(sessionFactory(model), sessionFactory(model).contains(">net.sf.hibernate.dialect.HSQLDialect<"));
    } finally {
      // Balances getModelForEdit; without it the model would stay held by the model manager.
      model.releaseFromEdit();
    }
  }

  static String sessionFactory(IDOMModel model) {
    // Removes every whitespace run, including the space inside tags. For example, <property
    // name="x"> becomes <propertyname="x">, which is why the expected strings read "propertyname".
    String source = model.getStructuredDocument().get().replaceAll("\\s+", "");
    // Runs from <session-factory> up to, but not including, </hibernate-configuration>, so
    // </session-factory> is kept. A document without either tag makes substring throw.
    return source.substring(source.indexOf("<session-factory>"), source.indexOf("</hibernate-configuration>"));
  }
}
