/*
 * Stand-in for the Hibernate Tools class of this name: runs each command with the given class
 * loader as the thread's context class loader, and restores the previous one afterwards.
 */
package org.hibernate.console.execution;

public class DefaultExecutionContext implements ExecutionContext {

  private final ClassLoader classLoader;

  public DefaultExecutionContext(ClassLoader classLoader) {
    this.classLoader = classLoader;
  }

  public Object execute(Command command) {
    Thread thread = Thread.currentThread();
    ClassLoader previous = thread.getContextClassLoader();
    thread.setContextClassLoader(classLoader);
    try {
      return command.execute();
    } finally {
      thread.setContextClassLoader(previous);
    }
  }
}
