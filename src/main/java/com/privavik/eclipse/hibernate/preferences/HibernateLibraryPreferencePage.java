/*
 * Provides a preference page that manages Hibernate library settings, with one tab for each of the
 * versions 2.1, 3.0 and 3.1. Each tab has a combo listing that version's modules and a stack of
 * library editors, one per module. Choosing a module in the combo brings its editor to the top of
 * the stack. The constructor builds the module sets and their combos, init fills the combos, and
 * createContents builds the tabs and records each set's stack composite and layout. On OK, every
 * editor is stored, the classpath container for each module library id is set again on a
 * placeholder project under the progress service, and the modules are flushed. The selected tab
 * and combo indexes are used directly as list indexes, so the tab order and combo order must match
 * moduleSets and each modules array.
 */
package com.privavik.eclipse.hibernate.preferences;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.portability.PreferencesMessages;
import com.privavik.eclipse.core.portability.TabFolderLayout;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.IDialogFieldListener;
import com.privavik.eclipse.core.ui.dialog.SimpleTextViewerDialog;
import com.privavik.eclipse.core.ui.preference.MELibraryFieldEditor;
import com.privavik.eclipse.core.ui.wizard.dialogfield.MEComboDialogField;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class HibernateLibraryPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	protected TabFolder folder;
	/**
	 * Maps each Module to the editor built for it, across all tabs. performDefaults and performOk
	 * go through its values, and updateControls looks up the selected module's editor here.
	 */
	private HashMap libraryEditorMap = new HashMap();
	/**
	 * Holds the ModuleSet entries in tab order, because a tab's index in the folder is used
	 * directly as an index into this list.
	 */
	private List moduleSets;

	public HibernateLibraryPreferencePage() {
		super();
		setPreferenceStore(HibernateCore.getDefault().getPreferenceStore());
		// This must come after setPreferenceStore, because getModules passes getPreferenceStore()
		// into each ModuleSet.
		moduleSets = getModules();
		for (Iterator it = moduleSets.iterator(); it.hasNext();) {
			ModuleSet set = (ModuleSet) it.next();
			// Each set gets its combo here, before init and createLibraryPage read comboDF.
			MEComboDialogField cdf = new MEComboDialogField(SWT.SINGLE
					| SWT.READ_ONLY);
			cdf
					.setLabelText(Messages.HibernateLibraryPreferencePage_label_library_modules);
			set.comboDF = cdf;
		}
	}

	/**
	 * All three sets share one classpath variable name and one store, and the order in which they
	 * are added here fixes the order of the tabs.
	 */
	protected List getModules() {
		List list = new ArrayList();
		IPreferenceStore store = getPreferenceStore();
		list.add(new ModuleSet(
				Messages.HibernateLibraryPreferencePage_tab_hibernate_2,
				"2.1", getHibernate2Modules(), //$NON-NLS-1$
				"MYECLIPSE_HIBERNATE_DATA_HOME", store)); //$NON-NLS-1$
		list.add(new ModuleSet(
				Messages.HibernateLibraryPreferencePage_tab_hibernate_3,
				"3.0", getHibernate3Modules(), //$NON-NLS-1$
				"MYECLIPSE_HIBERNATE_DATA_HOME", store)); //$NON-NLS-1$

		list.add(new ModuleSet(
				Messages.HibernateLibraryPreferencePage_tab_hibernate_3_1,
				"3.1", getHibernate31Modules(), //$NON-NLS-1$
				"MYECLIPSE_HIBERNATE_DATA_HOME", store)); //$NON-NLS-1$
		return list;
	}

	protected Control createContents(Composite parent) {

		Composite topLevel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		topLevel.setLayout(layout);

		folder = new TabFolder(topLevel, SWT.NONE);
		folder.setLayout(new TabFolderLayout());
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));

		for (Iterator it = moduleSets.iterator(); it.hasNext();) {
			ModuleSet set = (ModuleSet) it.next();
			// pair[0] is the stacked composite and pair[1] is its StackLayout, and updateControls
			// needs both of them to switch the editor that is shown.
			Object[] pair = createLibraryPage(folder, set);
			set.composite = (Composite) pair[0];
			set.layout = (StackLayout) pair[1];
		}

		return topLevel;
	}

	private Object[] createLibraryPage(TabFolder folder, ModuleSet moduleSet) {
		Object[] pair = new Object[2];
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(moduleSet.title);
		// The tab stores the set's version so that showReadme can build the path of the matching
		// readme.
		item.setData(moduleSet.version);
		Composite top = new Composite(folder, SWT.NONE);
		top.setLayout(new GridLayout(2, false));
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		top.setLayoutData(data);
		item.setControl(top);
		Composite comboComposite = new Composite(top, SWT.NONE);
		data = new GridData(GridData.FILL, GridData.CENTER, true, false);
		data.horizontalSpan = 2;
		comboComposite.setLayoutData(data);
		GridLayout smallLayout = new GridLayout(2, false);
		smallLayout.marginWidth = 0;
		smallLayout.marginHeight = 0;
		comboComposite.setLayout(smallLayout);
		moduleSet.comboDF.doFillIntoGrid(comboComposite, 2);
		Composite detailedLibraryComposite = new Composite(top, SWT.NONE);
		StackLayout layout = new StackLayout();
		layout.marginHeight = 15;
		detailedLibraryComposite.setLayout(layout);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		detailedLibraryComposite.setLayoutData(data);

		// One stacked page is built per module, in modules order, so a combo index selects the
		// matching editor.
		for (int i = 0; i < moduleSet.modules.length; i++) {
			Module module = moduleSet.modules[i];
			Composite inner = new Composite(detailedLibraryComposite, SWT.NONE);
			inner.setLayoutData(new GridData(GridData.FILL_BOTH));
			GridLayout innerLayout = new GridLayout(3, false);
			innerLayout.marginHeight = 20;
			inner.setLayout(innerLayout);
			MELibraryFieldEditor editor = new MELibraryFieldEditor(module
					.getMeLibraryId(), moduleSet.cpVarName,
					MEClasspathContainerManager
							.containerId2ClasspathPreferenceKey(module
									.getMeLibraryId()), "", inner); //$NON-NLS-1$
			editor.setPreferencePage(this);
			editor.setPreferenceStore(moduleSet.store);
			// load reads the current value from the set's store so the editor shows it before any
			// change.
			editor.load();
			libraryEditorMap.put(module, editor);
			// The first module's page is shown at the start, which matches init selecting item 0.
			if (i == 0) {
				layout.topControl = inner;
			}
		}
		moduleSet.comboDF.setDialogFieldListener(new DialogFieldListener());
		Button readme = new Button(top, SWT.PUSH);
		readme
				.setText(Messages.HibernateLibraryPreferencePage_button_view_readme);
		readme.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				showReadme();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		pair[0] = detailedLibraryComposite;
		pair[1] = layout;
		return pair;
	}

	public void init(IWorkbench workbench) {
		// initialize current module selection
		for (Iterator it = moduleSets.iterator(); it.hasNext();) {
			ModuleSet set = (ModuleSet) it.next();
			// The combo items follow the order of the modules array, which is what
			// getSelectedModule relies on when it indexes modules by the combo selection.
			String[] modnames = new String[set.modules.length];
			for (int i = 0; i < set.modules.length; i++)
				modnames[i] = set.modules[i].getName();
			set.comboDF.setItems(modnames);
			set.comboDF.selectItem(0);
		}
	}

	private Module[] getHibernate31Modules() {
		return ModuleManager.getModules(HibernateCore.getDefault(), "3.1");
	}

	private Module[] getHibernate3Modules() {
		return ModuleManager.getModules(HibernateCore.getDefault(), "3.0");
	}

	private Module[] getHibernate2Modules() {
		return ModuleManager.getModules(HibernateCore.getDefault(), "2.1");
	}

	public void dialogChanged() {
		setValid(true);
		setErrorMessage(null);
		updateApplyButton();
	}

	/**
	 * This resets the editors in every tab, not only the one that is shown.
	 */
	protected void performDefaults() {
		for (Iterator it = libraryEditorMap.values().iterator(); it.hasNext();) {
			MELibraryFieldEditor editor = (MELibraryFieldEditor) it.next();
			editor.loadDefault();
		}
	}

	public boolean performOk() {
		try {
			PlatformUI.getWorkbench().getProgressService().run(
					true,
					true,
					new IRunnableWithProgress() {

						public void run(IProgressMonitor monitor)
								throws InvocationTargetException {
							try {
								if (monitor == null) {
									monitor = new NullProgressMonitor();
								}
								// Every editor is stored before updateLibraries and flushModules
								// run.
								for (Iterator it = libraryEditorMap.values()
										.iterator(); it.hasNext();) {
									MELibraryFieldEditor editor = (MELibraryFieldEditor) it
											.next();
									editor.store();
								}
								updateLibraries(monitor);
								flushModules();
							} catch (CoreException ce) {
								// run may throw only InvocationTargetException, so the
								// CoreException is wrapped and then reported by ExceptionHandler
								// below.
								throw new InvocationTargetException(ce);
							} finally {
								monitor.done();
							}
						}
					});
		} catch (InterruptedException e) {
			// do nothing
		} catch (InvocationTargetException e) {
			// Any InvocationTargetException, including a wrapped CoreException, is shown in an
			// error dialog. A cancel is ignored, and the method returns true in every case.
			String title = PreferencesMessages.UserLibraryPreferencePage_config_error_title;
			String message = PreferencesMessages.UserLibraryPreferencePage_config_error_message;
			ExceptionHandler.handle(e, getShell(), title, message);
		}
		return true;
	}

	protected void flushModules() {
		ModuleManager.flushModules(HibernateCore.getDefault());
	}

	private void updateLibraries(IProgressMonitor monitor)
			throws CoreException {
		// The set removes library ids that appear in more than one version, so each container is
		// set only once. For example, if 3.0 and 3.1 list the same id, N counts it once.
		HashSet librariesToUpdate = new HashSet(Arrays
				.asList(getMELibraryNames()));

		final int N = librariesToUpdate.size();

		monitor
				.beginTask(
						PreferencesMessages.UserLibraryPreferencePage_operation,
						N);

		MultiStatus status = new MultiStatus(
				JavaUI.ID_PLUGIN,
				0,
				PreferencesMessages.UserLibraryPreferencePage_operation_error,
				null);

		final IJavaProject projects[] = { MEClasspathContainerManager
				.getPlaceholderProject() };

		// This one-slot array is paired with projects, and its single entry is left null.
		IClasspathContainer containers[] = new IClasspathContainer[1];

		for (Iterator iter = librariesToUpdate.iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			Path path = new Path(name);
			// A failure for one library is added to status and the loop continues, so every
			// library is tried before a single CoreException carries all the failures.
			try {
				JavaCore.setClasspathContainer(path, projects, containers,
						monitor);
			} catch (CoreException e) {
				status.add(e.getStatus());
			}
			// One unit of work per library matches the N units passed to beginTask.
			monitor.worked(1);
		}
		if (!status.isOK()) {
			throw new CoreException(status);
		}

	}

	/**
	 * Collects the library ids of every set in tab order and module order. Duplicates are kept
	 * here, and updateLibraries removes them.
	 */
	public String[] getMELibraryNames() {
		ArrayList list = new ArrayList();
		for (Iterator it = moduleSets.iterator(); it.hasNext();) {
			ModuleSet set = (ModuleSet) it.next();
			for (int i = 0; i < set.modules.length; i++)
				list.add(set.modules[i].getMeLibraryId());
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	protected void showReadme() {
		TabItem[] selection = folder.getSelection();
		if (selection == null)
			return;
		// The tab's data holds the version that createLibraryPage stored on it.
		String version = (String) selection[0].getData();

		String name = getReadmePath(version).toOSString();
		FileReader reader = null;
		// read is called only once, so the dialog shows at most the characters that this one call
		// returns, up to 33000.
		char[] contentBuffer = new char[33000];
		int size = 0;

		try {
			reader = new FileReader(name);
			size = reader.read(contentBuffer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
		// A missing file or a read error leaves size at 0, and an empty file makes read return -1;
		// both cases show the warning.
		if (size > 0) {
			String content = new String(contentBuffer, 0, size);
			SimpleTextViewerDialog dialog = new SimpleTextViewerDialog(
					getShell(), content, getReadmeTitle(version));
			// Setting block-on-open to false makes open return at once instead of waiting for the
			// dialog to close.
			dialog.setBlockOnOpen(false);
			dialog.create();
			dialog.open();
		} else {
			MessageDialog
					.openWarning(
							null,
							Messages.HibernateLibraryPreferencePage_dialog_title_hibernate_readme,
							Messages.HibernateLibraryPreferencePage_dialog_message_cannot_locate_readme);
		}
	}

	protected String getReadmeTitle(String version) {
		return Messages.HibernateLibraryPreferencePage_dialog_title_hibernate_readme;
	}

	protected IPath getReadmePath(String version) {
		// For example, version "3.1" gives <hibernate var path>/3.1/lib/_README.txt.
		return HibernateCore.getDefault().computeMyEclipseHibernateVarPath()
				.append(version + "/lib/_README.txt"); //$NON-NLS-1$
	}

	protected void doModuleSelected() {
		Module module = getSelectedModule();
		updateControls(module);
	}

	/**
	 * Uses the selected tab index as an index into moduleSets and the combo index as an index into
	 * that set's modules. Returns null when no tab or no combo item is selected.
	 */
	protected Module getSelectedModule() {
		Module module = null;
		int index = folder.getSelectionIndex();
		if (index < 0)
			return null;
		ModuleSet set = (ModuleSet) moduleSets.get(index);
		int number = set.comboDF.getSelectionIndex();
		if (number > -1) {
			module = set.modules[number];
		}
		return module;
	}

	/**
	 * A null or unknown module finds no editor, so nothing changes. Otherwise the editor's parent
	 * composite, which is the stacked page built for the module, becomes the top control. layout()
	 * must then be called on the stack composite for the switch to appear.
	 */
	protected void updateControls(Module module) {
		StackLayout layout;
		MELibraryFieldEditor editor = (MELibraryFieldEditor) libraryEditorMap
				.get(module);
		if (editor == null)
			return;
		int index = folder.getSelectionIndex();
		ModuleSet set = (ModuleSet) moduleSets.get(index);
		layout = set.layout;
		layout.topControl = editor.getParentComposite();
		set.composite.layout();
	}

	/**
	 * One instance is attached to each combo, and it reads the selection of whichever tab is
	 * currently selected.
	 */
	private class DialogFieldListener implements IDialogFieldListener {
		public void dialogFieldChanged(DialogField field) {
			if (field instanceof MEComboDialogField) {
				doModuleSelected();
			}
		}
	};

	/**
	 * Holds the state for one version, filled in three steps: the fields below in this
	 * constructor, comboDF in the page constructor, and composite and layout in createContents.
	 */
	protected class ModuleSet {
		String title;
		String version;
		Module[] modules;
		MEComboDialogField comboDF;
		Composite composite;
		StackLayout layout;
		String cpVarName;
		IPreferenceStore store;

		public ModuleSet(String title, String version, Module[] modules,
				String cpVarName, IPreferenceStore store) {
			this.title = title;
			this.version = version;
			this.modules = modules;
			this.cpVarName = cpVarName;
			this.store = store;
		}

	};
}
