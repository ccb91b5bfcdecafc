/*
 * Checks, without opening any dialog, the rules beneath the reverse engineering wizards. One test
 * feeds MEReverseEngineeringStrategy single columns and a hand-built link table. Another loads a
 * hibernate-configuration document into an MEJDBCMetaDataConfiguration built on the shop
 * ConnectionProfile. A third runs the mapping, DAO and single-class exporters over a two-class
 * in-memory mapping into a temporary directory. write and read treat files as UTF-8 text.
 */
package com.privavik.eclipse.hibernate.wizards;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.reveng.DefaultReverseEngineeringStrategy;
import org.hibernate.cfg.reveng.ReverseEngineeringSettings;
import org.hibernate.cfg.reveng.TableIdentifier;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PrimaryKey;
import org.hibernate.mapping.Table;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.privavik.eclipse.hibernate.tool.MEReverseEngineeringStrategy;
import com.privavik.eclipse.hibernate.tool.MESingleClassExporter;
import com.privavik.eclipse.hibernate.tests.Fixtures;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;

/**
 * The rules reverse engineering rests on: the strategy's types, generators, names and
 * many-to-many sides; the profile's connection settings over the configuration's; the mapping,
 * DAO and single-class exporters' skipped tables and kept files (MEPOJOExporterTest has the POJOs).
 */
public class ReverseEngineeringRulesTest {

  @Test
  public void strategyTypesGeneratorsNamesAndManyToManySides() {
    TableIdentifier t = new TableIdentifier("T");
    // As the asserts show, the boolean picks Java wrapper names (true) or Hibernate type names
    // (false). For example, INTEGER becomes java.lang.Integer or integer. The string is the id
    // generator, and an empty one leaves the default strategy's choice.
    MEReverseEngineeringStrategy javaTypes = new MEReverseEngineeringStrategy(true, "");
    MEReverseEngineeringStrategy hibernateTypes = new MEReverseEngineeringStrategy(false, "increment");
    assertEquals("java.lang.Integer", javaTypes.columnToHibernateTypeName(t, "ID", Types.INTEGER, 0, 0, 0, false, false));
    assertEquals("integer", hibernateTypes.columnToHibernateTypeName(t, "ID", Types.INTEGER, 0, 0, 0, false, false));
    assertEquals("increment", hibernateTypes.getTableIdentifierStrategyName(t));
    assertEquals(new DefaultReverseEngineeringStrategy().getTableIdentifierStrategyName(t),
        javaTypes.getTableIdentifierStrategyName(t));
    // A dollar sign in a table name splits words for camel case: SHOP$ORDER gives ShopOrder.
    assertEquals("ShopOrder", javaTypes.tableToClassName(new TableIdentifier("SHOP$ORDER")));

    // LINK has only two columns, both in its primary key and each a foreign key to another table,
    // which is the shape of a pure link table.
    Table link = new Table("LINK");
    Column a = new Column("A_ID");
    Column b = new Column("B_ID");
    link.addColumn(a);
    link.addColumn(b);
    PrimaryKey pk = new PrimaryKey();
    pk.addColumn(a);
    pk.addColumn(b);
    link.setPrimaryKey(pk);
    link.createForeignKey("FK_A", Collections.singletonList(a), "A");
    link.createForeignKey("FK_B", Collections.singletonList(b), "B");
    // Detection is switched on in settings handed to the strategy before isManyToManyTable is
    // asked.
    ReverseEngineeringSettings settings = new ReverseEngineeringSettings(javaTypes);
    settings.setDetectManyToMany(true);
    javaTypes.setSettings(settings);
    TableIdentifier linkId = new TableIdentifier(null, null, "LINK");
    assertTrue(javaTypes.isManyToManyTable(link));
    // Exactly one side of the pair is inverse: FK_A is and FK_B is not. A foreign key from T into
    // LINK also counts as inverse.
    assertTrue(javaTypes.isForeignKeyCollectionInverse("FK_A", linkId, null, t, null));
    assertFalse(javaTypes.isForeignKeyCollectionInverse("FK_B", linkId, null, t, null));
    assertTrue(javaTypes.isForeignKeyCollectionInverse("FK", t, null, linkId, null));
  }

  @Test
  public void theProfileReplacesTheConnectionSettingsAndGivesTheDialect() throws Exception {
    ConnectionProfile profile = Fixtures.shopProfile();
    MEJDBCMetaDataConfiguration cfg = new MEJDBCMetaDataConfiguration(null, profile,
        profile.getDriver(), new NullProgressMonitor());
    // The document names another user, a JNDI datasource and a dialect under the old net.sf
    // package. The profile is expected to override or translate each of them.
    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
        new StringReader("<hibernate-configuration><session-factory>"
            + "<property name=\"connection.username\">other</property>"
            + "<property name=\"connection.datasource\">java:comp/env/jdbc/shop</property>"
            + "<property name=\"dialect\">net.sf.hibernate.dialect.HSQLDialect</property>"
            + "</session-factory></hibernate-configuration>")));
    cfg.configure(document);
    // Profile values win: user sa, the profile's URL and the HSQLDB driver, while the datasource
    // entry is removed.
    assertEquals("sa", cfg.getProperty("hibernate.connection.username"));
    assertEquals(profile.getUrl(), cfg.getProperty("hibernate.connection.url"));
    assertEquals("org.hsqldb.jdbcDriver", cfg.getProperty("hibernate.connection.driver_class"));
    assertNull(cfg.getProperty("hibernate.connection.datasource"));
    // checkDialect maps the net.sf.hibernate dialect name onto the org.hibernate class.
    cfg.checkDialect();
    assertEquals("org.hibernate.dialect.HSQLDialect", cfg.getProperty("hibernate.dialect"));

    MEJDBCMetaDataConfiguration bare = new MEJDBCMetaDataConfiguration(null, profile,
        profile.getDriver(), new NullProgressMonitor());
    // Even a configuration that never saw a document gets the HSQL dialect from checkDialect.
    bare.checkDialect();
    assertEquals("org.hibernate.dialect.HSQLDialect", bare.getProperty("hibernate.dialect"));
  }

  @Test
  public void exportersSkipTablesAndKeepExistingFiles() throws Exception {
    Configuration cfg = new Configuration();
    cfg.addXML("<?xml version=\"1.0\"?>\n<!DOCTYPE hibernate-mapping PUBLIC"
        + " \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\""
        + " \"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">\n"
        + "<hibernate-mapping package=\"com.x\">"
        + "<class name=\"A\" table=\"A_T\"><id name=\"id\" type=\"java.lang.Integer\" column=\"ID\"/>"
        + "<property name=\"name\" type=\"java.lang.String\" column=\"NAME\"/></class>"
        + "<class name=\"B\" table=\"B_T\"><id name=\"id\" type=\"java.lang.Integer\" column=\"ID\"/></class>"
        + "</hibernate-mapping>");
    cfg.buildMappings();
    File dir = Files.createTempDirectory("exporters").toFile();
    File pkg = new File(dir, "com/x");
    pkg.mkdirs();
    // A hand-written interface sits where the single-class exporter writes, so the overwrite flag
    // can be tested.
    File base = write(new File(pkg, "IBaseHibernateDAO.java"), "mine");
    // The skip set holds table names: B_T, not the class name B.
    HashSet skip = new HashSet(Collections.singleton("B_T"));

    MEHibernateMappingExporter mappings = new MEHibernateMappingExporter(false, skip);
    mappings.setOutputDirectory(dir);
    mappings.setConfiguration(cfg);
    mappings.start();
    // Mapping files are listed relative to the output directory with forward slashes, and only A's
    // is there.
    assertEquals(Arrays.asList("com/x/A.hbm.xml"), mappings.getMappingFiles());
    assertFalse(new File(pkg, "B.hbm.xml").exists());
    // Parsing the written A.hbm.xml into a fresh Configuration shows it is a mapping Hibernate
    // accepts.
    new Configuration().addFile(new File(pkg, "A.hbm.xml")).buildMappings();

    MEDAOExporter daos = new MEDAOExporter(false, skip);
    daos.setEjb3(false);
    daos.setOutputDirectory(dir);
    daos.setConfiguration(cfg);
    daos.start();
    assertEquals(Arrays.asList("ADAO"), daos.getClassList());
    assertFalse(new File(pkg, "BDAO.java").exists());
    // This constructor takes no skip set, so B gets its DAO too.
    new MEDAOExporter(cfg, dir, false).start();
    assertTrue(new File(pkg, "BDAO.java").exists());

    // With the last argument false, an existing file is kept, so mine survives. setAttributes with
    // true then replaces it with the generated interface.
    MESingleClassExporter single = new MESingleClassExporter("dao/IBaseHibernateDAO", "IBaseHibernateDAO", false);
    single.setOutputDirectory(dir);
    single.setConfiguration(cfg);
    single.start();
    assertEquals("mine", read(base));
    single.setAttributes("dao/IBaseHibernateDAO", "IBaseHibernateDAO", true);
    single.start();
    assertTrue(read(base).contains("interface IBaseHibernateDAO"));
  }

  static File write(File file, String text) throws Exception {
    // Using UTF-8 in both directions makes text round-trip whatever the platform's default charset
    // is.
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;
  }

  static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }
}
