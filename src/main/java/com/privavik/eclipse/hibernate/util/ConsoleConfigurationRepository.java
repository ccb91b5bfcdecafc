/*
 * Keeps Hibernate console configurations in a name-sorted map and, when a name isn't there, builds
 * one from the workspace project with that name. find checks the map first, then asks HTUtils for
 * a configuration built from that project and registers any result with KnownConfigurations.
 * getConfigurations ignores the map and calls find for every Hibernate project in the workspace,
 * so listing also fills in missing entries.
 */
package com.privavik.eclipse.hibernate.util;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.wizards.MEConsoleConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.IConsoleConfigurationRepository;
import org.hibernate.console.KnownConfigurations;
import org.hibernate.console.preferences.ConsoleConfigurationPreferences;
import org.hibernate.eclipse.console.HibernateConsolePlugin;

@SuppressWarnings( { "unchecked", "rawtypes"})
public class ConsoleConfigurationRepository implements IConsoleConfigurationRepository {	
	
	// Fixed to false, so getConfigurations always scans the workspace and EMPTY_CONSOLE_CONFIGS is
	// never returned.
	private static final boolean DYNAMIC_CONFIGS = false;
	
	private static final ConsoleConfiguration[] EMPTY_CONSOLE_CONFIGS = new ConsoleConfiguration[0];
	
	// Keyed by configuration name; TreeMap keeps the keys sorted, and a second put under the same
	// name replaces the first.
	private Map configMap = new TreeMap();


	// Returns the configuration stored under the same name before the put, or null if there was
	// none, and replaces it.
	public ConsoleConfiguration addConfiguration(ConsoleConfiguration configuration) {
		ConsoleConfiguration existing = basicFind(configuration.getName());		
		getConfigMap().put(configuration.getName(), configuration);		
		return existing;
	}


	public ConsoleConfiguration find(String name) {		
		ConsoleConfiguration configuration = basicFind(name);				
		if(configuration == null) {
			configuration = createFromHibernateProject(name);
			if(configuration != null) {
				KnownConfigurations.getInstance().addConfiguration(configuration, true);
			}
		}
		return configuration;
	}


	protected ConsoleConfiguration basicFind(String name) {
		return (ConsoleConfiguration) getConfigMap().get(name);
	}

	protected ConsoleConfiguration createFromHibernateProject(String name) {
		IProject project = Util.getProject(name);		
		return (project != null) ? HTUtils.getConsoleConfiguration(project) : null; 
	}

	public ConsoleConfiguration[] getConfigurations() {
		return DYNAMIC_CONFIGS ? EMPTY_CONSOLE_CONFIGS : getHibernateConfigsFromWorkspace();
	}


	// Removes by name, so the returned object is whatever was stored under that name, which need
	// not be the argument.
	public ConsoleConfiguration removeConfiguration(ConsoleConfiguration configuration) {
		ConsoleConfiguration existing = basicFind(configuration.getName());
		getConfigMap().remove(configuration.getName());
		return existing;
	}


	private Map getConfigMap() {
		return configMap;
	}


	public ConsoleConfiguration createNewConfiguration(ConsoleConfigurationPreferences preferences) {
		return new MEConsoleConfiguration(preferences);
	}

	
	private ConsoleConfiguration[] getHibernateConfigsFromWorkspace() {
		List list = new ArrayList();
		List projects = HibernateUtils.getHibernateIProjects();
		for (IProject project : (List<IProject>)projects) {
			String name = project.getName();
			try {
				ConsoleConfiguration configuration = find(name);
				if(configuration != null)
					list.add(configuration);
			} catch (Exception e) {
				// A failing project is logged and skipped so that the remaining projects still
				// appear in the result.
				HibernateConsolePlugin.getDefault().log("Invalid project " + name);
			}
		}
		return (ConsoleConfiguration[]) list.toArray(new ConsoleConfiguration[list.size()]);
	}

}
