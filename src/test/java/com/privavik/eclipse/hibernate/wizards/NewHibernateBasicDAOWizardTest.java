/*
 * Drives NewHibernateBasicDAOWizard through a real, non-blocking WizardDialog on fixture projects.
 * The run helper fills the package and class name and presses Finish. Each test then checks which
 * files exist and that javaErrors reports an empty list. Passing an existing IBaseHibernateDAO
 * type makes the wizard reuse it instead of writing its own copy.
 */
package com.privavik.eclipse.hibernate.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.tests.Fixtures;

/**
 * The basic DAO wizard: finish writes IBaseHibernateDAO and the base DAO class, which compile; an
 * existing interface is imported instead of written.
 */
public class NewHibernateBasicDAOWizardTest {

  @Test
  public void finishWritesInterfaceAndBaseClassThatCompile() throws Exception {
    IProject project = Fixtures.hibernateProject("daos").getProject();
    // With no existing interface, the wizard must write both IBaseHibernateDAO and
    // BaseHibernateDAO into shop/dao.
    run(project, null, "shop.dao", "BaseHibernateDAO");
    assertTrue(project.getFile("src/shop/dao/IBaseHibernateDAO.java").exists());
    assertTrue(project.getFile("src/shop/dao/BaseHibernateDAO.java").exists());
    assertEquals("[]", GeneratePOJOWizardTest.javaErrors(project).toString());
  }

  @Test
  public void existingInterfaceIsImportedNotWritten() throws Exception {
    IJavaProject javaProject = Fixtures.hibernateProject("daos2");
    IProject project = javaProject.getProject();
    // The interface lives in another package, base, so a generated copy in shop.dao would show up
    // as a separate file.
    Fixtures.write(project.getFile("src/base/IBaseHibernateDAO.java"), "package base;\n"
        + "public interface IBaseHibernateDAO {\n  org.hibernate.Session getSession();\n}\n");
    IType existing = javaProject.findType("base.IBaseHibernateDAO");
    run(project, existing, "shop.dao", "MyDAO");
    assertFalse(project.getFile("src/shop/dao/IBaseHibernateDAO.java").exists());
    assertTrue(project.getFile("src/shop/dao/MyDAO.java").exists());
    assertEquals("[]", GeneratePOJOWizardTest.javaErrors(project).toString());
  }

  /** Opens the wizard, types the package and class name into its page and presses Finish. */
  private static void run(IProject project, IType existing, String pkg, String className) {
    NewHibernateBasicDAOWizard wizard = new NewHibernateBasicDAOWizard(
        HibernateCore.getHibernateProject(project), existing);
    WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
    // Without this, open would sit in the dialog's event loop until the dialog closed, and the
    // test could never reach the fields.
    dialog.setBlockOnOpen(false);
    dialog.open();
    try {
      IWizardPage page = wizard.getPages()[0];
      Control[] controls = ((Composite) page.getControl()).getChildren();
      // The page's top composite is expected to hold three Text children in layout order: source
      // folder, package and class name. A fourth would throw ArrayIndexOutOfBoundsException.
      Text[] texts = new Text[3];
      for (int i = 0, n = 0; i < controls.length; i++)
        if (controls[i] instanceof Text)
          texts[n++] = (Text) controls[i];
      // The source folder is prefilled as project/src, while the empty package and class name keep
      // the page incomplete until both are typed.
      assertEquals(project.getName() + "/src", texts[0].getText());
      assertFalse(page.isPageComplete());
      texts[1].setText(pkg);
      texts[2].setText(className);
      assertTrue(page.isPageComplete());
      assertTrue(wizard.performFinish());
      // Example: shop.dao and MyDAO give shop.dao.MyDAO.
      assertEquals(pkg + "." + className, wizard.getBasicDAOBaseClass());
    } finally {
      // Closing in finally keeps a failed assertion from leaving the dialog open for the next
      // test.
      dialog.close();
    }
  }
}
