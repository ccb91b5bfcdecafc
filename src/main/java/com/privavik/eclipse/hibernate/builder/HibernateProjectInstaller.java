/*
 * Adds and removes the Hibernate builder and Hibernate Tools project natures, and installs
 * Hibernate jar libraries into a project. Nature installs go through basicInstallNature, which
 * wraps J2EEProjectUtil.addNatures and turns a CoreException into an error status. installNature
 * always adds the builder nature first, and adds the Tools nature only if the caller asks and the
 * first step did not fail. Library installs read a list of jar paths from a preference chosen by
 * Hibernate version and install each jar with inherited helpers. They then set up classpath
 * entries for the installed paths and return OK or a MultiStatus of the collected errors.
 */
package com.privavik.eclipse.hibernate.builder;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.hibernate.eclipse.nature.HibernateNature;

public class HibernateProjectInstaller extends HibernateInstallerSupport {

	public static final String HIBERNATE_TOOLS_NATURE_ID = HibernateNature.ID;

	/**
	 * Read once from plugin preferences when the class is initialised; being a non-final static,
	 * it can be reassigned by callers.
	 */
	public static boolean DEFAULT_INSTALL_HIBTOOLS_NATURE = HibernateCore
			.getDefault()
			.getPluginPreferences()
			.getBoolean("com.privavik.eclipse.hibernate.installHTNature"); //$NON-NLS-1$

	public static IStatus installNature(IProject project,
			IProgressMonitor monitor) {
		return installNature(project, DEFAULT_INSTALL_HIBTOOLS_NATURE, monitor);
	}

	public static IStatus installNature(IProject project,
			boolean installHibTools, IProgressMonitor monitor) {
		// First install the Hibernate builder nature, regardless
		IStatus status = basicInstallNature(project,
				"com.privavik.eclipse.hibernate.hibernatenature", monitor); //$NON-NLS-1$

		// Now, install the Hibernate Tools nature
		if (installHibTools && status != null
				&& status.getSeverity() != IStatus.ERROR) {
			// Replaces the builder status, so on this path the Tools step's status is returned; a
			// builder status of warning severity still lets this step run.
			status = installHibernateToolsNature(project, monitor);
		}
		return status;
	}

	/**
	 * Returns OK without changes when the nature is already present.
	 */
	public static IStatus installHibernateToolsNature(IProject project,
			IProgressMonitor monitor) {
		IStatus status = null;
		boolean hasHibToolsNature = false;

		try {
			// If the nature check throws, the project is treated as lacking the nature and an
			// install is attempted.
			hasHibToolsNature = project.hasNature(HIBERNATE_TOOLS_NATURE_ID);
		} catch (CoreException ignored) {
		}

		if (!hasHibToolsNature) {
			status = basicInstallNature(project, HIBERNATE_TOOLS_NATURE_ID,
					monitor);
		} else {
			status = Util.getOKStatus();
		}
		return status;
	}

	/**
	 * Returns OK unless addNatures throws a CoreException, which becomes an error status naming
	 * the nature id and project and carrying the exception.
	 */
	static IStatus basicInstallNature(IProject project, String natureId,
			IProgressMonitor monitor) {
		IStatus status = Util.getOKStatus();

		try {
			J2EEProjectUtil.addNatures(new String[] { natureId }, project,
					monitor);
		} catch (CoreException e) {
			status = new Status(IStatus.ERROR, "com.privavik.eclipse.j2eedt.core", 0, //$NON-NLS-1$
					MessageFormat
							.format(
									Messages.HibernateProjectInstaller_error_adding_nature_to_project,
									natureId, project.getName()), e);
		}

		return status;
	}

	/**
	 * Removes both natures with no progress monitor and reports no result.
	 */
	public static void uninstallNature(IProject project) {
		J2EEProjectUtil.removeNature("com.privavik.eclipse.hibernate.hibernatenature", project, //$NON-NLS-1$
				null);
		J2EEProjectUtil.removeNature(HIBERNATE_TOOLS_NATURE_ID, project, null);
	}

	/**
	 * Progress totals one unit per jar plus 10 for the classpath step; with 4 jars that is 14
	 * units. monitor.done runs in the finally block even if an exception escapes.
	 */
	public static IStatus installLibs(IProject project, String version,
			IPath libBasePath, boolean overwriteExisting,
			boolean addToClassPath, IProgressMonitor monitor) {

		IStatus status = null;

		ArrayList errors = new ArrayList();
		ArrayList paths = new ArrayList();

		IProject targetProject = project;

		IPath[] hibernateLibs = getHibernateJarLibraryPaths(version);
		int totalToInstall = hibernateLibs.length + 10;

		monitor.beginTask(
				Messages.HibernateProjectInstaller_taskname_installing,
				totalToInstall);

		try {
			for (int i = 0; i < hibernateLibs.length; i++) {
				IPath currentLibPath = hibernateLibs[i];
				monitor
						.subTask(Util
								.format(
										Messages.HibernateProjectInstaller_taskname_installing,
										currentLibPath.lastSegment()));

				// The result is an IPath for an installed jar and is added to the paths list. Any
				// other non-null result is added to the error list as a status, and null adds
				// nothing.
				Object result = installLibrary(targetProject, currentLibPath,
						libBasePath, overwriteExisting, monitor);
				monitor.worked(1);

				if (result != null) {
					if (result instanceof IPath)
						paths.add((IPath) result);
					else
						errors.add(result);
				}
			}

			// Gets only the successfully installed paths, together with the caller's
			// addToClassPath flag.
			installClassPathEntry(targetProject, paths, addToClassPath, monitor);
			monitor.worked(10);
		} finally {
			monitor.done();
		}

		if (errors.isEmpty())
			status = Util.getOKStatus();
		else
			status = new MultiStatus(
					"com.privavik.eclipse.hibernate", //$NON-NLS-1$
					0,
					(IStatus[]) errors.toArray(new IStatus[errors.size()]),
					Messages.HibernateProjectInstaller_error_unable_populate_libraries,
					null);

		return status;
	}

	/**
	 * Checks the same version-specific jar list that installLibs would install against the project
	 * and base path, using the inherited collision helper.
	 */
	public static IFile[] findLibCollisions(IProject project, String version,
			IPath libBasePath) {

		IPath[] hibernateLibs = getHibernateJarLibraryPaths(version);
		return findPathCollisions(project, libBasePath, hibernateLibs);
	}

	/**
	 * Version "2.1" reads "me.libpath", "3.0" reads "me.libpath3", and any other value, including
	 * null, reads "me.libpath31". The expanded preference strings become Path objects in order,
	 * and an empty or null expansion gives an empty array rather than null.
	 */
	public static IPath[] getHibernateJarLibraryPaths(String version) {
		IPath[] libPath = null;

		String preferenceId;
		if ("2.1".equals(version)) { //$NON-NLS-1$
			preferenceId = "me.libpath"; //$NON-NLS-1$
		} else if ("3.0".equals(version)) { //$NON-NLS-1$
			preferenceId = "me.libpath3"; //$NON-NLS-1$
		} else {
			preferenceId = "me.libpath31"; //$NON-NLS-1$
		}

		String hibLibs = HibernateCore.getDefault().getPreferenceStore()
				.getString(preferenceId);
		String[] hibernateJarPaths = HibernateCore.getDefault()
				.getExpandedSystemDataStrings(hibLibs);

		if (!Util.isNullOrEmpty(hibernateJarPaths)) {
			libPath = new Path[hibernateJarPaths.length];

			for (int i = 0; i < hibernateJarPaths.length; i++) {
				IPath path = new Path(hibernateJarPaths[i]);
				libPath[i] = path;
			}
		} else
			libPath = new Path[0];

		return libPath;
	}

}
