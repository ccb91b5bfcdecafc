/*
 * Builds the workspace and database input the tests share. javaProject makes an empty Java project
 * with src and the default JRE. hibernateProject adds a Hibernate library container, a config
 * file, a settings file and the Hibernate nature, writing the files through write, which creates
 * missing parent folders with mkdirs. shopProfile starts one in-memory HSQLDB server for the JVM
 * from the jar named by the hsqldb.jar system property and keeps its JDBC URL in the static url
 * field. On each call it returns a new profile after making sure the shop tables exist.
 */
package com.privavik.eclipse.hibernate.tests;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;

/**
 * Input the tests make: Java projects in the test workspace, and an HSQLDB server on 127.0.0.1
 * holding CUSTOMER, ORDERS (foreign key to CUSTOMER) and ORDER_LINE (composite key).
 */
public class Fixtures {
  /**
   * The hsqldb.jar system property must be set: without it new File(null) throws a
   * NullPointerException as the class initializes, so every use of Fixtures fails.
   */
  public static final File HSQLDB_JAR = new File(System.getProperty("hsqldb.jar"));
  /**
   * Null until the server has started; it is set only after start returns, so a failed start
   * leaves it null and the next call tries again.
   */
  private static String url;

  public static IJavaProject javaProject(String name) throws CoreException {
    // An existing project of that name is deleted with its contents, so each test starts from an
    // empty project.
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    if (project.exists())
      project.delete(true, true, null);
    project.create(null);
    project.open(null);
    // The description is read only after the project is open; the nature list set next replaces
    // any earlier one.
    IProjectDescription description = project.getDescription();
    description.setNatureIds(new String[] { JavaCore.NATURE_ID });
    project.setDescription(description, null);
    IFolder src = project.getFolder("src");
    src.create(true, true, null);
    IJavaProject javaProject = JavaCore.create(project);
    // Source entry first and JRE second: hibernateProject relies on this order when it copies
    // entries[0] and entries[1].
    javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
        JavaRuntime.getDefaultJREContainerEntry() }, project.getFullPath().append("bin"), null);
    return javaProject;
  }

  /**
   * A Hibernate project: a Java project with the Hibernate nature, .myhibernatedata (version 3.1),
   * src/hibernate.cfg.xml and the Hibernate 3.1 library container on its build path.
   */
  public static IJavaProject hibernateProject(String name) throws CoreException {
    IJavaProject javaProject = javaProject(name);
    IProject project = javaProject.getProject();
    IClasspathEntry[] entries = javaProject.getRawClasspath();
    // This setRawClasspath overload keeps the bin output folder set by javaProject.
    javaProject.setRawClasspath(new IClasspathEntry[] { entries[0], entries[1],
        JavaCore.newContainerEntry(new Path("com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE3_1_CORE")) }, null);
    write(project.getFile("src/hibernate.cfg.xml"), "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<!DOCTYPE hibernate-configuration PUBLIC \"-//Hibernate/Hibernate Configuration DTD 3.0//EN\" "
        + "\"http://hibernate.sourceforge.net/hibernate-configuration-3.0.dtd\">\n"
        + "<hibernate-configuration><session-factory>\n"
        + "<property name='dialect'>org.hibernate.dialect.HSQLDialect</property>\n"
        + "</session-factory></hibernate-configuration>\n");
    // configFile is a workspace path, so the name "shop" gives "/shop/src/hibernate.cfg.xml".
    write(project.getFile(".myhibernatedata"), "version=3.1\nconfigFile=/" + name + "/src/hibernate.cfg.xml\n");
    IProjectDescription description = project.getDescription();
    // The Java nature is listed again because setNatureIds replaces the whole list.
    description.setNatureIds(new String[] { JavaCore.NATURE_ID, "com.privavik.eclipse.hibernate.hibernatenature" });
    project.setDescription(description, null);
    return javaProject;
  }

  /** Creates or replaces the file, and its folders. */
  public static IFile write(IFile file, String content) throws CoreException {
    mkdirs(file.getParent());
    ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
    // An existing file is overwritten with force and no local history; both branches write the
    // content as UTF-8 bytes.
    if (file.exists())
      file.setContents(in, true, false, null);
    else
      file.create(in, true, null);
    return file;
  }

  private static void mkdirs(IContainer container) throws CoreException {
    if (container instanceof IFolder && !container.exists()) {
      mkdirs(container.getParent());
      ((IFolder) container).create(true, true, null);
    }
  }

  /** Starts the database once and gives a profile for it. */
  public static synchronized ConnectionProfile shopProfile() throws Exception {
    // synchronized together with this check makes the server start at most once, even when tests
    // call this in parallel.
    if (url == null) {
      // Port 0 lets the system pick a free port; the socket is closed so the server can bind to
      // it.
      ServerSocket socket = new ServerSocket(0);
      int port = socket.getLocalPort();
      socket.close();
      // Loads HSQLDB only from the jar, with the platform class loader as parent, so its classes
      // are reached only by reflection through call.
      ClassLoader loader = new URLClassLoader(new URL[] { HSQLDB_JAR.toURI().toURL() },
          ClassLoader.getPlatformClassLoader());
      Class serverClass = loader.loadClass("org.hsqldb.Server");
      Object server = serverClass.getConstructor().newInstance();
      call(server, "setAddress", String.class, "127.0.0.1");
      call(server, "setPort", int.class, Integer.valueOf(port));
      // Database slot 0 is named shop and held in memory, so its data lasts only as long as the
      // JVM.
      call(server, "setDatabaseName", int.class, Integer.valueOf(0), String.class, "shop");
      call(server, "setDatabasePath", int.class, Integer.valueOf(0), String.class, "mem:shop");
      call(server, "setSilent", boolean.class, Boolean.TRUE);
      call(server, "setNoSystemExit", boolean.class, Boolean.TRUE);
      call(server, "start");
      url = "jdbc:hsqldb:hsql://127.0.0.1:" + port + "/shop";
    }
    ConnectionProfile profile = new ConnectionProfile();
    profile.setValues("shop", "org.hsqldb.jdbcDriver", new String[] { HSQLDB_JAR.getPath() }, url, "sa", "");
    Connection connection = profile.getConnection();
    try {
      Statement s = connection.createStatement();
      // Tables are created only when CUSTOMER is missing, so later calls reuse the schema and rows
      // of the first call.
      if (!connection.getMetaData().getTables(null, null, "CUSTOMER", null).next()) {
        // Created in foreign-key order: ORDERS refers to CUSTOMER, and ORDER_LINE refers to
        // ORDERS.
        s.execute("create table CUSTOMER (ID integer primary key, NAME varchar(40))");
        s.execute("create table ORDERS (ID integer primary key, CUSTOMER_ID integer not null, "
            + "AMOUNT decimal(10,2), foreign key (CUSTOMER_ID) references CUSTOMER (ID))");
        s.execute("create table ORDER_LINE (ORDER_ID integer, LINE_NO integer, PRODUCT varchar(40), "
            + "primary key (ORDER_ID, LINE_NO), foreign key (ORDER_ID) references ORDERS (ID))");
        s.execute("insert into CUSTOMER values (1, 'Ada')");
        s.execute("insert into CUSTOMER values (2, 'Alan')");
        s.execute("insert into ORDERS values (10, 1, 12.50)");
      }
    } finally {
      connection.close();
    }
    return profile;
  }

  private static Object call(Object target, String name, Object... typesAndArgs) throws Exception {
    // typesAndArgs alternates parameter type and value: (int.class, 0, String.class, "shop") gives
    // types [int, String] and args [0, "shop"]. No extras gives a no-argument call, and an odd
    // trailing element is ignored.
    Class[] types = new Class[typesAndArgs.length / 2];
    Object[] args = new Object[types.length];
    for (int i = 0; i < types.length; i++) {
      types[i] = (Class) typesAndArgs[2 * i];
      args[i] = typesAndArgs[2 * i + 1];
    }
    // getMethod finds only public methods, inherited ones included, with exactly these parameter
    // types.
    Method method = target.getClass().getMethod(name, types);
    return method.invoke(target, args);
  }
}
