/*
 * Static helpers that read Hibernate settings from HibernateCore's preference store.
 * shouldAddHibernateLibs2Classpath returns true whatever the preferences hold.
 */
package com.privavik.eclipse.hibernate.preferences;

import com.privavik.eclipse.hibernate.core.HibernateCore;

public class PreferenceUtil {

	private PreferenceUtil() {
	}

	public static boolean shouldCopyHibernateLibPath() {
		return HibernateCore
				.getDefault()
				.getPreferenceStore()
				.getBoolean(
						"me.copyHibernateLibs"); //$NON-NLS-1$
	}

	public static boolean shouldAddHibernateLibs2Classpath() {
		return true;
	}
	
	public static String getLibraryPathsString()
	{
		return HibernateCore
		.getDefault()
		.getPreferenceStore()
		.getString(
				"me.libpath"); //$NON-NLS-1$
	}
}
