package com.privavik.eclipse.hibernate.core;

import java.text.MessageFormat;

/**
 * A convenience class for accessing the plugin's resource strings. 
 */
public class HibernateMessages {

	/**
	 * Returns a particular string from the plugin's resources. 
	 * @param key
	 * @return <code>String</code> of resource.
	 */
	public static String getString(String key) {
		// Delegates to the plugin singleton, so the plugin must be active.
		return HibernateCore.getDefault().getResourceString(key);
	}
	
	/**
	 * Returns a string formatted from a single object.
	 * 
	 * @param key
	 * @param arg
	 */
	public static String getFormattedString(String key, Object arg) {
		// The resource text is a MessageFormat pattern: {0} is replaced by arg, and single quotes
		// act as escapes.
		return MessageFormat.format(getString(key), arg);
	}
	
	/**
	 * Returns a string formatted from multiple objects.
	 * 
	 * @param key
	 * @param arguments
	 */
	public static String getFormattedString(String key, Object[] arguments) {
		return MessageFormat.format(getString(key), arguments);
	}
	
	/**
	 * Private constructor required to enforce static implementation.
	 */
	private HibernateMessages() {
	}
}
