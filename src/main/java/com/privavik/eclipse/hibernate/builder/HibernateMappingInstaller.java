/*
 * Generates the Hibernate mapping XML and the Java classes for one mapped object by rendering
 * Velocity templates into workspace files. Each step resolves its target file from a path on the
 * mapped object and records an error if the file already exists and overwriting is off. It then
 * runs a VelocityRunner with named context values. Every failure becomes an IStatus in an error
 * list, and the caller gets an OK status or a MultiStatus wrapping that list.
 * installMappedObjectClasses passes one shared list through the base-class, composite-key and
 * concrete-subclass helpers, and each helper renders only while that list is still empty, so one
 * failure stops every later template run.
 */
package com.privavik.eclipse.hibernate.builder;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateMappedObject;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.VelocityRunner;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.wst.xml.core.internal.XMLCorePlugin;

public class HibernateMappingInstaller extends HibernateInstallerSupport {

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private HibernateMappingInstaller() {
	}

	/**
	 * Progress uses 10 units: 5 are reported at once, and the other 5 go to a SubProgressMonitor
	 * handed to the template run.
	 */
	public static IStatus installMappingFile(HibernateProject p,
			HibernateMappedObject object, boolean overwrite,
			IProgressMonitor monitor) {

		IStatus status = null;
		ArrayList errors = new ArrayList();
		// Set only when the target exists and overwriting is allowed, and used only to choose
		// "updating"/"update" or "creating"/"create" wording in the error messages.
		boolean updating = false;

		monitor.beginTask("", 10);
		monitor.subTask(Messages.HibernateMappingInstaller_taskname_create_update_mapping_file);
		monitor.worked(5);

		IFile file = null;
		try {
			// Any exception while resolving the path, such as from a path string the workspace
			// rejects, is caught below and reported as an invalid-path error with the cause
			// attached.
			file = HibernateCore.getWorkspace().getRoot().getFile(
					new Path(object.getMappingFilePath()));

			// An existing file with overwrite off is an error with no exception attached, and
			// nothing is rendered.
			if (file.exists() && !overwrite) {
				errors
						.add(new Status(IStatus.ERROR, "com.privavik.eclipse.hibernate", //$NON-NLS-1$
								0, MessageFormat
										.format(Messages.HibernateMappingInstaller_error_file_already_exists,
												file.getName()), null));
			} else
				updating = file.exists();
		} catch (Exception e) {
			errors.add(new Status(IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, //$NON-NLS-1$
					MessageFormat
							.format(Messages.HibernateMappingInstaller_error_invalid_path,
									object.getMappingFilePath()), e));
		}

		// Reaching here with no errors means getFile succeeded, so file is non-null for the runner
		// and for the message in the catch.
		if (errors.isEmpty()) {
			try {
				// Besides the mapped object, the template gets the output encoding from the XML
				// core plugin's "outputCodeset" preference and the Hibernate DTD version string
				// for project p, which is p's only use here.
				VelocityRunner runner = new VelocityRunner("mappingxml", file, //$NON-NLS-1$
						true);
				runner.add("mappedObject", object); //$NON-NLS-1$
				runner
						.add(
								"xmlencoding", XMLCorePlugin.getDefault().getPluginPreferences().getString("outputCodeset")); //$NON-NLS-1$ //$NON-NLS-2$
				runner.add("hibernateVersion", HibernateCore //$NON-NLS-1$
						.getHibernateDTDVersionString(p));
				runner.run(new SubProgressMonitor(monitor, 5));
			} catch (Exception e) {
				Status s = new Status(
						IStatus.ERROR,
						"com.privavik.eclipse.hibernate", //$NON-NLS-1$
						0,
						MessageFormat
								.format(
										Messages.HibernateMappingInstaller_error_creating_updating_mapping_file,
										(updating) ? Messages.HibernateMappingInstaller_message_updating
												: Messages.HibernateMappingInstaller_message_creating,
										file.getName()), e);
				// Render failures are also written to the plugin log, unlike the path and
				// already-exists errors, which are only returned.
				errors.add(s);
				HibernateCore.getDefault().log(s);
			}
		}

		if (errors.isEmpty())
			status = Util.getOKStatus();
		else
			status = new MultiStatus(
					"com.privavik.eclipse.hibernate", //$NON-NLS-1$
					0,
					(IStatus[]) errors.toArray(new IStatus[errors.size()]),
					MessageFormat
							.format(
									Messages.HibernateMappingInstaller_error_unable_create_update_mapping_file,
									(updating) ? Messages.HibernateMappingInstaller_message_update
											: Messages.HibernateMappingInstaller_message_create),
					null);

		return status;
	}

	/**
	 * Runs the base class, then the key class if the object has a composite key, then the concrete
	 * subclass. All three share one error list, and the base step's updating flag also labels the
	 * key-class messages and the summary.
	 */
	public static IStatus installMappedObjectClasses(
			HibernateMappedObject object, boolean overwrite,
			IProgressMonitor monitor) {

		IStatus status = null;
		ArrayList errors = new ArrayList();
		boolean updating = false;

		monitor.beginTask("", 10);
		monitor.subTask(Messages.HibernateMappingInstaller_taskname_create_mapped_classes);
		monitor.worked(5);

		updating = installBaseMappedObjectFile(object, overwrite, monitor,
				errors);

		// Objects without a composite key get no key class, and no key-file check is made.
		if (object.hasCompositeKey())
			installMappedObjectKeyFile(object, overwrite, monitor, errors,
					updating);

		// Always called, even after earlier errors; it receives no overwrite flag because it never
		// replaces an existing file.
		installMappedObjectSubclassFile(object, monitor, errors);

		if (errors.isEmpty())
			status = Util.getOKStatus();
		else
			status = new MultiStatus(
					"com.privavik.eclipse.hibernate", //$NON-NLS-1$
					0,
					(IStatus[]) errors.toArray(new IStatus[errors.size()]),
					MessageFormat
							.format(
									Messages.HibernateMappingInstaller_error_unabel_create_object_classes,
									(updating) ? Messages.HibernateMappingInstaller_message_update
											: Messages.HibernateMappingInstaller_message_create),
					null);

		return status;
	}

	/**
	 * Writes the base class to the abstract source class path using the "mappedobject" template
	 * and returns whether an existing file is being overwritten. It is called first, so the shared
	 * list is empty on entry and only this method's own errors can block its rendering.
	 */
	private static boolean installBaseMappedObjectFile(
			HibernateMappedObject object, boolean overwrite,
			IProgressMonitor monitor, ArrayList errors) {
		boolean updating = false;

		IFile file = null;
		try {
			file = HibernateCore.getWorkspace().getRoot().getFile(
					new Path(object.getAbstractSourceClassPath()));

			if (file.exists() && !overwrite) {
				errors
						.add(new Status(IStatus.ERROR, "com.privavik.eclipse.hibernate", //$NON-NLS-1$
								0, MessageFormat
										.format(
												Messages.HibernateMappingInstaller_error_file_already_exists,
												file.getName()), null));
			} else
				updating = file.exists();
		} catch (Exception e) {
			errors.add(new Status(
					IStatus.ERROR,
					"com.privavik.eclipse.hibernate", //$NON-NLS-1$
					0,
					MessageFormat
							.format(
									Messages.HibernateMappingInstaller_error_invalid_path,
									object.getAbstractSourceClassPath()), e));
		}

		if (errors.isEmpty()) {
			try {
				VelocityRunner runner = new VelocityRunner("mappedobject", file, //$NON-NLS-1$
						true);
				runner.add("mappedObject", object); //$NON-NLS-1$
				runner.run(new SubProgressMonitor(monitor, 5));
			} catch (Exception e) {
				Status s = new Status(
						IStatus.ERROR,
						"com.privavik.eclipse.hibernate", //$NON-NLS-1$
						0,
						MessageFormat
								.format(
										Messages.HibernateMappingInstaller_error_creating_updating_base_object_class,
										(updating) ? Messages.HibernateMappingInstaller_message_updating
												: Messages.HibernateMappingInstaller_message_creating,
										file.getName()), e);
				errors.add(s);
				HibernateCore.getDefault().log(s);
			}
		}

		// Returns false when a path error or an already-exists error occurred, so the caller's
		// messages then use the "create" wording.
		return updating;
	}

	/**
	 * Uses the caller's updating flag instead of its own. With overwrite on, an existing key file
	 * is rewritten; with it off, the existing file adds an error.
	 */
	private static void installMappedObjectKeyFile(
			HibernateMappedObject object, boolean overwrite,
			IProgressMonitor monitor, ArrayList errors, boolean updating) {
		IFile file = null;
		try {
			file = HibernateCore.getWorkspace().getRoot().getFile(
					new Path(object.getPrimaryKeyClassPath()));

			if (file.exists() && !overwrite) {
				errors
						.add(new Status(IStatus.ERROR, "com.privavik.eclipse.hibernate", //$NON-NLS-1$
								0, MessageFormat
										.format(
												Messages.HibernateMappingInstaller_error_file_already_exists,
												file.getName()), null));
			}
		} catch (Exception e) {
			errors.add(new Status(
					IStatus.ERROR,
					"com.privavik.eclipse.hibernate", //$NON-NLS-1$
					0,
					MessageFormat
							.format(
									Messages.HibernateMappingInstaller_error_invalid_path,
									object.getPrimaryKeyClassPath()), e));
		}

		// Skipped if the base step or this method's checks added any error, because the list is
		// shared.
		if (errors.isEmpty()) {
			try {
				VelocityRunner runner = new VelocityRunner("compositeid", file, //$NON-NLS-1$
						true);
				runner.add("mappedObject", object); //$NON-NLS-1$
				runner.run(new SubProgressMonitor(monitor, 5));
			} catch (Exception e) {
				Status s = new Status(
						IStatus.ERROR,
						"com.privavik.eclipse.hibernate", //$NON-NLS-1$
						0,
						MessageFormat
								.format(
										Messages.HibernateMappingInstaller_error_creating_updating_composite_object_class,
										(updating) ? Messages.HibernateMappingInstaller_message_updating
												: Messages.HibernateMappingInstaller_message_creating,
										file.getName()), e);
				errors.add(s);
				HibernateCore.getDefault().log(s);
			}
		}
	}

	/**
	 * An existing concrete subclass file is left untouched with no error. Otherwise it is created
	 * from the "mappedobjectsub" template, provided no earlier step has failed.
	 */
	private static void installMappedObjectSubclassFile(
			HibernateMappedObject object, IProgressMonitor monitor,
			ArrayList errors) {
		IFile file = null;
		try {
			file = HibernateCore.getWorkspace().getRoot().getFile(
					new Path(object.getSourceClassPath()));

			if (file.exists())
				return; // the file is already there
		} catch (Exception e) {
			errors
					.add(new Status(IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, //$NON-NLS-1$
							MessageFormat
									.format(
											Messages.HibernateMappingInstaller_error_invalid_path,
											object.getSourceClassPath()), e));
		}

		// If getFile threw, file is still null, but the error just added keeps this block from
		// running.
		if (errors.isEmpty()) {
			try {
				VelocityRunner runner = new VelocityRunner("mappedobjectsub", //$NON-NLS-1$
						file, true);
				runner.add("mappedObject", object); //$NON-NLS-1$
				runner.run(new SubProgressMonitor(monitor, 5));
			} catch (Exception e) {
				// The message has no creating/updating wording because rendering happens only when
				// the file did not exist.
				Status s = new Status(
						IStatus.ERROR,
						"com.privavik.eclipse.hibernate", //$NON-NLS-1$
						0,
						MessageFormat
								.format(
										Messages.HibernateMappingInstaller_error_creating_concrete_object_class,
										file.getName()), e);
				errors.add(s);
				HibernateCore.getDefault().log(s);
			}
		}
	}

}
