/*
 * Stand-in for the Hibernate Tools class of this name: runs commands with a console
 * configuration's class loader.
 */
package org.hibernate.console.execution;

public interface ExecutionContext {

  Object execute(Command command);

  public interface Command {
    Object execute();
  }
}
