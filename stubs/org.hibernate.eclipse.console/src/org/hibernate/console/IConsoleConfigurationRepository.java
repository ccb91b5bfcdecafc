/*
 * Stand-in for the Hibernate Tools interface of this name: where KnownConfigurations keeps and
 * finds console configurations. The implementation is contributed to the extension point
 * org.hibernate.eclipse.console.consoleConfigurationRepository.
 */
package org.hibernate.console;

public interface IConsoleConfigurationRepository {

  /** Returns the configuration of that name, or null. */
  ConsoleConfiguration find(String name);

  ConsoleConfiguration[] getConfigurations();

  /** Stores the configuration under its name and returns the one it replaces, or null. */
  ConsoleConfiguration addConfiguration(ConsoleConfiguration configuration);
}
