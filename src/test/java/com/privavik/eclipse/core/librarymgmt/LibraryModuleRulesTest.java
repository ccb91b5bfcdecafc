/*
 * Reads the module registry for Hibernate 2.1, 3.0 and 3.1 and checks the version tests, the
 * required Spring modules and an unknown name. The second test resolves a core container to files
 * under the Hibernate data variable, adds a Spring container to a fixture project so its types
 * become findable, and expects a CoreException for an unknown container id.
 */
package com.privavik.eclipse.core.librarymgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

import com.privavik.eclipse.hibernate.classpath.HibernateModuleUtil;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.tests.Fixtures;

/**
 * The library modules the capabilities wizard offers per Hibernate version, and the classpath
 * containers their jars reach a project through.
 */
public class LibraryModuleRulesTest {

  @Test
  public void eachVersionOffersItsModuleTellingVersionsApartByIdPrefix() {
    Module h2 = only(ModuleManager.getModules(HibernateCore.getDefault(), "2.1"));
    Module h3 = only(ModuleManager.getModules(HibernateCore.getDefault(), "3.0"));
    Module h31 = only(ModuleManager.getModules(HibernateCore.getDefault(), "3.1"));
    // The 2.1 core is pinned to its full library id; the checks below give 3.0 as Hibernate 3 but
    // not 3.1, and 3.1 as 3.1 but not 3.2.
    assertEquals("com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE2_1_CORE", h2.getMeLibraryId());
    assertTrue(HibernateModuleUtil.isHibernate2Module(h2));
    assertFalse(HibernateModuleUtil.isHibernate3Module(h2));
    assertTrue(HibernateModuleUtil.isHibernate3Module(h3));
    assertFalse(HibernateModuleUtil.isHibernate31Module(h3));
    assertTrue(HibernateModuleUtil.isHibernate31Module(h31));
    assertFalse(HibernateModuleUtil.isHibernate32Module(h31));

    Module springDao = ModuleManager.getModule("Spring_DAO");
    assertFalse(HibernateModuleUtil.isHibernateModule(springDao));
    // Lists are compared, so order matters: the 3.1 core needs Spring_DAO then Spring_2_DAO, while
    // the 2.1 core needs the Hibernate2 variants in the same order.
    assertEquals(Arrays.asList(springDao, ModuleManager.getModule("Spring_2_DAO")),
        Arrays.asList(ModuleManager.getRequiredModules(h31)));
    assertEquals(Arrays.asList(ModuleManager.getModule("Spring_DAO_Hibernate2"), ModuleManager.getModule("Spring_2_DAO_Hibernate2")),
        Arrays.asList(ModuleManager.getRequiredModules(h2)));
    assertNull(ModuleManager.getModule("Hibernate3_2_Core"));
  }

  @Test
  public void containersResolveToTheJarsOfTheModuleFolder() throws Exception {
    IPath data = JavaCore.getClasspathVariable(HibernateCore.MYECLIPSE_HIBERNATE_DATA_HOME_VAR);
    IClasspathEntry[] entries = MEClasspathContainerManager.newMEClasspathContainer(
        "com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE3_1_CORE").getClasspathEntries();
    List names = new ArrayList();
    for (int i = 0; i < entries.length; i++) {
      // Dropping the last segment strips the jar name, so every entry must lie directly in 3.1/lib
      // under the data variable and exist as a file.
      assertEquals(data.append("3.1/lib"), entries[i].getPath().removeLastSegments(1));
      assertTrue(entries[i].getPath().toFile().isFile());
      names.add(entries[i].getPath().lastSegment());
    }
    // containsAll lets the folder hold more jars than these three; the message lists the names
    // found.
    assertTrue(names.toString(), names.containsAll(Arrays.asList("hibernate-3.2.6.ga.jar", "dom4j-1.6.1.jar", "cglib-2.1_3.jar")));

    IJavaProject project = Fixtures.javaProject("container");
    IClasspathEntry[] raw = project.getRawClasspath();
    Path spring = new Path("com.privavik.eclipse.springframework.MYECLIPSE_SPRING_DAO");
    // Only the first two raw entries are kept and the Spring container is added, so the type
    // lookup below depends on that container's jars.
    project.setRawClasspath(new IClasspathEntry[] { raw[0], raw[1], JavaCore.newContainerEntry(spring) }, null);
    entries = JavaCore.getClasspathContainer(spring, project).getClasspathEntries();
    assertEquals(data.append("spring/lib/spring-1.2.9.jar"), entries[0].getPath());
    assertTrue(project.findType("org.springframework.orm.hibernate3.LocalSessionFactoryBean") != null);

    try {
      // fail raises an AssertionError, which the catch of CoreException does not swallow, so the
      // test passes only when the unknown id throws.
      MEClasspathContainerManager.newMEClasspathContainer("com.privavik.eclipse.hibernate.NO_SUCH_LIBRARY");
      fail();
    } catch (CoreException expected) {
    }
  }

  /**
   * Asserts the version offers exactly one module and returns it.
   */
  private static Module only(Module[] modules) {
    assertEquals(1, modules.length);
    return modules[0];
  }
}
