/*
 * Builds a form details page that edits the JDBC settings of the inherited `_config` object:
 * connection profile, URL, driver class, user name, password and Hibernate dialect. Each text
 * entry writes its value into `_config` as it changes. Choosing an SQL Explorer connection profile
 * copies that profile's URL, credentials, driver class and a resolved dialect into `_config`. A
 * listener on SQL Explorer's profile cache rebuilds the profile list; it is registered when the
 * controls are created and removed in dispose, and refreshes from `_config` are batched onto the
 * display thread through update. The static installJdbcDriverLibs methods pick a library folder
 * and pass the selected profile driver's jar files to HibernateConfigurationInstaller, asking the
 * user what to do about files that already exist.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.builder.HibernateConfigurationInstaller;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.FormEntryAdapter;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.springhibernate.wizard.HibernateDialectDialogField;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;
import com.privavik.eclipse.sqlexplorer.wizards.ConnectionProfileWizard;

import java.lang.reflect.InvocationTargetException;
import java.sql.Driver;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.squirrel_sql.fw.sql.ISQLDriver;
import net.sourceforge.squirrel_sql.fw.util.ObjectCacheChangeEvent;
import net.sourceforge.squirrel_sql.fw.util.IObjectCacheChangeListener;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Details page for a driver-based connection; `_page`, `_config` and `_controlCreated` come from
 * the superclass.
 */
public class DriverDetailsPage extends ConnectionDetailsPage {

	/**
	 * One entry per connection setting. All six are created in createContents, and commit,
	 * cancelEdit and setFocus assume they exist.
	 */
	private FormEntry _jdbcProfileEntry;
	private FormEntry _jdbcUrlEntry;
	private FormEntry _jdbcDriverEntry;
	private FormEntry _jdbcUsernameEntry;
	private FormEntry _jdbcPasswordEntry;
	private FormEntry _jdbcDialectEntry;

	/**
	 * Fills the dialect combo when the dialect entry's search button is pressed.
	 */
	private HibernateDialectDialogField _dialectDialogField;
	/**
	 * Shown only while the configuration names a profile, because installing the driver jars needs
	 * that profile.
	 */
	private Hyperlink _copyJarsLink;

	/**
	 * The same instance is passed to removeProfilesListener in dispose, so the registration is
	 * undone.
	 */
	private IObjectCacheChangeListener _cacheListener;

	public DriverDetailsPage(HibernateConfigFormPage page) {
		super(page);
	}

	/**
	 * Creates the DriverDetailsPage controls
	 */
	public void createContents(final Composite parent) {
		// Three columns; the separator below spans two of them and the hyperlink spans all three.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.verticalSpacing = 7;
		layout.numColumns = 3;
		parent.setLayout(layout);

		// Rows appear in call order. The profile selection listener uses `_copyJarsLink`, which is
		// created later, but it only reads it when an event fires.
		createProfileEntry(parent);
		createUrlEntry(parent);
		createDriverEntry(parent);
		createUsernameEntry(parent);
		createPasswordEntry(parent);
		createDialectEntry(parent);
		createSeparator(parent);
		createCopyJarsHyperlink(parent);

		_page.getToolkit().paintBordersFor(parent);

		// Lets doUpdate ignore refreshes that are requested before the controls exist.
		_controlCreated = true;
	}

	/**
	 * Creates control group for profile selection
	 * 
	 * @param parent
	 */
	private void createProfileEntry(final Composite parent) {
		// The combo starts with no items and is filled by updateProfileEntry. Its button opens the
		// new-profile wizard.
		_jdbcProfileEntry = new FormEntry(parent, _page.getToolkit(),
				Messages.DriverDetailsPage_label_db_connect_profile,
				Messages.DriverDetailsPage_tooltip_db_explorer_profile,
				new String[0], Messages.common_button_new);
		_jdbcProfileEntry.setFormEntryListener(new FormEntryAdapter() {
			public void browseButtonSelected(FormEntry entry) {
				createNewConnectionProfile(parent);
			}
		});
		final CCombo profileCombo = (CCombo) _jdbcProfileEntry.getControl();
		profileCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String value = profileCombo.getItem(profileCombo
						.getSelectionIndex());
				// updateProfileData changes `_config` only for a new name. Choosing the leading
				// empty item hides the copy-jars link.
				updateProfileData(value);
				_copyJarsLink.setVisible(!Util.isNullOrEmpty(value));
			}
		});
		// When a profile is added or removed, the combo items are rebuilt and the configuration's
		// current profile name is selected again, so the selection survives the change.
		_cacheListener = new IObjectCacheChangeListener() {
			public void objectAdded(ObjectCacheChangeEvent e) {
				String value = Util.trimString(_config.getName());
				updateProfileEntry(value);
			}

			public void objectRemoved(ObjectCacheChangeEvent e) {
				String value = Util.trimString(_config.getName());
				updateProfileEntry(value);
			}
		};
		SQLExplorerPlugin.getDefault().getDataCache()
				.addProfilesListener(_cacheListener);
	}

	private void createUrlEntry(final Composite parent) {
		_jdbcUrlEntry = new FormEntry(parent, _page.getToolkit(),
				Messages.DataSourceDetailsPage_label_url,
				Messages.DriverDetailsPage_tooltip_jdbc_url, SWT.SINGLE);
		_jdbcUrlEntry.setFormEntryListener(new FormEntryAdapter() {
			public void textValueChanged(FormEntry entry) {
				_config.setUrl(entry.getValue());
			}
		});
	}

	private void createDriverEntry(final Composite parent) {
		_jdbcDriverEntry = new FormEntry(parent, _page.getToolkit(),
				Messages.DriverDetailsPage_label_driver,
				Messages.DriverDetailsPage_tooltip_driver,
				Messages.common_button_browse);
		_jdbcDriverEntry.setFormEntryListener(new FormEntryAdapter() {
			public void textValueChanged(FormEntry entry) {
				_config.setClassName(entry.getValue());
			}

			public void browseButtonSelected(FormEntry entry) {
				// Asks for a class that implements java.sql.Driver. Only a non-null result is
				// applied, and it goes to both the config and the entry so that they agree.
				IType type = selectImplementationClass(
						parent,
						Driver.class.getName(),
						Messages.DriverDetailsPage_dialog_title_select_jdbc_driver,
						Messages.DriverDetailsPage_dialog_message_select_jdbc_driver);
				if (type != null) {
					_config.setClassName(type.getFullyQualifiedName());
					_jdbcDriverEntry.setValue(type.getFullyQualifiedName());
				}
			}
		});
	}

	private void createUsernameEntry(final Composite parent) {
		_jdbcUsernameEntry = new FormEntry(parent, _page.getToolkit(),
				Messages.DataSourceDetailsPage_label_username,
				Messages.DataSourceDetailsPage_tooltip_username, SWT.SINGLE);
		_jdbcUsernameEntry.setFormEntryListener(new FormEntryAdapter() {
			public void textValueChanged(FormEntry entry) {
				_config.setUsername(entry.getValue());
			}
		});
	}

	private void createPasswordEntry(final Composite parent) {
		_jdbcPasswordEntry = new FormEntry(parent, _page.getToolkit(),
				Messages.DataSourceDetailsPage_label_password,
				Messages.DataSourceDetailsPage_tooltip_password,
				SWT.PASSWORD | SWT.SINGLE);
		_jdbcPasswordEntry.setFormEntryListener(new FormEntryAdapter() {
			public void textValueChanged(FormEntry entry) {
				_config.setPassword(entry.getValue());
			}
		});
	}

	private void createDialectEntry(final Composite parent) {
		_jdbcDialectEntry = new FormEntry(
				parent,
				_page.getToolkit(),
				Messages.DataSourceDetailsPage_label_dialect,
				Messages.DataSourceDetailsPage_tooltip_dialect,
				new String[0],
				Messages.DataSourceDetailsPage_button_search);
		_jdbcDialectEntry.setFormEntryListener(new FormEntryAdapter() {
			public void textValueChanged(FormEntry entry) {
				_config.setDialect(entry.getValue());
			}

			public void browseButtonSelected(FormEntry entry) {
				// When a result is returned, it replaces the combo items and its last element is
				// selected; with three dialects returned, the third becomes the value.
				String[] selection = _dialectDialogField
						.searchButtonPressed(true);
				if (selection != null) {
					_jdbcDialectEntry.setItems(selection);
					_jdbcDialectEntry.setValue(selection[selection.length - 1]);
				}
			}
		});

		// Built after the entry because it wraps the entry's combo, and it is told whether the
		// project uses Hibernate 3.
		IProject project = _page.getProject();
		IJavaProject javaProject = Util.getJavaProject(project);
		boolean hibernate3 = HibernateUtils.isHibernate3Project(project, _page);
		_dialectDialogField = new HibernateDialectDialogField(SWT.NONE,
				javaProject, hibernate3, (CCombo) _jdbcDialectEntry.getControl());
	}

	private void createSeparator(final Composite parent) {
		final Label separator = _page.getToolkit().createSeparator(parent,
				SWT.NONE);
		separator.setForeground(_page.getToolkit().getColors()
				.getColor(IFormColors.SEPARATOR));
		final GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// A thin 2-pixel line spanning two of the three grid columns.
		gd.heightHint = 2;
		gd.widthHint = 20;
		gd.horizontalSpan = 2;
		separator.setLayoutData(gd);
	}

	private void createCopyJarsHyperlink(final Composite parent) {
		_copyJarsLink = _page.getToolkit().createHyperlink(
				parent,
				Messages.DriverDetailsPage_link_copy_jdbc_driver,
				SWT.WRAP);
		_copyJarsLink
				.setToolTipText(Messages.DriverDetailsPage_tooltip_only_when_profile_selected);
		_copyJarsLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// Installs the jars for whatever profile name the configuration holds when the
				// link is clicked.
				installJdbcDriverLibs(_page.getProject(), _config.getName());
			}
		});
		final GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING
				| GridData.VERTICAL_ALIGN_CENTER);
		gd.horizontalSpan = 3;
		_copyJarsLink.setLayoutData(gd);
		// Hidden until a profile is selected or doUpdate finds a profile name in the config.
		_copyJarsLink.setVisible(false);
	}

	/**
	 * @see IDetailsPage#commit(boolean)
	 */
	public void commit(boolean onSave) {
		// Each entry commits its pending value before the superclass commit runs.
		_jdbcProfileEntry.commit();
		_jdbcUrlEntry.commit();
		_jdbcDriverEntry.commit();
		_jdbcUsernameEntry.commit();
		_jdbcPasswordEntry.commit();
		_jdbcDialectEntry.commit();
		super.commit(onSave);
	}

	public void cancelEdit() {
		// Each entry drops its pending edit before the superclass cancels.
		_jdbcProfileEntry.cancelEdit();
		_jdbcUrlEntry.cancelEdit();
		_jdbcDriverEntry.cancelEdit();
		_jdbcUsernameEntry.cancelEdit();
		_jdbcPasswordEntry.cancelEdit();
		_jdbcDialectEntry.cancelEdit();
		super.cancelEdit();
	}

	public void setFocus() {
		_jdbcProfileEntry.getControl().setFocus();
	}

	public void dispose() {
		// A null profile entry means createContents never ran, so there are no controls to dispose
		// and no listener to remove.
		if (_jdbcProfileEntry != null) {
			_jdbcProfileEntry.getControl().dispose();
			_jdbcUrlEntry.getControl().dispose();
			_jdbcDriverEntry.getControl().dispose();
			_jdbcUsernameEntry.getControl().dispose();
			_jdbcPasswordEntry.getControl().dispose();
			_jdbcDialectEntry.getControl().dispose();
			SQLExplorerPlugin.getDefault().getDataCache()
					.removeProfilesListener(_cacheListener);
		}
		super.dispose();
	}

	/**
	 * Queues a single refresh of the controls on the display thread.
	 */
	protected void update() {
		// Any number of update() calls made before the posted runnable starts are folded into one
		// doUpdate.
		if (!updateQueued) {
			SWTUtil.postOnDisplayQueue(new Runnable() {
				public void run() {
					// The flag is cleared before the refresh runs, so an update() requested during
					// doUpdate() queues a new pass instead of being lost.
					updateQueued = false;
					doUpdate();
				}
			});
			updateQueued = true;
		}
	}

	/**
	 * True from the moment a refresh is posted until that refresh starts running.
	 */
	private boolean updateQueued = false;

	private void doUpdate() {
		// The runnable can run after the page's controls are disposed, or before they are created.
		if (!_controlCreated || _copyJarsLink.isDisposed())
			return;

		String value = Util.trimString(_config.getName());
		updateProfileEntry(value);
		_copyJarsLink.setVisible(!Util.isNullOrEmpty(value));

		// Project dialects are loaded only while the combo is empty, so a list set by a dialect
		// search is not replaced on later refreshes.
		if (((CCombo) _jdbcDialectEntry.getControl()).getItemCount() == 0) {
			_jdbcDialectEntry.setItems(HibernateUtils
					.getHibernateDialects(_page.getProject()));
		}

		// Every entry is reloaded from trimmed config values before the page is marked as no
		// longer stale.
		_jdbcDialectEntry.setValue(Util.trimString(_config.getDialect()), true);
		_jdbcUrlEntry.setValue(Util.trimString(_config.getUrl()), true);
		_jdbcDriverEntry.setValue(Util.trimString(_config.getClassName()), true);
		_jdbcUsernameEntry
				.setValue(Util.trimString(_config.getUsername()), true);
		_jdbcPasswordEntry
				.setValue(Util.trimString(_config.getPassword()), true);
		markStale(false);
	}

	private void updateProfileEntry(String value) {
		// The cache listener can fire after the combo has been disposed.
		if (_jdbcProfileEntry != null
				&& !_jdbcProfileEntry.getControl().isDisposed()) {
			_jdbcProfileEntry.setItems(getConnectionProfiles());
			_jdbcProfileEntry.setValue(value, true);
		}
	}

	/**
	 * Puts an empty string first so that "no profile" can be chosen; profiles A and B give ["",
	 * "A", "B"].
	 */
	private String[] getConnectionProfiles() {
		Object[] list = SQLExplorerPlugin.getDefault().getProfileModel()
				.getElements();
		String[] res = new String[list.length + 1];
		res[0] = "";
		for (int i = 0; i < list.length; i++) {
			res[i + 1] = ((IConnectionProfile) list[i]).getName();
		}
		return res;
	}

	private void createNewConnectionProfile(final Composite parent) {
		// In NEW mode the wizard creates a profile. On OK, that profile's settings are applied and
		// the link is enabled.
		ConnectionProfileWizard wiz = new ConnectionProfileWizard(ConnectionProfileWizard.NEW);
		wiz.init(PlatformUI.getWorkbench(), null);
		WizardDialog wd = new WizardDialog(parent.getShell(), wiz);
		if (wd.open() == Window.OK) {
			updateProfileData(wiz.getProfileName());
			_copyJarsLink.setEnabled(true);
		}
	}

	public static void installJdbcDriverLibs(IProject project, String profileName) {
		// Looks up the project's HibernateProject and passes it on, which may give null.
		installJdbcDriverLibs(HibernateCore.getHibernateProject(project), project, profileName);
	}

	/**
	 * Runs the install as a workspace operation in the active workbench window. With run(false,
	 * false) the work is not forked and cannot be cancelled, so it stays on the UI thread, where
	 * the inner method's dialogs can open.
	 */
	public static void installJdbcDriverLibs(final HibernateProject hibProject, final IProject project, final String profileName) {
		try {
			WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
				protected void execute(IProgressMonitor monitor) throws CoreException,
						InvocationTargetException, InterruptedException {
					monitor.beginTask("", 100);//$NON-NLS-1$
					// Only 10 of the 100 ticks go to the install.
					IStatus status = installJdbcDriverLibs(hibProject, project, profileName,new SubProgressMonitor(monitor, 10));
					// Only ERROR results open a dialog here. The warning results for a missing
					// driver or missing jars are logged by the inner method and are not shown.
					if (status.getSeverity() == IStatus.ERROR && !status.isOK()) {
						ErrorDialog.openError(null,
								Messages.DriverDetailsPage_dialog_error_title_hibernate_install_problems,
								Messages.DriverDetailsPage_dialog_error_message_unable_install_jdbc_libraries,
								status);
						return;
					}
				}
			};
			HibernateCore.getDefault().getWorkbench()
					.getActiveWorkbenchWindow().run(false, false, op);

		} catch (InvocationTargetException e) {
			// A failure of the operation itself is logged, not shown.
			HibernateCore.error("Problems installing JDBC libraries", e); //$NON-NLS-1$
		} catch (InterruptedException e) {
			HibernateCore.error("Problems installing JDBC libraries", e); //$NON-NLS-1$
		}
	}

	/**
	 * Chooses a library folder, saves it on the Hibernate project, resolves the profile's driver
	 * jars, settles name clashes with the user, then delegates the install.
	 */
	public static IStatus installJdbcDriverLibs(final HibernateProject hibProject,
			IProject project, String profileName, IProgressMonitor monitor) {

		Status okStatus = new Status(IStatus.OK, HibernateCore.getId(), 0, "", // $NON-NLS-1$
				null);
		boolean overwriteFiles = false;

		IPath libDir = null;
		//first check if the libDir exists in the project file:
		String projectLibPath = hibProject != null ? hibProject.getLibInstallFolder() : null;
		// A stored folder equal to this message text is treated as having no folder set.
		if(projectLibPath != null && (!projectLibPath.equals(Messages.NewHibernateSupportMainWizardPage_text_no_jars_zips_in_libraries))) {
			libDir = new Path(projectLibPath);
		} else {
			//then check if the java lib dir exists:
			libDir = getJavaLibPath(project);
			if (libDir == null) {
				// the lib folder as a fallback:
				libDir = new Path("lib"); //$NON-NLS-1$
			}		
		}
		if(hibProject != null){
			// The chosen folder is recorded so that later installs for this project use the same
			// folder.
			hibProject.setLibInstallFolder(libDir.toString());
		}

		// The name is trimmed before the lookup; an unknown profile yields no driver and a logged
		// WARNING.
		ISQLDriver driver = getProfileDriver(getConnectionProfile(Util
				.trimString(profileName)));
		if (driver == null) {
			Status st = new Status(
					IStatus.WARNING,
					HibernateCore.getId(),
					0,
					Util
							.format(
									Messages.DriverDetailsPage_error_no_driver_found_for_profile,
									profileName), null);
			HibernateCore.getDefault().log(st);
			return st;
		}
		List driverJars = Arrays.asList(driver.getJarFileNames());

		if (driverJars == null || driverJars.isEmpty()) {
			Status st = new Status(IStatus.WARNING,
					HibernateCore.getId(),
					0,
					Messages.DriverDetailsPage_error_no_jdbc_jars_specified,
					null);
			HibernateCore.getDefault().log(st);
			return st;
		}

		IFile[] collisions = HibernateConfigurationInstaller.findLibCollisions(
				project, driverJars, libDir);
		// Lists each clashing file name on its own line, indented by four spaces, then asks the
		// user. Keep (button 0, the default) installs without overwriting, Replace (1) overwrites,
		// and Cancel (2) returns OK without installing anything.
		if (collisions != null && collisions.length > 0) {
			StringBuffer files = new StringBuffer(512);
			for (int i = 0; i < collisions.length; i++) {
				files.append("    ");//$NON-NLS-1$
				files.append(collisions[i].getName()).append("\n"); //$NON-NLS-1$
			}
			files.append(Messages.DriverDetailsPage_message_keep_or_replace_drivers);
			String message = Util.format(Messages.DriverDetailsPage_message_drivers_exist, files.toString());
			MessageDialog msgDialog = new MessageDialog(null,
					Messages.DriverDetailsPage_dialog_title_conflicting_resources,
					null,
					message, MessageDialog.QUESTION, new String[] { Messages.DriverDetailsPage_button_keep_existing,
							Messages.DriverDetailsPage_button_replace,
							IDialogConstants.CANCEL_LABEL },0);
			int msgResult = msgDialog.open();
			if (msgResult == 2) {
				return okStatus;
			}
			overwriteFiles = msgResult == 1;
		}

		return HibernateConfigurationInstaller.installJdbcLibrary(project,
				driverJars, libDir, overwriteFiles, true, monitor);
	}

	/**
	 * Web projects use the web root plus /WEB-INF/lib. Other projects use the folder of the first
	 * resolved library entry that lies inside the project. The result is null when there is no
	 * project, no such entry, or a Java model error.
	 */
	private static IPath getJavaLibPath(IProject project) {
		if (project == null) {
			return null; // no project
		}

		// is it a web-project?
		if (J2EEProjectUtil.hasWebNature(project)) {
			return J2EECore.getDefault().getWebProject(project)
					.getWebRootPath()
					.append("/WEB-INF/lib"); //$NON-NLS-1$
		}

		// any other java project
		IPath projLocation = new Path(project.getName());
		try {

			IClasspathEntry[] classpathEntries = JavaCore.create(project)
					.getResolvedClasspath(true);
			for (int i = 0; i < classpathEntries.length; i++) {
				if (classpathEntries[i].getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
					IPath path = classpathEntries[i].getPath();
					// projLocation is a single segment holding the project name, so this matches
					// workspace paths inside the project. For example, /proj/lib/a.jar becomes
					// proj-relative lib/a.jar and then lib.
					if (projLocation.isPrefixOf(path)) {
						path = path.removeFirstSegments(1);
						return path.removeLastSegments(1);
					}
				}
			}
			return null;// not found
		} catch (JavaModelException e) {
			HibernateCore.getDefault().log(e);
		}
		return null;
	}

	/**
	 * Exact, case-sensitive name match; the first match wins, and null is returned when none
	 * matches.
	 */
	private static IConnectionProfile getConnectionProfile(String name) {
		IConnectionProfile profile = null;
		Object[] profiles = SQLExplorerPlugin.getDefault().getProfileModel()
				.getElements();
		for (int i = 0; i < profiles.length; i++) {
			IConnectionProfile element = (IConnectionProfile) profiles[i];
			if (element.getName().equals(name)) {
				profile = element;
				break;
			}
		}
		return profile;
	}

	/**
	 * A null profile gives null. Otherwise the driver is looked up by the profile's driver
	 * identifier.
	 */
	private static ISQLDriver getProfileDriver(IConnectionProfile profile) {
		if (profile == null)
			return null;
		return SQLExplorerPlugin.getDefault().getDriverModel().getDriver(
				profile.getDriverIdentifier());
	}

	private void updateProfileData(String name) {
		// Re-selecting the current profile does nothing, so values edited by hand are kept. An
		// unknown name, such as the empty item, changes only the name.
		if (name != null && !name.equals(_config.getName())) {
			_config.setName(Util.trimString(name));
			IConnectionProfile cp = getConnectionProfile(name);
			ISQLDriver driver = getProfileDriver(cp);
			if (cp != null) {
				_config.setUrl(cp.getUrl());
				_config.setUsername(cp.getUserName());
				_config.setPassword(cp.getPassword());
				// Without a driver, both the class name and the dialect are cleared. With a
				// driver, the dialect is resolved from the driver's class name.
				_config
						.setClassName(driver != null ? driver
								.getDriverClassName() : null);
				_config.setDialect(driver != null ? HibernateUtils
						.resolveDialect(driver.getDriverClassName()) : null);
			}
		}
	}

}
