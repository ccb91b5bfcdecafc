/*
 * Builds one Hibernate Configuration from the Customer and OrderLine mappings that
 * GeneratePOJOWizardTest holds, runs MEPOJOExporter into a fresh temporary directory, and checks
 * the files under its shop package. setUp runs before each test, so every export starts from an
 * empty directory. export wires the output directory, configuration and template path before
 * calling start, and files and read then inspect the result by class name.
 */
package com.privavik.eclipse.hibernate.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.hibernate.cfg.Configuration;
import org.junit.Before;
import org.junit.Test;

/**
 * The POJO modes of MEPOJOExporter: 0 plain classes (extending the base class), 2 concrete classes
 * over Abstract* classes that never replace an existing file, 1 the abstract classes; tables to
 * skip are not written.
 */
public class MEPOJOExporterTest {
  /**
   * Rebuilt in setUp, so no test sees mappings or output left by another.
   */
  private Configuration cfg;
  private File dir;

  @Before
  public void setUp() throws Exception {
    cfg = new Configuration();
    cfg.addXML(GeneratePOJOWizardTest.mapping(GeneratePOJOWizardTest.CUSTOMER));
    cfg.addXML(GeneratePOJOWizardTest.mapping(GeneratePOJOWizardTest.ORDER_LINE));
    cfg.buildMappings();
    dir = Files.createTempDirectory("pojos").toFile();
  }

  @Test
  public void singleClassModeExtendsBaseClass() throws Exception {
    // Besides Customer and OrderLine, the mappings also yield Address and OrderLineId, so four
    // files are expected.
    export(0, "shop.Base", null);
    assertEquals("[Address.java, Customer.java, OrderLine.java, OrderLineId.java]", files());
    assertTrue(read("Customer").contains("public class Customer extends shop.Base "));
    assertTrue(read("Customer").contains("private String name;"));
  }

  @Test
  public void concreteThenAbstractModeKeepsExistingConcreteClass() throws Exception {
    // A hand-written Customer.java sits where mode 2 writes its concrete class, so the test shows
    // that it survives both runs.
    new File(dir, "shop").mkdirs();
    Files.write(new File(dir, "shop/Customer.java").toPath(), "// mine".getBytes());
    // Mode 2 writes the concrete classes and mode 1 then adds the Abstract* ones. The concrete
    // classes hold no private fields, because those live in the abstract superclass.
    export(2, "shop.Base", null);
    export(1, "shop.Base", null);
    assertEquals("[AbstractAddress.java, AbstractCustomer.java, AbstractOrderLine.java, "
        + "AbstractOrderLineId.java, Address.java, Customer.java, OrderLine.java, OrderLineId.java]", files());
    assertEquals("// mine", read("Customer"));
    assertTrue(read("OrderLine").contains("public class OrderLine extends AbstractOrderLine "));
    assertFalse(read("OrderLine").contains("private"));
    assertTrue(read("AbstractOrderLine").contains("public abstract class AbstractOrderLine extends shop.Base "));
    assertTrue(read("AbstractOrderLine").contains("private OrderLineId id;"));
  }

  @Test
  public void skippedTableIsNotWritten() throws Exception {
    // Skipping the ORDER_LINE table drops both OrderLine and OrderLineId from the listing.
    export(0, "", new HashSet(Arrays.asList(new String[] { "ORDER_LINE" })));
    assertEquals("[Address.java, Customer.java]", files());
  }

  private void export(int mode, String baseClass, HashSet skip) {
    MEPOJOExporter exporter = new MEPOJOExporter(baseClass, mode, skip);
    exporter.setOutputDirectory(dir);
    exporter.setConfiguration(cfg);
    exporter.setTemplatePath(new String[0]);
    exporter.start();
  }

  private String files() {
    // If no export created shop, list returns null and the sort throws a NullPointerException.
    // Sorting makes the comparison independent of file system order.
    String[] names = new File(dir, "shop").list();
    Arrays.sort(names);
    return Arrays.asList(names).toString();
  }

  private String read(String className) throws Exception {
    return new String(Files.readAllBytes(new File(dir, "shop/" + className + ".java").toPath()),
        StandardCharsets.UTF_8);
  }
}
