/*
 * Holds the Hibernate configuration settings of one project: config file location, connection
 * details, dialect, jar files, extra properties and mapping files. Each plain getter first asks
 * the parent HibernateProject to load its properties if needed, while the basic* getters read the
 * fields directly. Most setters and add methods tell the parent that it is dirty.
 * setMetaProperties flattens the fields into "config.*" keys of a Properties object, and
 * getPropertiesForTemplate builds a read-only map of Hibernate property names for generating a
 * configuration.
 */
package com.privavik.eclipse.hibernate.core;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Represents the hibernate configuration of a project.
 * 
 */
public class HibernateConfiguration {

	 /**
	  * Empty typed array passed to toArray, so the lists come back as String[].
	  */
	 private static final String[] STRING_ARRAY = new String[0];
	private String _filepath;
	private String _filename;
	private boolean _useDriver;
	
	
	/**
	 * Owner that holds the loaded and dirty state; every load and dirty call is delegated to it.
	 */
	private HibernateProject _parent;

	public HibernateConfiguration(HibernateProject parent) {
		_parent = parent;
	}
	
	/**
	 * Joins the directory and the file name with exactly one "/" between them. Example: a path of
	 * " src " and an empty name gives "src/hibernate.cfg.xml"; a blank path gives
	 * "/hibernate.cfg.xml".
	 */
	public String getFile() {
		loadPropertiesIfNeeded();
		String path = Util.trimString(_filepath);
		if (Util.isNullOrEmpty(path)) {
			path = "/"; //$NON-NLS-1$
		} else if (!path.endsWith("/")) { //$NON-NLS-1$
			path += "/"; //$NON-NLS-1$
		}
		
		String name = Util.trimString(_filename);
		if (Util.isNullOrEmpty(name)) {
			name = HibernateConstants.HIBERNATE_CFG_XML_DEFAULT_FILENAME;
		}
		
		return path + name;
	}
	
	public String getConfigFilepath() {
		loadPropertiesIfNeeded();
		return basicGetConfigFilepath();
	}

	/**
	 * The basic* getters skip loadPropertiesIfNeeded, so they can be read while the parent is
	 * loading or saving without starting another load.
	 */
	public String basicGetConfigFilepath() {
		return _filepath;
	}

	public void setConfigFilepath(String path) {
		_filepath = path;
		markDirty();
	}

	public String getConfigFilename() {
		loadPropertiesIfNeeded();
		return basicGetConfigFilename();
	}

	public String basicGetConfigFilename() {
		return _filename;
	}

	public void setConfigFilename(String file) {
		_filename = file;
		markDirty();
	}

	public boolean isUseDriver() {
		loadPropertiesIfNeeded();
		return basicIsUseDriver();
	}

	public boolean basicIsUseDriver() {
		return _useDriver;
	}

	public void setUseDriver(boolean useDriver) {
		_useDriver = useDriver;
		markDirty();
	}

	// ------------ data source name ------------
	private String _name;

	public String getName() {
		loadPropertiesIfNeeded();
		return basicGetName();
	}

	public String basicGetName() {
		return _name;
	}

	// ------------ MyEclipse connection profile ----------
	private String profile;	
	
	public void setMEProfile(String profile) {
		this.profile = profile;
	}	
	
	public void setName(String name) {
		_name = name;
		markDirty();
	}		

	// ------------ connection URL ------------
	private String _url;

	public String getUrl() {
		loadPropertiesIfNeeded();
		return basicGetUrl();
	}

	public String basicGetUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
		markDirty();
	}

	// ------------ connection class ------------
	private String _className;

	public String getClassName() {
		loadPropertiesIfNeeded();
		return basicGetClassName();
	}

	public String basicGetClassName() {
		return _className;
	}

	public void setClassName(String className) {
		_className = className;
		markDirty();
	}

	// ------------ connection username ------------
	private String _username;

	public String getUsername() {
		loadPropertiesIfNeeded();
		return basicGetUsername();
	}

	public String basicGetUsername() {
		return _username;
	}

	public void setUsername(String username) {
		_username = username;
		markDirty();
	}

	// ------------ connection password ------------
	private String _password;

	public String getPassword() {
		loadPropertiesIfNeeded();
		return basicGetPassword();
	}

	public String basicGetPassword() {
		return _password;
	}

	public void setPassword(String password) {
		_password = password;
		markDirty();
	}

	// ------------ dialect ------------
	private String _dialect;

	public String getDialect() {
		loadPropertiesIfNeeded();
		return basicGetDialect();
	}

	public String basicGetDialect() {
		return _dialect;
	}

	public void setDialect(String dialect) {
		_dialect = dialect;
		markDirty();
	}

	private String _superClass;

	public String getBasePersistenceClass() {
		loadPropertiesIfNeeded();
		return basicGetBasePersistenceClass();
	}

	public String basicGetBasePersistenceClass() {
		return _superClass;
	}

	public void setBasePersistenceClass(String superClass) {
		_superClass = superClass;
		markDirty();
	}

	private String _keyGenerator;

	public String getKeyGenerator() {
		loadPropertiesIfNeeded();
		return basicGetKeyGenerator();
	}

	public String basicGetKeyGenerator() {
		return _keyGenerator;
	}

	public void setKeyGenerator(String keyGenerator) {
		_keyGenerator = keyGenerator;
	}

	// ------------ jar files ------------
	private List _jarFiles = new ArrayList();

	public String[] getJarFiles() {
		loadPropertiesIfNeeded();
		return basicGetJarFiles();
	}

	public String[] basicGetJarFiles() {
		return (String[]) _jarFiles
				.toArray(STRING_ARRAY);
	}

	/**
	 * Builds a new list and drops duplicates while keeping first-seen order:
	 * {"a.jar","b.jar","a.jar"} becomes {"a.jar","b.jar"}. A null array throws
	 * NullPointerException when its length is read.
	 */
	public void setJarFiles(String[] jarFileNames) {
		_jarFiles = new ArrayList();
		for (int i = 0; i < jarFileNames.length; i++) {
			if (!_jarFiles.contains(jarFileNames[i])) {
				_jarFiles.add(jarFileNames[i]);
			}
		}
		markDirty();
	}
	
	public void setJarFiles(int index, String value) {
		addJarFile(value);
	}
	
    /**
     * Parent is marked dirty only when the path was not already in the list.
     */
    public void addJarFile(String jarPath) {
        if (!_jarFiles.contains(jarPath)) {
            _jarFiles.add(jarPath);
            markDirty();
        }
    }

	/**
	 * An index outside the list throws ArrayIndexOutOfBoundsException.
	 */
	public String getJarFiles(int index) {
        loadPropertiesIfNeeded();
        return basicGetJarFiles()[index];
    }

	// ----------- copy jars to project ------------
	private boolean _copyJarFiles;

	public boolean isCopyJarFiles() {
		loadPropertiesIfNeeded();
		return basicIsCopyJarFiles();
	}

	public boolean basicIsCopyJarFiles() {
		return _copyJarFiles;
	}

	public void setCopyJarFiles(boolean copyJarFiles) {
		_copyJarFiles = copyJarFiles;
		markDirty();
	}

	// ------------ other properties ------------
	private class EscapingHashMap extends HashMap {
		public Object put(Object key, Object value) {
			return super.put(((String) key).replaceAll("\\|\\|\\|", "."), value); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private Map _properties = new EscapingHashMap();

	/**
	 * Returns the same map as getOtherProperties, but without asking the parent to load first.
	 */
	public Map getProperties() {
		return basicGetOtherProperties();
	}

	public Map getOtherProperties() {
		loadPropertiesIfNeeded();
		return basicGetOtherProperties();
	}

	/**
	 * Returns the live map, so changes made through it are not reported to the parent as dirty.
	 */
	public Map basicGetOtherProperties() {
		return _properties;
	}

	public void setProperties(Map map) {
		_properties = new EscapingHashMap();
		_properties.putAll(map);
		markDirty();
	}

	public void addOtherProperty(String key, String value) {
		_properties.put(key, value);
		markDirty();
	}

	/**
	 * Returns the property map to use when generating a configuration based
	 * on this model. 
	 * 
	 */
	public Map getPropertiesForTemplate() {
		Map retval = new HashMap();
		addProperty(retval, "myeclipse.connection.profile", this.profile); //$NON-NLS-1$
		if (isUseDriver()) {
			addProperty(retval, "connection.driver_class", getClassName()); //$NON-NLS-1$
			addProperty(retval, "connection.url", getUrl()); //$NON-NLS-1$
		} else {
			addProperty(retval, "connection.datasource", getName()); //$NON-NLS-1$
			addProperty(retval, "jndi.url", getUrl()); //$NON-NLS-1$
			addProperty(retval, "jndi.class", getClassName()); //$NON-NLS-1$
		}
		addProperty(retval, "connection.username", getUsername()); //$NON-NLS-1$
		addProperty(retval, "connection.password", getPassword()); //$NON-NLS-1$
		addProperty(retval, "dialect", HibernateUtils.getHibernateDialectClassName(getDialect(),_parent.getVersion())); //$NON-NLS-1$
		//copy all the other properties as well
		retval.putAll(_properties);
		// Callers get a read-only copy; changing the configuration later does not change it.
		return Collections.unmodifiableMap(retval);
	}
	
	/**
	 * Skips null and empty values, so the template sees the key as missing and not as blank.
	 */
	private void addProperty(Map map, String key, String value) {
		if (!Util.isNullOrEmpty(value))
			map.put(key, value);
	}
	
	// ------------ mapping files ------------
	private List _mappings = new ArrayList();

    /**
     * Returns the live list; adding to it directly bypasses the duplicate check and the dirty
     * flag.
     */
    public List getMappings() {
        loadPropertiesIfNeeded();
        return _mappings;
    }

    public String[] basicGetMappings() {
		return (String[]) _mappings.toArray(STRING_ARRAY);
	}

    public int getMappingsLength() {
        return getMappings().size();
    }

	// clears the mappings; the given values are not used
	public void setMappings(List values) {
		_mappings = new ArrayList();
		markDirty();
	}
	
	public void setMappings(int index, String value) {
		addMapping(value);
	}
	
	/**
	 * Duplicate values are ignored and leave the dirty state unchanged.
	 */
	public void addMapping(String value) {
		if (!_mappings.contains(value)) {
			_mappings.add(value);

			markDirty();
		}
	}

	/**
	 * An index outside the list throws ArrayIndexOutOfBoundsException.
	 */
	public String getMappings(int index) {
        loadPropertiesIfNeeded();
        return basicGetMappings()[index];
    }

	// -------------------
	// Other methods
	// -------------------
	
	public String getMappingFileName(Object input) {
		return null;
	}
	
	public void updateMapping(Object mapping, String newValue) {
	}
		
    public Object createMapping(String parent) {
		return null;
    }

	public void removeMapping(Object mapping) {
	}

	public String getPropertyLabel(Object modelParent) {
		return null;
	}

	public Object createProperty(String category, String parent) {
		return null;
	}
	
	public void updateProperty(Object oldProperty, String newProperty) {
	}
	
	public void removeProperty(Object property) {
	}

	public String getPropertyKey(Object property) {
		return null;
	}

	public String getPropertyValue(Object property) {
		return null;
	}
	
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * Reads through the basic* getters so that no load is started while writing. Lists become
	 * indexed keys: a second jar is stored as "config.jarFiles[1]". Dots in other property keys
	 * become "|||": "hibernate.show_sql" is stored under
	 * "config.properties(hibernate|||show_sql)", and EscapingHashMap.put turns it back on the way
	 * in.
	 */
	protected void setMetaProperties(Properties props) {
		props.setProperty("config.configFilepath", //$NON-NLS-1$
				Util.trimString(basicGetConfigFilepath()));
		props.setProperty("config.configFilename", //$NON-NLS-1$
				Util.trimString(basicGetConfigFilename()));
		props.setProperty("config.useDriver", String.valueOf(basicIsUseDriver())); //$NON-NLS-1$
		props.setProperty("config.name", Util.trimString(basicGetName())); //$NON-NLS-1$
		props.setProperty("config.url", Util.trimString(basicGetUrl())); //$NON-NLS-1$
		props.setProperty("config.className", Util.trimString(basicGetClassName())); //$NON-NLS-1$
		props.setProperty("config.username", Util.trimString(basicGetUsername())); //$NON-NLS-1$
		props.setProperty("config.password", Util.trimString(basicGetPassword())); //$NON-NLS-1$
		props.setProperty("config.dialect", Util.trimString(basicGetDialect())); //$NON-NLS-1$
		props.setProperty("config.basePersistenceClass", //$NON-NLS-1$
				Util.trimString(basicGetBasePersistenceClass()));
		props.setProperty("config.keyGenerator", //$NON-NLS-1$
				Util.trimString(basicGetKeyGenerator()));
		props.setProperty("config.copyJarFiles", String.valueOf(basicIsCopyJarFiles())); //$NON-NLS-1$

		for (int i = 0; i < _jarFiles.size(); i++) {
			props
					.setProperty("config.jarFiles[" + i + "]", Util.trimString((String) _jarFiles.get(i))); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Set keys = _properties.keySet();
		for (Iterator i = keys.iterator(); i.hasNext();) {
			String name = (String) i.next();
			String key = name.replaceAll("\\.", "|||"); //$NON-NLS-1$ //$NON-NLS-2$
			props.setProperty("config.properties(" + key + ")", Util //$NON-NLS-1$ //$NON-NLS-2$
					.trimString((String) _properties.get(name)));
		}

		for (int i = 0; i < _mappings.size(); i++) {
			props.setProperty("config.mappings[" + i + "]", Util //$NON-NLS-1$ //$NON-NLS-2$
					.trimString((String) _mappings.get(i)));
		}
	}

	/**
	 * Dirty state belongs to the parent project, so changing any one configuration marks the whole
	 * project dirty.
	 */
	protected void markDirty() {
		_parent.markDirty();
	}
	
    /**
     * Loading is done by the parent, which fills in these fields; calling it on each read keeps
     * getters lazy and cheap after the first load.
     */
    protected void loadPropertiesIfNeeded() {
        _parent.loadPropertiesIfNeeded();
    }
}
