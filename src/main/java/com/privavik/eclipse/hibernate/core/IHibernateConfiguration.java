/*
 * Contract for editing a Hibernate configuration: connection settings as bean-style properties,
 * plus mapping and property entries that are created, updated and removed through opaque objects
 * returned by the implementation.
 */
package com.privavik.eclipse.hibernate.core;

import java.util.List;
import java.util.Map;

public interface IHibernateConfiguration {

	public final String DUMMY_MAPPING_PATH = "Add valid path"; //$NON-NLS-1$
	
	public boolean isUseDriver();
	public void setUseDriver(boolean useDriver);
	
	public String getName();
	public void setName(String name);
	
	public String getUrl();
	public void setUrl(String url);
	
	public String getClassName();
	public void setClassName(String driver);
	
	public String getUsername();
	public void setUsername(String username);
	
	public String getPassword();
	public void setPassword(String password);
	
	public String getDialect();
	public void setDialect(String dialect);
	
	List getMappings();
	String getMappingFileName(Object mapping);
	Object createMapping(String fileName);
	void updateMapping(Object mapping, String fileName);
	void removeMapping(Object mapping);
	
	Map getProperties();
	String getPropertyKey(Object property);
	String getPropertyValue(Object property);
	Object createProperty(String propertyKey, String value);
	void updateProperty(Object property, String value);
	void removeProperty(Object property);
};
