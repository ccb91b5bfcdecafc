/*
 * Stand-in for the Hibernate Tools class of this name: builds a Hibernate Configuration from a
 * project's hibernate.cfg.xml with the project's own class loader (a URLClassLoader over its class
 * path, parent getParentClassLoader()), builds the SessionFactory, and runs HQL and criteria
 * queries, handing their results to KnownConfigurations' listeners.
 */
package org.hibernate.console;

import java.io.File;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.console.execution.DefaultExecutionContext;
import org.hibernate.console.execution.ExecutionContext;
import org.hibernate.console.execution.ExecutionContext.Command;
import org.hibernate.console.preferences.ConsoleConfigurationPreferences;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.util.ReflectHelper;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;

import bsh.Interpreter;

public class ConsoleConfiguration {

  protected ConsoleConfigurationPreferences prefs;
  protected ExecutionContext executionContext;
  protected SessionFactory sessionFactory;

  private Configuration configuration;
  private final Map fakeDrivers = new HashMap();

  public ConsoleConfiguration(ConsoleConfigurationPreferences prefs) {
    this.prefs = prefs;
  }

  public String getName() {
    return prefs.getName();
  }

  public ConsoleConfigurationPreferences getPreferences() {
    return prefs;
  }

  /** The built configuration, or null before build() and after reset(). */
  public Configuration getConfiguration() {
    return configuration;
  }

  public boolean hasConfiguration() {
    return configuration != null;
  }

  public boolean isSessionFactoryCreated() {
    return sessionFactory != null;
  }

  public SessionFactory getSessionFactory() {
    return sessionFactory;
  }

  /** Closes the session factory, unregisters the drivers and forgets the configuration. */
  public void reset() {
    if (sessionFactory != null) {
      sessionFactory.close();
      sessionFactory = null;
    }
    for (Iterator it = fakeDrivers.values().iterator(); it.hasNext();) {
      try {
        DriverManager.deregisterDriver((Driver) it.next());
      } catch (SQLException e) {
        // already gone
      }
    }
    fakeDrivers.clear();
    configuration = null;
    executionContext = null;
  }

  public void build() {
    configuration = buildWith(new Configuration(), true);
  }

  /**
   * Configures cfg from the hibernate.cfg.xml of the preferences, if there is one, within a new
   * execution context over the project's class path, and registers its JDBC driver. Without
   * includeMappings the file's mapping elements are left out.
   */
  public Configuration buildWith(final Configuration cfg, final boolean includeMappings) {
    executionContext = new DefaultExecutionContext(
        new URLClassLoader(prefs.getCustomClassPathURLS(), getParentClassLoader()));
    return (Configuration) execute(new Command() {
      public Object execute() {
        try {
          if (prefs.getEntityResolverName() != null) {
            cfg.setEntityResolver((EntityResolver) ReflectHelper.classForName(prefs.getEntityResolverName()).newInstance());
          }
          File cfgXml = prefs.getConfigXMLFile();
          if (cfgXml != null) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setEntityResolver(cfg.getEntityResolver());
            Document document = builder.parse(cfgXml);
            NodeList mappings = document.getElementsByTagName("mapping");
            while (!includeMappings && mappings.getLength() > 0) {
              mappings.item(0).getParentNode().removeChild(mappings.item(0));
            }
            cfg.configure(document);
          }
        } catch (RuntimeException e) {
          throw e;
        } catch (Exception e) {
          throw new HibernateConsoleRuntimeException("Could not read the configuration of " + getName(), e);
        }
        registerFakeDriver(cfg.getProperty(Environment.DRIVER));
        return cfg;
      }
    });
  }

  public void buildSessionFactory() {
    if (configuration == null) {
      throw new HibernateConsoleRuntimeException("The configuration of " + getName() + " is not built");
    }
    sessionFactory = (SessionFactory) execute(new Command() {
      public Object execute() {
        return configuration.buildSessionFactory();
      }
    });
    fireFactoryBuilt();
  }

  protected void fireFactoryBuilt() {
    KnownConfigurations.getInstance().fireFactoryBuilt(this);
  }

  protected ClassLoader getParentClassLoader() {
    return ConsoleConfiguration.class.getClassLoader();
  }

  /**
   * Loads the driver class with the context class loader and registers a FakeDelegatingDriver for
   * it, once per class name, until reset().
   */
  public void registerFakeDriver(String driverClassName) {
    if (driverClassName == null || fakeDrivers.containsKey(driverClassName)) {
      return;
    }
    try {
      Driver driver = (Driver) Class.forName(driverClassName, true,
          Thread.currentThread().getContextClassLoader()).newInstance();
      FakeDelegatingDriver fake = new FakeDelegatingDriver(driver);
      DriverManager.registerDriver(fake);
      fakeDrivers.put(driverClassName, fake);
    } catch (Exception e) {
      throw new HibernateConsoleRuntimeException("Could not load the JDBC driver " + driverClassName, e);
    }
  }

  /** Runs the command in the execution context of the last build. */
  public Object execute(Command command) {
    return executionContext.execute(command);
  }

  public QueryPage executeHQLQuery(final String hql, final Map parameters) {
    return runQuery(hql, new QueryRunner() {
      public List list(Session session) {
        Query query = session.createQuery(hql);
        for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
          Map.Entry entry = (Map.Entry) it.next();
          query.setParameter((String) entry.getKey(), entry.getValue());
        }
        return query.list();
      }
    });
  }

  /**
   * Evaluates a BeanShell script with "session" bound, the parameters as variables, and
   * org.hibernate.criterion and the mapped classes imported. A resulting Criteria is listed.
   */
  public QueryPage executeBSHQuery(final String script, final Map parameters) {
    return runQuery(script, new QueryRunner() {
      public List list(Session session) throws Exception {
        Interpreter interpreter = new Interpreter();
        interpreter.setClassLoader(Thread.currentThread().getContextClassLoader());
        interpreter.set("session", session);
        for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
          Map.Entry entry = (Map.Entry) it.next();
          interpreter.set((String) entry.getKey(), entry.getValue());
        }
        interpreter.eval("import org.hibernate.criterion.*;");
        for (Iterator it = configuration.getClassMappings(); it.hasNext();) {
          interpreter.eval("import " + ((PersistentClass) it.next()).getClassName().replace('$', '.') + ";");
        }
        Object result = interpreter.eval(script);
        if (result instanceof Criteria) {
          return ((Criteria) result).list();
        }
        return result instanceof List ? (List) result : Collections.singletonList(result);
      }
    });
  }

  private interface QueryRunner {
    List list(Session session) throws Exception;
  }

  private QueryPage runQuery(String queryString, final QueryRunner runner) {
    final QueryPage page = new QueryPage(getName(), queryString);
    execute(new Command() {
      public Object execute() {
        Session session = sessionFactory.openSession();
        try {
          page.setResults(runner.list(session), session);
        } catch (Exception e) {
          page.setException(e);
        } finally {
          session.close();
        }
        return null;
      }
    });
    KnownConfigurations.getInstance().fireQueryPageCreated(page);
    return page;
  }
}
