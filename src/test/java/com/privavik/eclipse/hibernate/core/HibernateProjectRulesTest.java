/*
 * Exercises a Hibernate project in a test workspace at three levels: the settings a
 * HibernateProject keeps in the project's .myhibernatedata file, the nature and builder that
 * HibernateProjectInstaller adds, and the library-path migration the plug-in runs in earlyStartup.
 * Each test builds its own project through Fixtures. Only the start-up test changes shared
 * preference state, and it restores that state in finally.
 */
package com.privavik.eclipse.hibernate.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.internal.events.BuildCommand;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Test;

import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.hibernate.builder.HibernateBuilder;
import com.privavik.eclipse.hibernate.builder.HibernateProjectInstaller;
import com.privavik.eclipse.hibernate.tests.Fixtures;

/**
 * A Hibernate project's settings file, its nature and builder, the classpath variables, and what
 * the plug-in does at start-up.
 */
public class HibernateProjectRulesTest {

  @Test
  public void settingsSurviveSaveAndLoadButNotWhileLoadingIsOff() throws Exception {
    IProject project = Fixtures.javaProject("settings").getProject();
    HibernateProject saved = new HibernateProject(project);
    saved.setVersion("3.0");
    saved.setConfigFile("/settings/src/hibernate.cfg.xml");
    saved.setSessionFactoryId("sessionFactory");
    saved.setSessionFactoryName("com.shop.ShopSessionFactory");
    saved.setProfile("shop");
    saved.setAddLibs2Classpath(true);
    saved.setLibInstallFolder("/lib");
    saved.commitChanges();
    // The stamp taken after the first commit is compared again after a commit that changes
    // nothing, so that commit must leave the file untouched.
    long stamp = project.getFile(".myhibernatedata").getModificationStamp();

    HibernateProject loaded = new HibernateProject(project);
    assertEquals("3.0", loaded.getVersion());
    assertEquals("/settings/src/hibernate.cfg.xml", loaded.getConfigFile());
    assertEquals("sessionFactory", loaded.getSessionFactoryId());
    assertEquals("com.shop.ShopSessionFactory", loaded.getSessionFactoryName());
    // The package is derived from the session factory class: everything before the last dot of
    // com.shop.ShopSessionFactory gives com.shop.
    assertEquals("com.shop", loaded.getSessionFactoryPackageName());
    assertEquals("shop", loaded.getProfile());
    assertTrue(loaded.isAddLibs2Classpath());
    assertEquals("/lib", loaded.getLibInstallFolder());
    loaded.commitChanges();
    assertEquals(stamp, project.getFile(".myhibernatedata").getModificationStamp());
    // Each later setting is read back through a fresh HibernateProject, so the value must come
    // from the file and not from the object that set it.
    loaded.setKeyGenerator("sequence");
    loaded.commitChanges();
    assertEquals("sequence", new HibernateProject(project).getKeyGenerator());
    loaded.setUseJavaTypes(false);
    loaded.commitChanges();
    assertFalse(new HibernateProject(project).isUseJavaTypes());
    loaded.setCreateSessionFactory(true);
    loaded.commitChanges();
    assertTrue(new HibernateProject(project).isCreateSessionFactory());

    HibernateProject inWizard = new HibernateProject(project);
    // With the load policy off, the getters give the value a project has before the file is read,
    // 2.1 here; turning the policy back on reads the saved 3.0.
    inWizard.disableLoadPolicy();
    assertEquals("2.1", inWizard.getVersion());
    inWizard.enableLoadPolicy();
    assertEquals("3.0", inWizard.getVersion());
  }

  @Test
  public void natureBuilderRunsAndVariablesPointAtTheLibraries() throws Exception {
    IProject project = Fixtures.javaProject("built").getProject();
    HibernateProjectInstaller.installNature(project, new NullProgressMonitor());
    // The full build runs the builder the nature just added, so afterwards the build command holds
    // a builder instance to check.
    project.build(IncrementalProjectBuilder.FULL_BUILD, null);
    // The Hibernate builder is expected at index 1 of the build spec, behind one earlier command.
    // The assertion message prints whatever the command holds.
    BuildCommand command = (BuildCommand) ((Project) project).internalGetDescription().getBuildSpec(false)[1];
    assertEquals(HibernateCore.HIBERNATE_BUILDER_ID, command.getBuilderName());
    assertTrue(String.valueOf(command.getBuilders()), command.getBuilders() instanceof HibernateBuilder);

    File home = JavaCore.getClasspathVariable(HibernateCore.MYECLIPSE_HIBERNATE_HOME_VAR).toFile();
    // Home and data home must be the same directory, holding both the 2.1 and the 3.1 library
    // folders.
    assertEquals(home, JavaCore.getClasspathVariable(HibernateCore.MYECLIPSE_HIBERNATE_DATA_HOME_VAR).toFile());
    assertTrue(new File(home, "2.1/lib/hibernate-2.1.8.jar").isFile());
    assertTrue(new File(home, "3.1/lib/hibernate-3.2.6.ga.jar").isFile());
    File lib = JavaCore.getClasspathVariable(HibernateCore.MYECLIPSE_HIBERNATE_LIB_HOME_VAR).toFile();
    assertTrue(new File(lib, "hibernate-3.2.6.ga.jar").isFile());
  }

  @Test
  public void startUpMovesOldLibraryPathsToTheDataHomeOnce() throws Exception {
    IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
    String key = "melibrary.com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE3_CORE.classpath";
    try {
      // Preference version 4.0 marks the store as not yet migrated. earlyStartup must rewrite the
      // MYECLIPSE_HIBERNATE_HOME prefix of me.libpath3 to MYECLIPSE_HIBERNATE_DATA_HOME under the
      // core library key and raise the version to 4.1.
      store.setValue("me.pref.version", "4.0");
      store.setValue("me.libpath3", "MYECLIPSE_HIBERNATE_HOME/3.0/lib/hibernate-3.2.6.ga.jar");
      HibernateCore.getDefault().earlyStartup();
      assertEquals("MYECLIPSE_HIBERNATE_DATA_HOME/3.0/lib/hibernate-3.2.6.ga.jar", store.getString(key));
      assertEquals("4.1", store.getString("me.pref.version"));
      // The second run sees version 4.1 and must skip the migration, so the key keeps the first
      // path although me.libpath3 now names dom4j.
      store.setValue("me.libpath3", "MYECLIPSE_HIBERNATE_HOME/3.0/lib/dom4j-1.6.1.jar");
      HibernateCore.getDefault().earlyStartup();
      assertEquals("MYECLIPSE_HIBERNATE_DATA_HOME/3.0/lib/hibernate-3.2.6.ga.jar", store.getString(key));
    } finally {
      // The preference store is shared by all tests, so the changed keys and the extras library
      // key go back to their defaults.
      store.setToDefault("me.libpath3");
      store.setToDefault(key);
      store.setToDefault("melibrary.com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE3_EXTRAS.classpath");
      ModuleManager.flushModules(HibernateCore.getDefault());
    }
  }
}
