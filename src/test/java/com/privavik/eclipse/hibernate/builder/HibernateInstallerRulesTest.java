/*
 * Calls the project and configuration installers directly on fixture projects, then reads back
 * natures, the build spec order and the generated files' text. The tests cover adding and removing
 * both natures, a Hibernate 2.1 configuration that names a JNDI data source and refuses a second
 * write, and a 2.1 session factory class whose project is then checked for errors.
 */
package com.privavik.eclipse.hibernate.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

import com.privavik.eclipse.hibernate.core.HibernateConfiguration;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.tests.Fixtures;
import com.privavik.eclipse.hibernate.wizards.AddHibernateCapabilitiesTest;

/**
 * The installers behind Add Hibernate Capabilities: natures, the hibernate.cfg.xml template and
 * the SessionFactory class, for the cases the wizard's main path does not take.
 */
public class HibernateInstallerRulesTest {

  @Test
  public void naturesGoOnWithTheBuilderAndComeOffTogether() throws Exception {
    IProject project = Fixtures.javaProject("natures").getProject();
    // Installing adds both natures and places the Hibernate builder between the Java builder and
    // the validation builder.
    assertTrue(HibernateProjectInstaller.installNature(project, true, new NullProgressMonitor()).isOK());
    assertTrue(project.hasNature(HibernateCore.HIBERNATE_NATURE));
    assertTrue(project.hasNature(HibernateProjectInstaller.HIBERNATE_TOOLS_NATURE_ID));
    String builders = "[org.eclipse.jdt.core.javabuilder, " + HibernateCore.HIBERNATE_BUILDER_ID
        + ", org.eclipse.wst.validation.validationbuilder]";
    assertEquals(builders, builders(project));
    // A second install through the shorter overload leaves the build spec unchanged, so the
    // builder is not added twice.
    assertTrue(HibernateProjectInstaller.installNature(project, new NullProgressMonitor()).isOK());
    assertEquals(builders, builders(project));

    HibernateProjectInstaller.uninstallNature(project);
    assertFalse(project.hasNature(HibernateCore.HIBERNATE_NATURE));
    assertFalse(project.hasNature(HibernateProjectInstaller.HIBERNATE_TOOLS_NATURE_ID));
    // Removing takes off both Hibernate natures but keeps the Java nature.
    assertTrue(project.hasNature(JavaCore.NATURE_ID));
  }

  /**
   * Gives builder names in build-spec order as Arrays.toString text, e.g. [a, b], so order and
   * duplicates show in one string comparison.
   */
  static String builders(IProject project) throws Exception {
    ICommand[] commands = project.getDescription().getBuildSpec();
    String[] names = new String[commands.length];
    for (int i = 0; i < commands.length; i++)
      names[i] = commands[i].getBuilderName();
    return Arrays.toString(names);
  }

  @Test
  public void hibernate2ConfigWithJndiDataSourceIsNotOverwritten() throws Exception {
    IProject project = Fixtures.javaProject("jndiapp").getProject();
    HibernateProject settings = new HibernateProject(project);
    settings.setVersion("2.1");
    HibernateConfiguration config = new HibernateConfiguration(settings);
    // With the driver off, the name and class name are expected as connection.datasource and
    // jndi.class, and no driver_class property appears.
    config.setUseDriver(false);
    config.setName("java:comp/env/jdbc/shop");
    config.setClassName("org.example.InitialContextFactory");
    // The short dialect name is expected to be written as the Hibernate 2 class
    // net.sf.hibernate.dialect.HSQLDialect, and version 2.1 to pick the 2.0 DTD.
    config.setDialect("HSQL");
    String path = "/jndiapp/src/hibernate.cfg.xml";
    assertTrue(HibernateConfigurationInstaller.installConfigFile(config, settings, path, false, new NullProgressMonitor()).isOK());
    IFile file = project.getFile("src/hibernate.cfg.xml");
    String xml = AddHibernateCapabilitiesTest.read(file);
    assertTrue(xml, xml.contains("hibernate-configuration-2.0.dtd"));
    assertTrue(xml, xml.contains("<property name=\"connection.datasource\">java:comp/env/jdbc/shop</property>"));
    assertTrue(xml, xml.contains("<property name=\"jndi.class\">org.example.InitialContextFactory</property>"));
    assertTrue(xml, xml.contains("<property name=\"dialect\">net.sf.hibernate.dialect.HSQLDialect</property>"));
    assertFalse(xml, xml.contains("connection.driver_class"));

    config.setName("java:comp/env/jdbc/other");
    // With overwrite false and the file present, the install reports ERROR and the file text stays
    // equal to what the first install wrote.
    IStatus refused = HibernateConfigurationInstaller.installConfigFile(config, settings, path, false, new NullProgressMonitor());
    assertEquals(IStatus.ERROR, refused.getSeverity());
    assertEquals(xml, AddHibernateCapabilitiesTest.read(file));
  }

  @Test
  public void hibernate2SessionFactoryFindsItsConfigOnTheClasspathAndCompiles() throws Exception {
    IJavaProject javaProject = Fixtures.javaProject("legacyapp");
    IProject project = javaProject.getProject();
    IClasspathEntry[] entries = javaProject.getRawClasspath();
    // The classpath keeps the first two raw entries and adds the Hibernate 2.1 container, so the
    // generated class has the net.sf.hibernate types to compile against.
    javaProject.setRawClasspath(new IClasspathEntry[] { entries[0], entries[1],
        JavaCore.newContainerEntry(new Path("com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE2_1_CORE")) }, null);
    HibernateProject settings = new HibernateProject(project);
    settings.setVersion("2.1");
    settings.setConfigFile("/legacyapp/src/conf/hibernate.cfg.xml");
    settings.setSessionFactoryName("com.legacy.LegacySessionFactory");
    // The config lives under src/conf, so the generated class is expected to name it relative to
    // the source folder as /conf/hibernate.cfg.xml.
    Fixtures.write(project.getFile("src/conf/hibernate.cfg.xml"), "<hibernate-configuration/>");

    assertTrue(HibernateConfigurationInstaller.createSessionFactory(new NullProgressMonitor(),
        javaProject.getPackageFragmentRoots()[0], settings, true).isOK());
    IFile file = HibernateConfigurationInstaller.getSessionFactoryFile(settings, javaProject.getPackageFragmentRoots()[0]);
    assertEquals(project.getFile("src/com/legacy/LegacySessionFactory.java"), file);
    String source = AddHibernateCapabilitiesTest.read(file);
    assertTrue(source, source.contains("import net.sf.hibernate.Session;"));
    assertTrue(source, source.contains("configFile = \"/conf/hibernate.cfg.xml\""));
    // The Hibernate 2 output is expected to carry no <Session> type argument, and errors must give
    // an empty list for the project.
    assertFalse(source, source.contains("<Session>"));
    assertEquals("[]", AddHibernateCapabilitiesTest.errors(project));
  }
}
