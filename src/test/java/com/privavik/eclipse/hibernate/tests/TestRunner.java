/*
 * Runs this bundle's test classes inside a live workbench. start creates the display and the
 * workbench. Once startup ends, postStartup queues runTests on the UI thread and then closes the
 * workbench. That lets createAndRunWorkbench return, and start turns the stored failure count into
 * the exit code.
 */
package com.privavik.eclipse.hibernate.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.ide.IDE;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Application that starts the workbench with the plug-in installed, runs the JUnit classes of this
 * fragment (all *Test classes, or those named in -Dtests=A,B) in the UI thread, prints
 * "N passed, N failed" and exits non-zero on a failure.
 */
public class TestRunner implements IApplication {
  /**
   * Starts at 1, so the exit code is 1 if the workbench stops before runTests stores a count.
   */
  private int failed = 1;

  public Object start(IApplicationContext context) throws Exception {
    Display display = PlatformUI.createDisplay();
    try {
      PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
        public void initialize(IWorkbenchConfigurer configurer) {
          IDE.registerAdapters();
        }
        public String getInitialWindowPerspectiveId() {
          return "org.eclipse.ui.resourcePerspective";
        }
        public void postStartup() {
          // asyncExec runs the tests from the event loop once it is running, so tests can open
          // dialogs on this thread.
          Display.getCurrent().asyncExec(new Runnable() {
            public void run() {
              try {
                runTests();
              } finally {
                // Placed in finally so the workbench closes, and start returns, even when runTests
                // throws.
                PlatformUI.getWorkbench().close();
              }
            }
          });
        }
      });
    } finally {
      display.dispose();
    }
    return Integer.valueOf(failed == 0 ? 0 : 1);
  }

  private void runTests() {
    List classes = new ArrayList();
    String only = System.getProperty("tests", "");
    // Searches the bundle's entries recursively; findEntries can return null when nothing matches,
    // and the loop condition allows for that.
    Enumeration e = Platform.getBundle("com.privavik.eclipse.hibernate.tests").findEntries("/", "*Test.class", true);
    while (e != null && e.hasMoreElements()) {
      String path = ((URL) e.nextElement()).getPath();
      // Drops the leading slash and the 6 characters of ".class": "/a/b/FooTest.class" becomes
      // "a.b.FooTest", and its simple name is "FooTest".
      String name = path.substring(1, path.length() - 6).replace('/', '.');
      String simple = name.substring(name.lastIndexOf('.') + 1);
      // Names in -Dtests must match simple names exactly and are not trimmed, so "A, B" does not
      // select B.
      if (only.length() == 0 || Arrays.asList(only.split(",")).contains(simple)) {
        try {
          classes.add(Class.forName(name));
        } catch (ClassNotFoundException x) {
          throw new IllegalStateException(x);
        }
      }
    }
    Result result = JUnitCore.runClasses((Class[]) classes.toArray(new Class[classes.size()]));
    for (Failure f : result.getFailures()) {
      System.out.println("FAILED " + f.getTestHeader() + ": " + f.getMessage());
      System.out.println(f.getTrace());
    }
    // JUnit 4 counts tests that threw an exception as failures, so this count covers both cases.
    failed = result.getFailureCount();
    System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
  }

  public void stop() {
  }
}
