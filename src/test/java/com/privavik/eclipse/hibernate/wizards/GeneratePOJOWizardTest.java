/*
 * Tests the Generate POJOs wizard on a Hibernate project and the enablement of its action. The
 * mapping bodies CUSTOMER and ORDER_LINE are wrapped into full documents by mapping and written
 * into a project made by Fixtures.hibernateProject. The wizard dialog opens without blocking, so
 * the test calls performFinish itself. javaErrors then builds the project and collects its Java
 * errors.
 */
package com.privavik.eclipse.hibernate.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

import com.privavik.eclipse.hibernate.action.GeneratePOJOActionDelegate;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.tests.Fixtures;

/**
 * Generate POJOs on two mapping files of a Hibernate project (one with a component, one with a
 * composite id): the classes written compile in the project. Files of two projects are refused.
 */
public class GeneratePOJOWizardTest {

  /**
   * Besides the entity, this mapping names two more classes: the component class Address and,
   * through the set, OrderLine.
   */
  static final String CUSTOMER = "<class name='shop.Customer' table='CUSTOMER'>"
      + "<id name='id' type='integer'><generator class='assigned'/></id>"
      + "<property name='name' type='string'/>"
      + "<component name='address' class='shop.Address'><property name='city' type='string'/></component>"
      + "<set name='lines' inverse='true'><key column='ORDER_ID'/><one-to-many class='shop.OrderLine'/></set>"
      + "</class>";
  /**
   * The composite id has its own class, OrderLineId, so this file gives two classes.
   */
  static final String ORDER_LINE = "<class name='shop.OrderLine' table='ORDER_LINE'>"
      + "<composite-id name='id' class='shop.OrderLineId'>"
      + "<key-property name='orderId' type='integer'/><key-property name='lineNo' type='integer'/>"
      + "</composite-id><property name='product' type='string'/></class>";

  static String mapping(String body) {
    return "<?xml version='1.0'?>\n<!DOCTYPE hibernate-mapping PUBLIC "
        + "\"-//Hibernate/Hibernate Mapping DTD 3.0//EN\" "
        + "\"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">\n<hibernate-mapping>"
        + body + "</hibernate-mapping>\n";
  }

  @Test
  public void finishWritesAbstractAndConcreteClassesThatCompile() throws Exception {
    IProject project = Fixtures.hibernateProject("pojos").getProject();
    List files = Arrays.asList(new IFile[] {
        Fixtures.write(project.getFile("src/shop/Customer.hbm.xml"), mapping(CUSTOMER)),
        Fixtures.write(project.getFile("src/shop/OrderLine.hbm.xml"), mapping(ORDER_LINE)) });
    // With abstract generation on, each mapped class is expected as an abstract class and a
    // concrete one: the eight names checked below.
    HibernateCore.getDefault().getPreferenceStore().setValue("com.privavik.eclipse.hibernate.GEN_ABSTRACT", true);

    GeneratePOJOWizard wizard = new GeneratePOJOWizard(HibernateCore.getHibernateProject(project), files);
    WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
    // Without blocking, open returns at once after creating the pages, so canFinish and
    // performFinish run here; closing in finally removes the dialog even when an assertion fails.
    dialog.setBlockOnOpen(false);
    dialog.open();
    try {
      assertTrue(wizard.canFinish());
      assertTrue(wizard.performFinish());
    } finally {
      dialog.close();
    }

    String[] written = { "AbstractCustomer", "Customer", "AbstractAddress", "Address", "AbstractOrderLine",
        "OrderLine", "AbstractOrderLineId", "OrderLineId" };
    for (int i = 0; i < written.length; i++)
      assertTrue(written[i], project.getFile("src/shop/" + written[i] + ".java").exists());
    // Only Java model problems count here, so markers from other builders do not fail this test.
    assertEquals("[]", javaErrors(project).toString());
  }

  @Test
  public void filesOfTwoProjectsAreRefused() throws Exception {
    // The files are empty because only the project each one belongs to matters for enablement.
    IFile a = Fixtures.write(Fixtures.javaProject("pojosA").getProject().getFile("src/A.hbm.xml"), "");
    IFile b = Fixtures.write(Fixtures.javaProject("pojosB").getProject().getFile("src/B.hbm.xml"), "");
    IFile c = Fixtures.write(a.getProject().getFile("src/C.hbm.xml"), "");
    GeneratePOJOActionDelegate delegate = new GeneratePOJOActionDelegate();
    Action action = new Action() {
    };
    // a and c are in the same project; adding b from another project disables the action.
    delegate.selectionChanged(action, new StructuredSelection(new Object[] { a, c }));
    assertTrue(action.isEnabled());
    delegate.selectionChanged(action, new StructuredSelection(new Object[] { a, c, b }));
    assertFalse(action.isEnabled());
  }

  /** The Java problems of the project after a full build. */
  static List javaErrors(IProject project) throws CoreException {
    project.build(IncrementalProjectBuilder.FULL_BUILD, null);
    // Takes JDT problem markers and their subtypes, and keeps only those with error severity.
    IMarker[] markers = project.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, true,
        IResource.DEPTH_INFINITE);
    List errors = new ArrayList();
    for (int i = 0; i < markers.length; i++) {
      if (markers[i].getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR)
        errors.add(markers[i].getResource().getName() + ": " + markers[i].getAttribute(IMarker.MESSAGE, ""));
    }
    return errors;
  }
}
