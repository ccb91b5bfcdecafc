/*
 * Stand-in for the Hibernate Tools class of this name: the console configurations known to the
 * workbench, kept by the repository contributed to the extension point
 * org.hibernate.eclipse.console.consoleConfigurationRepository (none known without one), and the
 * listeners told of built session factories and of query results.
 */
package org.hibernate.console;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.hibernate.eclipse.console.HibernateConsolePlugin;

public class KnownConfigurations {

  private static KnownConfigurations instance;

  private IConsoleConfigurationRepository repository;
  private final ListenerList listeners = new ListenerList();
  private QueryPage lastQueryPage;

  private KnownConfigurations() {
    IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
        HibernateConsolePlugin.ID, "consoleConfigurationRepository");
    if (elements.length > 0) {
      try {
        repository = (IConsoleConfigurationRepository) elements[0].createExecutableExtension("class");
      } catch (CoreException e) {
        throw new HibernateConsoleRuntimeException("Could not create the console configuration repository", e);
      }
    }
  }

  public static synchronized KnownConfigurations getInstance() {
    if (instance == null) {
      instance = new KnownConfigurations();
    }
    return instance;
  }

  public ConsoleConfiguration find(String name) {
    return repository != null ? repository.find(name) : null;
  }

  public ConsoleConfiguration[] getConfigurations() {
    return repository != null ? repository.getConfigurations() : new ConsoleConfiguration[0];
  }

  /** No listener here needs to hear of added configurations, so fireEvent changes nothing. */
  public void addConfiguration(ConsoleConfiguration configuration, boolean fireEvent) {
    if (repository != null) {
      repository.addConfiguration(configuration);
    }
  }

  public void addConsoleConfigurationListener(ConsoleConfigurationListener listener) {
    listeners.add(listener);
  }

  public void removeConsoleConfigurationListener(ConsoleConfigurationListener listener) {
    listeners.remove(listener);
  }

  /** The result of the last query run, or null: a results view opened later shows it. */
  public QueryPage getLastQueryPage() {
    return lastQueryPage;
  }

  void fireFactoryBuilt(ConsoleConfiguration configuration) {
    Object[] all = listeners.getListeners();
    for (int i = 0; i < all.length; i++) {
      ((ConsoleConfigurationListener) all[i]).sessionFactoryBuilt(configuration);
    }
  }

  void fireQueryPageCreated(QueryPage page) {
    lastQueryPage = page;
    Object[] all = listeners.getListeners();
    for (int i = 0; i < all.length; i++) {
      ((ConsoleConfigurationListener) all[i]).queryPageCreated(page);
    }
  }
}
