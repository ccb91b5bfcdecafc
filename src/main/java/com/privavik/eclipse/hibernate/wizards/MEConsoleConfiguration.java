/*
 * Builds the Hibernate console configuration from the project's Spring context when its config
 * file is a Spring beans file. When a SQL Explorer driver is set, or the file is a plain Hibernate
 * config, it falls back to the inherited behaviour. buildWith loads every beans config of the
 * project under a class loader over the custom classpath. It copies the properties of the
 * LocalSessionFactoryBean's Configuration, then creates the session factory and stores it, or the
 * failure, in fields. buildSessionFactory must follow buildWith, because it hands over that stored
 * factory instead of building one; reset clears the factory and reloads the preferences.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.tool.MEContextFinder;
import com.privavik.eclipse.hibernate.tool.MEFileSystemXmlApplicationContext;
import com.privavik.eclipse.hibernate.util.HTUtils;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import net.sourceforge.squirrel_sql.fw.sql.ISQLDriver;

import org.apache.commons.dbcp.BasicDataSource;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.hibernate.cfg.Configuration;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.FakeDelegatingDriver;
import org.hibernate.console.HibernateConsoleRuntimeException;
import org.hibernate.console.execution.DefaultExecutionContext;
import org.hibernate.console.execution.ExecutionContext.Command;
import org.hibernate.console.preferences.ConsoleConfigurationPreferences;
import org.hibernate.eclipse.console.EclipseConsoleConfigurationPreferences;
import org.hibernate.engine.SessionFactoryImplementor;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansConfig;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;
import org.springframework.orm.hibernate3.LocalDataSourceConnectionProvider;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

public class MEConsoleConfiguration extends ConsoleConfiguration {

	/**
	 * Fake drivers registered with DriverManager, keyed by driver class name, so each class is
	 * registered at most once per instance.
	 */
	private Map fakeDrivers = new HashMap();

	/**
	 * When set, this is an RE configuration: buildWith, buildSessionFactory and
	 * getParentClassLoader defer to the superclass, and fake drivers delegate to this driver.
	 */
	private ISQLDriver sqlDriver;
	
	/**
	 * Session factory created by the Spring path of buildWith; null before that and after reset.
	 */
	private SessionFactoryImplementor sFactory;
	/**
	 * Failure from the last attempt to create or inspect the Spring session factory, used as the
	 * cause when buildSessionFactory finds no factory.
	 */
	private Exception sFactoryException;
	
	/**
	 * Set by each buildWith that gets past the config file check; tells buildSessionFactory
	 * whether to use the stored factory.
	 */
	private boolean springConfig;
	
	public MEConsoleConfiguration(ConsoleConfigurationPreferences prefs) {
		super(prefs);
	}

	public void setSQLDriver(ISQLDriver sqlDriver) {
		this.sqlDriver = sqlDriver;
	}

	/**
	 * Without a SQL Explorer driver the inherited registration runs. Otherwise a
	 * FakeDelegatingDriver wrapping the SQL Explorer JDBC driver is registered. A failed
	 * registration is only logged and the class is not recorded, so a later call with the same
	 * class tries again.
	 */
	public void registerFakeDriver(String driverClass) {
		if (sqlDriver == null) {
			super.registerFakeDriver(driverClass);
			return;
		}

		/* produce a fake driver that uses a SQL Explorer datasource */
		if (fakeDrivers.containsKey(driverClass))
			return;

		/*
		 * The driver class itself is not loaded; the fake driver delegates
		 * to the SQL Explorer JDBC driver.
		 */
		Driver delegate = SQLExplorerPlugin.getDefault()
				.getSQLDriverManager().getJDBCDriver(sqlDriver.getIdentifier());
		try {
			FakeDelegatingDriver fakeDriver = new FakeDelegatingDriver(delegate);
			DriverManager.registerDriver(fakeDriver);
			fakeDrivers.put(driverClass, fakeDriver);
		} catch (SQLException e) {
			/* log registration failure */
			HibernateCore.getDefault().log("Error registering driver", e);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.hibernate.console.ConsoleConfiguration#reset()
	 */
	public void reset() {
		super.reset();
		
		// Drops the Spring-built factory so buildSessionFactory cannot hand out one from before
		// the reset.
		sFactory = null;
		
		/* refresh prefs */
		HibernateProject hibernateProject = HibernateCore
			.getHibernateProject(getName());
		// Preferences are replaced only when a Hibernate project with this configuration's name
		// exists; otherwise the old ones stay.
		if (hibernateProject != null) {
			prefs = HTUtils.getConsoleConfigurationPreferences(hibernateProject);
		}
	}
	
	/**
	 * The returned object is the factory bean's own Configuration, not cfg; cfg only receives its
	 * properties.
	 */
	public Configuration buildWith(final Configuration cfg, boolean checkAndWarn) {		
		if (isREConfiguration())			
			return super.buildWith(cfg, checkAndWarn);
		
		final EclipseConsoleConfigurationPreferences ccPrefs = 
			(EclipseConsoleConfigurationPreferences)getPreferences();		
		
		IPath cfgFile =  ccPrefs.getCfgFile(); 
		// findMember gives null for a path that is not in the workspace, which leads to the
		// exception below.
		IFile file = (IFile)Util.getWorkspaceRoot().findMember(cfgFile);
		
		if (file == null || !file.exists()) 
			throw new HibernateConsoleRuntimeException(MessageFormat.format(Messages.MEConsoleConfiguration_error_could_not_locate_config_file, cfgFile));
		
		// A non-Spring config file takes the plain Hibernate path, and springConfig is cleared so
		// that buildSessionFactory builds normally.
		if (!HibernateUtils.isSpringConfigFile(file)) {
			springConfig = false;
			return super.buildWith(cfg, checkAndWarn);
		} else {
			springConfig = true;			
		}

		final IProject project = file.getProject();
		// The session factory bean id comes from the Hibernate project settings of the config
		// file's project.
		final String sFactoryId = HibernateCore.getHibernateProject(project).getSessionFactoryId();
		
		BeansProject beansProject = (BeansProject)BeansCorePlugin.getModel().getProject(project);
		ArrayList configFiles = new ArrayList();
		for (Iterator iter = beansProject.getConfigs().iterator(); iter.hasNext(); ) {
			BeansConfig beansConfig = (BeansConfig)iter.next();
			
			configFiles.add("file:"+beansConfig.getConfigFile().getLocation().toString()); //$NON-NLS-1$
		}
		
		final String[] configLocations = (String[])configFiles.toArray(new String[configFiles.size()]);

		final URLClassLoader cl = new URLClassLoader(prefs
				.getCustomClassPathURLS(), getParentClassLoader());

		// The Spring context is created inside this execution context, so the command runs with
		// cl, which covers the custom classpath.
		executionContext = new DefaultExecutionContext(cl);
		
		return (Configuration)executionContext.execute(new Command() {
			public Object execute() {
				final FileSystemXmlApplicationContext context = 
					new MEFileSystemXmlApplicationContext(project, configLocations);
				Configuration config;
				try
				{
					// The & prefix makes Spring return the factory bean itself rather than the
					// SessionFactory it produces, and only the factory bean has getConfiguration.
					config = ((LocalSessionFactoryBean)context.getBean("&"+sFactoryId)).getConfiguration(); //$NON-NLS-1$
					cfg.setProperties(config.getProperties());				
				}
				catch (BeanCreationException e)
				{
					throw new HibernateConsoleRuntimeException(Messages.MEConsoleConfiguration_error_could_not_create_lsfb, e);
				}
				catch (NoSuchBeanDefinitionException bx)
				{
					throw new HibernateConsoleRuntimeException(MessageFormat.format(Messages.MEConsoleConfiguration_error_could_not_locate_lsfb, sFactoryId), bx);
				}
				catch (Exception e)
				{
					throw new HibernateConsoleRuntimeException(e);
				}
				
				/* force the creation of the session factory */
				try
				{		
					// Cleared first so that a failure from an earlier build does not outlive a
					// successful one.
					sFactoryException = null;
					
					// Without the prefix the same id yields the SessionFactory itself; a failure
					// here is recorded rather than thrown.
					sFactory = (SessionFactoryImplementor)context.getBean(sFactoryId);
				}
				catch (Exception e)
				{
					sFactoryException = e;
				}
				
				// Without the JDBC driver class property, the class is read from the
				// BasicDataSource behind the factory and then cleared on it. A failure here,
				// including a factory that was never created, replaces sFactoryException.
				String driverClass = config.getProperty("hibernate.connection.driver_class"); //$NON-NLS-1$
				if (driverClass == null)
				{
					try
					{
						LocalDataSourceConnectionProvider cp = 
							((LocalDataSourceConnectionProvider)sFactory.getSettings().getConnectionProvider());
						DataSource ds = cp.getDataSource();
						BasicDataSource basicDs = (BasicDataSource)ds;
						driverClass = basicDs.getDriverClassName();
						basicDs.setDriverClassName(null);
					}
					catch (ClassCastException cce)
					{
						// Reached when the connection provider or data source is of another type.
						sFactoryException = 
							new HibernateConsoleRuntimeException(Messages.MEConsoleConfiguration_error_only_basic_ds_supported, cce);
					}
					catch (Exception e)
					{
						sFactoryException = 
							new HibernateConsoleRuntimeException(e);
					}
				}
				
				// This path runs only without a SQL Explorer driver, so the inherited registration
				// handles the class; driverClass can still be null if the lookup failed.
				registerFakeDriver(driverClass);
				
				return config;
			}});
		
	}

	/**
	 * For a Spring config, buildWith must have run first; a null factory throws with the stored
	 * failure as cause. Otherwise the inherited build runs.
	 */
	public void buildSessionFactory() {
		/* reuse the session factory already created in buildWith() */
		if (!springConfig || isREConfiguration())
			super.buildSessionFactory();
		else {
			if (sFactory == null)
				throw new HibernateConsoleRuntimeException(Messages.MEConsoleConfiguration_error_could_not_build_sf, sFactoryException);
			
			// The inherited sessionFactory field takes the Spring-built factory, so it counts as
			// the built one.
			sessionFactory  = sFactory;
			
			/* indicate the build is completed */
	        fireFactoryBuilt();
		}
	}
	
	/**
	 * For non-RE configurations the parent is an MEContextFinder over the parent of the thread's
	 * context loader and the Java project named like this configuration.
	 */
	protected ClassLoader getParentClassLoader() {
		if (isREConfiguration())
			return super.getParentClassLoader();
		else {	
			IProject project = Util.getProject(getName());
			ClassLoader cl = new MEContextFinder(
			        Thread.currentThread().getContextClassLoader().getParent(),
			        Util.getJavaProject(project));
			return cl;
		}
	}

	private boolean isREConfiguration() {
		return sqlDriver != null;		
	}

}
