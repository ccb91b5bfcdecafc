/*
 * Copies files from the local file system into a project folder, optionally adds the copied jars
 * to the Java classpath, and detects files that would be overwritten. installLibrary copies one
 * file and returns null, a warning IStatus or the new workspace path. Callers collect those paths
 * and pass them to installClassPathEntry. findPathCollisions does the same destination lookup
 * ahead of time so existing files can be reported first.
 */
package com.privavik.eclipse.hibernate.builder;

import com.privavik.eclipse.core.util.FileCreateUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.j2eedt.core.builder.WebClasspathBuilder;

import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Library installation support class
 * 
 */
public abstract class HibernateInstallerSupport {

	protected static Object installLibrary(IProject project, IPath source, IPath lib,
			boolean overwriteExisting, IProgressMonitor monitor) {

		// verify existing files

		IFile existingFile = project.getFile(lib.append(source.lastSegment()));
		// With overwrite off, an existing destination returns null, so the file is neither copied
		// nor added to the classpath.
		if (!overwriteExisting && existingFile.exists())
			return null; // skip copying since it exists

		// start copying
		FileInputStream in = null;
		try {
			IPath targetPath = project.getFullPath().append(lib);
			in = new FileInputStream(source.toOSString());
			// targetPath is the full workspace path of the lib folder, whereas existingFile
			// resolves lib relative to the project; both name the same destination.
			IFile result = new FileCreateUtil(targetPath.toString(),
			existingFile.getName(), in, Util.getActiveWorkbench())
			        .createNewFile();
			if (result != null)
				return existingFile.getFullPath();
			else
				return new Status(IStatus.WARNING, "com.privavik.eclipse.hibernate", 0, //$NON-NLS-1$
						MessageFormat.format(Messages.HibernateInstallerSupport_error_creating_file,
						        new Object[] {existingFile.getName() }), null);
		} catch (Exception ex) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.j2eedt.core", 0, //$NON-NLS-1$
					MessageFormat.format(Messages.HibernateInstallerSupport_error_creating_file,
					        new Object[] { existingFile.getName() }), ex);
		}
		finally {
			// The stream is closed on every path, and errors from close are ignored.
			if (in!=null)
				try {
	                in.close();
                } catch (Exception e) {
                }
		}
	}

	protected static void installClassPathEntry(IProject project, ArrayList jars,
			boolean addToClasspath, IProgressMonitor monitor) {
		// Does nothing unless classpath changes are requested and at least one jar was copied.
		if (addToClasspath && !jars.isEmpty()) {
			SubProgressMonitor smonitor = new SubProgressMonitor(monitor, jars.size());
			smonitor.beginTask("", 10); //$NON-NLS-1$
			IPath[] pathsToJars = (IPath[]) jars.toArray(new IPath[jars.size()]);

			try {
				WebClasspathBuilder.addJar2ProjectClasspath(Util
						.getJavaProject(project),pathsToJars,smonitor);
				smonitor.worked(1);

			} catch (CoreException e) {
				// Classpath failures are logged rather than returned, so the caller's status stays
				// OK.
				HibernateCore.error("Unable to add Hibernate Jars to project classpath.", e); //$NON-NLS-1$
			} finally {
				smonitor.done();
			}
		}
	}

	protected static IFile[] findPathCollisions(IProject project, IPath lib, IPath[] source) {
		ArrayList fileList = new ArrayList();
		for (int i = 0; i < source.length; i++) {
			IPath pathToSource = source[i];

			// Sources missing from the local disk are not reported even when the destination
			// exists.
			if (pathToSource.toFile().exists()) {
				IFile existingFile = project.getFile(lib.append(pathToSource.lastSegment()));

				if (existingFile.exists())
					fileList.add(existingFile);
			}
		}
		return (IFile[]) fileList.toArray(new IFile[fileList.size()]);
	}

}
