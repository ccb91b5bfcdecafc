/*
 * Stand-in for the Hibernate Tools interface of this name: told when a console configuration has
 * built its session factory and when a query has run. Called on the thread that did the work.
 */
package org.hibernate.console;

public interface ConsoleConfigurationListener {

  void sessionFactoryBuilt(ConsoleConfiguration configuration);

  void queryPageCreated(QueryPage page);
}
