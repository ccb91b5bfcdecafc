/*
 * Wizard page where the user picks a Hibernate version (2, 3 or 3.1), checks libraries from a
 * filtered list of plugin modules and JDT user libraries, and chooses whether to only add them to
 * the build path or also copy their jars into a project folder. createControl first builds one
 * candidate list per version with initLibraryList, then lays out the widgets and fills the visible
 * list. Each field change runs a fixed chain: rebuild the visible list, recompute libsHasJars from
 * the checked libraries, reset the copy-folder text, then validate and post the status. The three
 * candidate lists, the Spring DAO modules and libsHasJars are shared state read by the validators.
 * updateProject writes the version and install choices into the HibernateProject.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.portability.NewWizardMessages;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.FolderSelectionDialog;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.TypedElementSelectionValidator;
import com.privavik.eclipse.core.portability.wizard.TypedViewerFilter;
import com.privavik.eclipse.core.ui.util.ModuleUserLibListLabelProvider;
import com.privavik.eclipse.core.ui.wizard.dialogfield.SingleSelectCheckedListDialogField;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.PreferencesUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.classpath.HibernateModuleUtil;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.ProjectHolderAdapter;
import com.privavik.eclipse.hibernate.ui.ProjectHolderContentProvider;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.JavaModelManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.views.navigator.ResourceSorter;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

/**
 * Radio indexes 0, 1 and 2 of hibernateVersionDF map to versions 2.1, 3.0 and 3.1 in updateProject
 * and to the H2, H3 and H31 candidate lists in doUpdateLibraryList.
 */
public class NewHibernateSupportMainWizardPage extends NewHibernateWizardPage {
	protected static String PAGE_NAME = "NEW_HIBERNATESUPPORT";
	protected static int USE_EXISTING_CONFIG_BTN = 0;
	protected static int NEW_CONFIG_BTN = 1;

	/**
	 * Button indexes within librariesListFiltersDF: index 0 shows Module entries and index 1 shows
	 * user library names, read by shouldShowModules and shouldShowUserLibraries.
	 */
	private static final int SHOW_MODULES_BTN_IDX = 0;
	private static final int SHOW_USERLIBS_BTN_IDX = 1;
	/**
	 * Placeholder text kept in the copy-folder field while copying is not selected;
	 * doInitCopyLibsLocation compares the trimmed field text against it to know when to replace
	 * it.
	 */
	private static final String NO_SELECTED_LIBS_MGS = Messages.NewHibernateSupportMainWizardPage_text_no_jars_zips_in_libraries;

	protected SelectionButtonDialogFieldGroup hibernateVersionDF;
	private SelectionButtonDialogFieldGroup librariesListFiltersDF;
	private SingleSelectCheckedListDialogField librariesDF;
	private SelectionButtonDialogFieldGroup libraryInstallMethodDF;
	private StringButtonDialogField copyLibsLocationDF;

	/** libraries available for Hibernate 2 */
	private ArrayList<Object /* Module or user library name */> validH2LibList;
	/** libraries available for Hibernate 3 */
	private ArrayList<Object /* Module or user library name */> validH3LibList;
	/** libraries available for Hibernate 3.1 */
	private ArrayList<Object /* Module or user library name */> validH31LibList;

	/**
	 * Spring DAO modules looked up in initLibraryList by the project's Spring version; they are
	 * assigned only for Spring projects, and validateSpringLibRequiredAndChecked reads them only
	 * after confirming the Spring nature.
	 */
	private Module springDAOHib2Module;
	private Module springDAOHib3Module;

	/**
	 * True when at least one checked library resolves to a non-empty set of classpath entries;
	 * written only by doUpdateLibInfo and read by doInitCopyLibsLocation and validateLibDetails.
	 */
	private boolean libsHasJars;
	/**
	 * Re-entry guard set while clearSelection pushes an empty selection into the library list.
	 */
	private boolean clearingSelection;

	/**
	 * Assigned only for Spring projects, so it stays null otherwise.
	 */
	private String springVersion;

	/**
	 * Builds the dialog fields but no widgets; the widgets are created later in createControl. The
	 * version group holds three radio buttons laid out over 3 columns, and the install-method
	 * group holds two radio buttons in one column. The folder field is seeded with the placeholder
	 * through setTextWithoutUpdate, which by its name sets the text without firing an update.
	 */
	public NewHibernateSupportMainWizardPage(HibernateProject project) {
		super(PAGE_NAME, project);

		setTitle(Messages.NewHibernateSupportMainWizardPage_dialog_title_hibernate_support_for_myeclipse);
		setDescription(Messages.NewHibernateSupportMainWizardPage_dialog_description_enable_project_hibernate);

		int hibernateSelectionStyle = SWT.RADIO;
		hibernateVersionDF = new SelectionButtonDialogFieldGroup(hibernateSelectionStyle, new String[] { Messages.HibernateLibraryPreferencePage_tab_hibernate_2,
				Messages.HibernateLibraryPreferencePage_tab_hibernate_3, Messages.HibernateLibraryPreferencePage_tab_hibernate_3_1 },
				3);
		hibernateVersionDF.setLabelText(Messages.NewHibernateSupportMainWizardPage_label_hibernate_specification);
		hibernateVersionDF.setDialogFieldListener(getAdapter());

		int checkboxesStyle = SWT.CHECK;
		librariesListFiltersDF = new SelectionButtonDialogFieldGroup(checkboxesStyle, new String[] { Messages.NewHibernateSupportMainWizardPage_check_myeclipse_libraries,
				Messages.NewHibernateSupportMainWizardPage_check_user_libraries }, 3);
		librariesListFiltersDF.setLabelText(Messages.NewHibernateSupportMainWizardPage_label_show);

		// The list starts with no elements; doUpdateLibraryList fills it once the version and
		// filters are set.
		librariesDF = new SingleSelectCheckedListDialogField(getAdapter(), new String[] {}, new ModuleUserLibListLabelProvider());

		int libInstallRadioBtnsStyle = SWT.RADIO;
		libraryInstallMethodDF = new SelectionButtonDialogFieldGroup(libInstallRadioBtnsStyle, new String[] { Messages.NewHibernateSupportMainWizardPage_radio_add_checked_build_path,
				Messages.NewHibernateSupportMainWizardPage_radio_copy_checked_add_build_path }, 1);

		copyLibsLocationDF = new StringButtonDialogField(getAdapter());
		copyLibsLocationDF.setLabelText(Messages.NewHibernateSupportMainWizardPage_label_library_folder);
		copyLibsLocationDF.setButtonLabel(Messages.common_button_browse);
		copyLibsLocationDF.setTextWithoutUpdate(NO_SELECTED_LIBS_MGS);
		copyLibsLocationDF.setDialogFieldListener(getAdapter());
	}

	/**
	 * Any module whose library id is already a classpath container of the project is skipped. Each
	 * remaining module goes into at most one list, and the 3.1 test runs before the general
	 * Hibernate 3 test, so a module matching both lands only in the 3.1 list; 3.2 modules are left
	 * out of the 3.0 list. Modules matching none of the tests are dropped.
	 */
	protected void initLibraryList() {
		IProject project = getProject();
		IJavaProject jProject = getJavaProject();

		Module[] modules = ModuleManager.getModules(HibernateCore.getDefault());
		validH2LibList = new ArrayList<Object>(modules.length);
		validH3LibList = new ArrayList<Object>(modules.length);
		// The capacity of 2 is only an initial size hint; the list grows as entries are added.
		validH31LibList = new ArrayList<Object>(2);

		for (int i = 0; i < modules.length; i++) {
			Module m = modules[i];
			if (!JavaMetaUtils.isContainerOnClasspath(jProject, m.getMeLibraryId())) {
				if (HibernateModuleUtil.isHibernate2Module(m)) {
					validH2LibList.add(m);
				} else if (HibernateModuleUtil.isHibernate31Module(m)) {
					validH31LibList.add(m);
				} else if (HibernateModuleUtil.isHibernate3Module(m) && !HibernateModuleUtil.isHibernate32Module(m)) {
					validH3LibList.add(m);
				}
			}
		}

		// add Spring DAO modules if applicable
		if (SpringCoreUtils.isSpringProject(project)) {
			// A version of "1.2" selects the Spring 1.2 module ids; any other value, including
			// null, selects the Spring 2 ids.
			springVersion = ((BeansProject) BeansCorePlugin.getModel().getProject(project)).getSpringVersion();

			ModuleManager.getModules("com.privavik.eclipse.springframework"); //$NON-NLS-1$
			if ("1.2".equals(springVersion)) {
				springDAOHib2Module = ModuleManager.getModule("Spring_DAO_Hibernate2");
				springDAOHib3Module = ModuleManager.getModule("Spring_DAO");
			} else {
				springDAOHib2Module = ModuleManager.getModule("Spring_2_DAO_Hibernate2");
				springDAOHib3Module = ModuleManager.getModule("Spring_2_DAO");
			}
			// Each DAO module is offered only when it is not already on the classpath. The
			// Hibernate 3 DAO module is added to both the 3.0 and 3.1 lists, so either of those
			// versions can offer it.
			boolean h2InstancePresent = JavaMetaUtils.isContainerOnClasspath(jProject, springDAOHib2Module.getMeLibraryId());
			boolean h3InstancePresent = JavaMetaUtils.isContainerOnClasspath(jProject, springDAOHib3Module.getMeLibraryId());

			if (!h2InstancePresent) {
				validH2LibList.add(springDAOHib2Module);
			}

			if (!h3InstancePresent) {
				validH3LibList.add(springDAOHib3Module);
				validH31LibList.add(springDAOHib3Module);
			}
		}

		// user libs
		String[] userLibs = JavaCore.getUserLibraryNames();
		// Every user library not yet on the classpath is added to all three lists as its String
		// name, so user libraries appear whatever version is chosen.
		for (int i = 0; i < userLibs.length; i++) {
			String lib = userLibs[i];
			IPath libPath = JavaMetaUtils.getUserLibraryPath(lib);
			if (!JavaMetaUtils.isContainerOnClasspath(getJavaProject(), libPath.toString())) {
				validH2LibList.add(lib);
				validH3LibList.add(lib);
				validH31LibList.add(lib);
			}
		}
	}

	/**
	 * Elements are a mix of Module objects and String user library names.
	 */
	public List getCheckedLibraries() {
		return librariesDF.getCheckedElements();
	}

	public boolean hasCheckedLibraries() {
		if (librariesDF.getCheckedSize() > 0)
			return true;
		return false;
	}

	public List getLibraries() {
		return librariesDF.getElements();
	}

	/**
	 * Index 1 of the install-method group is the copy-then-add option; index 0, selected by
	 * default in createControl, only adds to the build path.
	 */
	public boolean isCopyInstallMethod() {
		return libraryInstallMethodDF.isSelected(1);
	}

	/**
	 * Trimmed text of the folder field, which holds the placeholder whenever
	 * doInitCopyLibsLocation has put it there.
	 */
	public String getLibraryInstallLocation() {
		return Util.trimString(copyLibsLocationDF.getText());
	}

	public String getSpringVersion() {
		return springVersion;
	}

	/**
	 * Order matters: initLibraryList must run before doUpdateLibraryList reads the candidate
	 * lists, and the version defaults to 3.1 (index 2) before the list is filled, so the first
	 * list shown is the 3.1 list.
	 */
	public void createControl(Composite parent) {
		initLibraryList();
		initializeDialogUnits(parent);

		// aggregate composite will fill the page
		Composite composite = new Composite(parent, SWT.NONE);
		// SWT defaults
		GridLayout composLayout = new GridLayout();
		GridData composGD = new GridData(GridData.FILL_BOTH);
		composite.setLayout(composLayout);
		composite.setLayoutData(composGD);

		// section: hibernate version
		Composite versionSection = new Composite(composite, SWT.NONE);
		versionSection.setLayout(new GridLayout(3, false));
		versionSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		hibernateVersionDF.doFillIntoGrid(versionSection, 3);
		hibernateVersionDF.setSelection(2, true);
		hibernateVersionDF.setSelection(1, false);
		hibernateVersionDF.setSelection(0, false);

		// The library list holds no elements yet, so hasCheckedLibraries is false here and the
		// project starts with addLibs2Project false and no install folder.
		updateProject();

		createSeparator(composite, 1);

		// section: filters to apply to the checked list of libraries
		Composite linesSection = new Composite(composite, SWT.NONE);
		linesSection.setLayout(new GridLayout(3, false));
		linesSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lb = new Label(linesSection, SWT.NONE);
		lb.setText(Messages.NewHibernateSupportMainWizardPage_select_me_libraries);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		lb.setLayoutData(gd);

		librariesListFiltersDF.doFillIntoGrid(linesSection, 3);
		librariesListFiltersDF.setDialogFieldListener(getAdapter());
		// Only the module filter starts checked, so user libraries are hidden at first.
		// doUpdateLibraryList then fills the list and checks its first entry, and doUpdateLibInfo
		// computes libsHasJars for that entry, before the list widget is created below.
		librariesListFiltersDF.setSelection(SHOW_MODULES_BTN_IDX, true);
		doUpdateLibraryList();
		doUpdateLibInfo();

		Composite list = new Composite(linesSection, SWT.NONE);
		GridLayout listLayout = new GridLayout();
		listLayout.marginHeight = 0;
		listLayout.marginWidth = 0;

		list.setLayout(listLayout);
		GridData listGD = new GridData(GridData.FILL_BOTH);
		listGD.horizontalSpan = 3;
		list.setLayoutData(listGD);

		librariesDF.doFillIntoGrid(list, 3);
		// doFillIntoGrid creates a label and a button box for the list field; both are disposed so
		// only the checked list remains.
		librariesDF.getLabelControl(list).dispose();
		librariesDF.getButtonBox(list).dispose();
		((GridData) librariesDF.getListControl(list).getLayoutData()).grabExcessHorizontalSpace = true;

		Link link = new Link(linesSection, SWT.NONE);
		link.setText("<a href=\"\">" + Messages.NewHibernateSupportMainWizardPage_link_view_edit_libraries + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Opens the preference page with this id, where the library definitions are
				// edited.
				PreferencesUtils.openCapabilitiesPreferences("com.privavik.eclipse.hibernate.preferencepage");
			}
		});
		GridData linkGD = new GridData(GridData.FILL_HORIZONTAL);
		linkGD.horizontalSpan = 3;
		link.setLayoutData(linkGD);

		createSeparator(composite, 1);

		Group dependencyGroup = new Group(composite, SWT.NONE);
		dependencyGroup.setLayout(new GridLayout(3, false));
		dependencyGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		dependencyGroup.setText(Messages.NewHibernateSupportMainWizardPage_groupbox_jar_library_installation);

		libraryInstallMethodDF.doFillIntoGrid(dependencyGroup, 2);
		// Add-only is the default install method, matching the disabled folder field a few lines
		// below.
		libraryInstallMethodDF.setSelection(0, true);
		libraryInstallMethodDF.setDialogFieldListener(getAdapter());
		libraryInstallMethodDF.getLabelControl(dependencyGroup).dispose();

		Composite inner = new Composite(dependencyGroup, SWT.NONE);
		inner.setLayout(new GridLayout(3, false));
		GridData innerGD = new GridData(GridData.FILL_HORIZONTAL);
		innerGD.horizontalIndent = 20;
		innerGD.horizontalSpan = 3;
		inner.setLayoutData(innerGD);
		copyLibsLocationDF.doFillIntoGrid(inner, 3);
		LayoutUtil.setHorizontalGrabbing(copyLibsLocationDF.getTextControl(composite));
		copyLibsLocationDF.setEnabled(false);

		composite.layout();

		// The page starts with an OK status without running validate; validation first runs on the
		// next field change.
		updateStatus(Util.getOKStatus());
		setControl(composite);
	}

	protected boolean shouldShowModules() {
		return librariesListFiltersDF.isSelected(SHOW_MODULES_BTN_IDX);
	}

	protected boolean shouldShowUserLibraries() {
		return librariesListFiltersDF.isSelected(SHOW_USERLIBS_BTN_IDX);
	}

	/**
	 * The folder field is enabled only in copy mode. Outside copy mode, the placeholder is
	 * restored only when the checked libraries hold no jars and the field is empty. In copy mode
	 * an empty field gets a default: for a web project, "/" plus the web root path plus
	 * WEB-INF/lib, so a web root path of WebRoot yields "/WebRoot/WEB-INF/lib"; otherwise empty
	 * text. A field still holding the placeholder is cleared and this method runs again; the
	 * second pass sees empty text and takes the default branch, so it recurses only once.
	 */
	protected void doInitCopyLibsLocation() {
		copyLibsLocationDF.setEnabled(isCopyInstallMethod());

		if (!isCopyInstallMethod()) {
			if (!libsHasJars && Util.isNullOrEmpty(copyLibsLocationDF.getText())) {
				copyLibsLocationDF.setText(NO_SELECTED_LIBS_MGS);
			}
			return;
		}

		if (Util.isNullOrEmpty(copyLibsLocationDF.getText())) {
			if (J2EEProjectUtil.hasWebNature(getProject().getProject())) {
				IWebProject webProject = J2EECore.getDefault().getWebProject(getProject().getProject());
				// Without a web project model the field stays empty.
				if (webProject == null) {
					return;
				}

				IPath defWebLibsLocation = webProject.getWebRootPath().append("WEB-INF/lib"); //$NON-NLS-1$
				copyLibsLocationDF.setText("/" + defWebLibsLocation.toString()); //$NON-NLS-1$
			} else {
				copyLibsLocationDF.setText("");
			}
		} else if (NO_SELECTED_LIBS_MGS.equals(Util.trimString(copyLibsLocationDF.getText()))) {
			copyLibsLocationDF.setText("");
			doInitCopyLibsLocation();
		}
	}

	/** check the modules required by checked Hibernate modules */
	private void selectDependentModulesIfNeeded() {
		List checkedLibraries = getCheckedLibraries();
		if (checkedLibraries == null)
			return;

		Set requiredModules = new HashSet();
		Iterator iter = checkedLibraries.iterator();
		while (iter.hasNext()) {
			Object library = iter.next();
			if (library instanceof Module) {
				Module mod = (Module) library;
				boolean isHibernateModule = HibernateModuleUtil.isHibernateModule(mod);
				if (isHibernateModule) {
					Module[] deps = ModuleManager.getRequiredModules(mod);
					for (int i = 0; i < deps.length; i++)
						requiredModules.add(deps[i]);
				}
			}
		}

		if (requiredModules.isEmpty())
			return;

		// Walks the visible elements rather than the required set, so checks are applied to the
		// exact instances held by the list field.
		iter = getLibraries().iterator();
		while (iter.hasNext()) {
			Object library = iter.next();

			if (library instanceof Module && requiredModules.contains(library)) {
				Module mod = (Module) library;
				if (!librariesDF.isChecked(mod))
					librariesDF.setChecked(mod, true);
			}
		}
	}

	/** update library information */
	private void doUpdateLibInfo() {
		// find out if actual jars/zips are selected
		boolean libsHaveJars = false;

		// Runs before the jar scan so that dependencies checked just now also count toward
		// libsHasJars.
		selectDependentModulesIfNeeded();

		// The loop stops at the first checked library with a non-empty entry list, so only one hit
		// is needed for the flag to become true.
		for (Iterator iter = getCheckedLibraries().iterator(); !libsHaveJars && iter.hasNext();) {
			Object library = iter.next();
			IClasspathEntry[] entries = null;

			if (library instanceof Module) {
				Module mod = (Module) library;
				if (!libsHaveJars) {
					try {
						// A module is resolved through a classpath container built from its
						// library id; a CoreException leaves the flag false for that module and
						// the scan moves on to the next one.
						entries = MEClasspathContainerManager.newMEClasspathContainer(mod.getMeLibraryId()).getClasspathEntries();
						libsHaveJars = !Util.isNullOrEmpty(entries);
					} catch (CoreException e) {
						// module not resolved
						// show libsHaveJars=false
					}
				}
			} else {
				if (!libsHaveJars) {
					// A user library is identified by its String name and resolved through the JDT
					// user library manager.
					entries = JavaModelManager.getUserLibraryManager().getUserLibrary((String) library).getEntries();
					libsHaveJars = !Util.isNullOrEmpty(entries);
				}
			}
		}

		// allow user add libs to project/build path
		libsHasJars = libsHaveJars;
	}

	/**
	 * Opens a folder tree rooted at this page's project that both shows and accepts projects and
	 * folders, sorted by name; it returns the first chosen container, or null on cancel. For web
	 * projects the current field text is used to preselect the matching resource.
	 */
	private IContainer doSelectCopyFolder(boolean projectsOk) {
		Class[] acceptedClasses = new Class[] { IProject.class, IFolder.class };

		TypedElementSelectionValidator validator = new TypedElementSelectionValidator(acceptedClasses, false);
		Class[] filterClasses = new Class[] { IProject.class, IFolder.class };

		TypedViewerFilter filter = new TypedViewerFilter(filterClasses);
		ILabelProvider lp = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();

		ProjectHolderAdapter input = new ProjectHolderAdapter(getProject().getProject());
		ProjectHolderContentProvider cp = new ProjectHolderContentProvider(input);

		FolderSelectionDialog dialog = new FolderSelectionDialog(getShell(), lp, cp);
		dialog.setTitle(Messages.NewHibernateSupportMainWizardPage_dialog_title_folder_selection);
		dialog.setValidator(validator);
		dialog.setMessage(Messages.NewHibernateSupportMainWizardPage_dialog_message_choose_library_folder_for_jar_files);
		dialog.addFilter(filter);
		dialog.setInput(input);
		if (getProject() != null && J2EEProjectUtil.hasWebNature(getProject().getProject())) {
			IResource selectResource = getProject().getProject().findMember(copyLibsLocationDF.getText());
			dialog.setInitialSelection(selectResource);
		}
		dialog.setSorter(new ResourceSorter(ResourceSorter.NAME));

		IContainer container = null;
		if (dialog.open() == Window.OK) {
			container = (IContainer) dialog.getFirstResult();
		}

		return container;
	}

	/**
	 * Order matters: the list is rebuilt before the jar scan, because doUpdateLibraryList changes
	 * which entry is checked; the jar scan runs before doInitCopyLibsLocation, which reads
	 * libsHasJars; validation runs last on the settled state.
	 */
	protected void dialogFieldChanged(DialogField field) {
		if (librariesListFiltersDF == field) {
			doUpdateLibraryList();
		}

		if (this.librariesDF == field || librariesListFiltersDF == field) {
			doUpdateLibInfo();
		}

		if (librariesDF == field || libraryInstallMethodDF == field) {
			doInitCopyLibsLocation();
		}

		updateStatus(validate());
	}

	protected void dialogFieldControlPressed(DialogField field) {
		if (copyLibsLocationDF == field) {
			IContainer folder = doSelectCopyFolder(false);
			if (folder != null) {
				// The chosen folder is stored as "/" plus its project-relative path, so folder
				// lib/hibernate becomes "/lib/hibernate", which validateLibDetails later resolves
				// against the project.
				copyLibsLocationDF.setText("/" + folder.getProjectRelativePath().toString()); //$NON-NLS-1$
			}
		}
	}

	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
	}

	protected void dialogFieldListSelectionChanged(DialogField field) {
	}

	/**
	 * A double click toggles the check mark of the first selected element and then clears the list
	 * selection; an empty selection does nothing.
	 */
	protected void dialogFieldDoubleClicked(DialogField field) {
		if (librariesDF == field) {
			List selectedLibs = librariesDF.getSelectedElements();
			if (selectedLibs.isEmpty())
				return;

			Object lib = selectedLibs.get(0);
			boolean checked = librariesDF.isChecked(lib);
			librariesDF.setChecked(lib, !checked);
			clearSelection();
		}
	}

	/**
	 * Index 0 picks the H2 list, index 1 the H3 list, and anything else the 3.1 list. Modules pass
	 * when the module filter is on and names pass when the user-library filter is on. For example,
	 * with 3.1 selected and only modules shown, [module A, Spring DAO, "MyLib"] shows A and Spring
	 * DAO and checks A. Every rebuild replaces earlier check marks with a check on the first entry
	 * only.
	 */
	protected void doUpdateLibraryList() {
		ArrayList libList;
		if (hibernateVersionDF.isSelected(0))
			libList = validH2LibList;
		else if (hibernateVersionDF.isSelected(1))
			libList = validH3LibList;
		else
			libList = validH31LibList;

		ArrayList filteredList = new ArrayList(libList.size());
		for (Iterator iter = libList.iterator(); iter.hasNext();) {
			Object library = iter.next();
			if (shouldShowModules() && library instanceof Module) {
				filteredList.add(library);
			} else {
				if (shouldShowUserLibraries() && library instanceof String) {
					filteredList.add(library);
				}
			}
		}

		// The listener is detached so that removing, adding and checking elements does not
		// re-enter dialogFieldChanged; the finally block reattaches it even if an update throws.
		librariesDF.setDialogFieldListener(null);
		try {
			librariesDF.removeAllElements();
			librariesDF.addElements(filteredList);
			if (filteredList.size() > 0)
				librariesDF.setChecked(filteredList.get(0), true);
		} finally {
			librariesDF.setDialogFieldListener(getAdapter());
		}
	}

	/**
	 * Runs the Spring check, the library list check and the detail check in that order, returning
	 * the first ERROR at once. Otherwise the results are folded together through Util.mostSevere.
	 * Of the three checks, only validateLibDetails can produce ERROR; for example, a WARNING for
	 * an empty checked list and an INFO for missing jars both reach the fold and are combined.
	 */
	protected IStatus validate() {
		IStatus status = OK_STATUS;
		IStatus validationStatus = OK_STATUS;

		// check required Spring library
		IStatus checkStatus = validateSpringLibRequiredAndChecked();
		if (checkStatus.getCode() == IStatus.ERROR)
			return checkStatus;

		status = validationStatus;
		validationStatus = Util.mostSevere(checkStatus, status);

		// check library list
		checkStatus = validateLibList();
		if (checkStatus.getCode() == IStatus.ERROR)
			return checkStatus;

		status = validationStatus;
		validationStatus = Util.mostSevere(checkStatus, status);

		// check details
		checkStatus = validateLibDetails();
		if (checkStatus.getCode() == IStatus.ERROR)
			return checkStatus;

		status = validationStatus;
		validationStatus = Util.mostSevere(checkStatus, status);

		return validationStatus;
	}

	/**
	 * An empty checked list gives a WARNING rather than an ERROR, so it never stops validate
	 * early.
	 */
	protected IStatus validateLibList() {
		IStatus status = OK_STATUS;

		if (getCheckedLibraries().isEmpty()) {
			status = new StatusInfo(IStatus.WARNING, Messages.NewHibernateSupportMainWizardPage_dialog_warning_no_libraries_selected);
		}

		return status;
	}

	/**
	 * With no jars in the checked libraries this returns INFO without looking at the folder, and
	 * add-only mode returns OK. In copy mode, a string that is not a valid path gives ERROR; a
	 * path not present in the project gives INFO that the folder will be created; an empty path or
	 * one resolving to the project itself gives a WARNING. For example, "/WebRoot/WEB-INF/lib" not
	 * yet present yields the INFO.
	 */
	protected IStatus validateLibDetails() {
		IStatus status = OK_STATUS;

		if (!libsHasJars) {
			status = new StatusInfo(IStatus.INFO, Messages.NewHibernateSupportMainWizardPage_dialog_info_no_jars_in_selected_libraries);
			return status;
		}

		if (!isCopyInstallMethod()) {
			return status;
		}

		String folderPath = Util.trimString(copyLibsLocationDF.getText());
		IProject project = getProject().getProject();
		if (!Path.ROOT.isValidPath(folderPath)) {
			status = new StatusInfo(IStatus.ERROR, Messages.NewHibernateSupportMainWizardPage_dialog_error_invalid_library_folder);
		} else if (!project.exists(new Path(folderPath))) {
			status = new StatusInfo(IStatus.INFO, Messages.NewHibernateSupportMainWizardPage_dialog_info_library_folder_will_be_created);
		} else if (Util.isNullOrEmpty(folderPath) || project.findMember(new Path(folderPath)) == project) {
			status = new StatusInfo(IStatus.WARNING, Messages.NewHibernateSupportMainWizardPage_dialog_warning_libraries_added_root_folder);
		}

		return status;
	}

	/**
	 * For non-Spring projects this is always OK. For 3.0 or 3.1 it warns when the Hibernate 3 DAO
	 * module was offered but left unchecked, and for 2 it does the same with the Hibernate 2 DAO
	 * module. A DAO module already on the classpath is never offered, so it raises no warning.
	 */
	protected IStatus validateSpringLibRequiredAndChecked() {
		IStatus status = OK_STATUS;

		if (!SpringCoreUtils.isSpringProject(getProject())) {
			return status;
		}

		List checkedLibs = getCheckedLibraries();

		if (isHibernate3() && validH3LibList.contains(springDAOHib3Module) && !checkedLibs.contains(springDAOHib3Module)) {
			status = new StatusInfo(IStatus.WARNING, Messages.NewHibernateSupportMainWizardPage_dialog_warning_hibernate3_requires_orm_module);
		} else {
			if (!isHibernate3() && validH2LibList.contains(springDAOHib2Module) && !checkedLibs.contains(springDAOHib2Module)) {
				status = new StatusInfo(IStatus.WARNING, Messages.NewHibernateSupportMainWizardPage_dialog_warning_hibernate2_requires_orm_module);
			}
		}

		return status;
	}

	/**
	 * Clears the list selection by passing an ISelection that always reports itself empty. The
	 * flag stops nested calls made while selectElements runs, and the finally block always resets
	 * it.
	 */
	protected void clearSelection() {
		try {
			if (!clearingSelection) {
				ISelection selection = new ISelection() {
					public boolean isEmpty() {
						return true;
					}
				};
				clearingSelection = true;
				librariesDF.selectElements(selection);
			}
		} finally {
			clearingSelection = false;
		}
	}

	/**
	 * Writes into the shared HibernateProject instance in place. Version strings follow the radio
	 * index: "2.1", "3.0" or "3.1". The install folder and build-path flag are set only when at
	 * least one library is checked; otherwise the folder is null and the flag false.
	 */
	protected void updateProject() {
		HibernateProject oldProject = getHibernateProject();
		HibernateProject newProject = oldProject;

		newProject.setProject(getProject());
		if (hibernateVersionDF.isSelected(0))
			newProject.setVersion("2.1");
		else if (hibernateVersionDF.isSelected(1))
			newProject.setVersion("3.0");
		else
			newProject.setVersion("3.1");
		newProject.setAddLibs2Project(hasCheckedLibraries());
		if (newProject.isAddLibs2Project()) {
			newProject.setLibInstallFolder(Util.trimString(copyLibsLocationDF.getText()));
			newProject.setAddLibs2Classpath(true);
		} else {
			newProject.setLibInstallFolder(null);
			newProject.setAddLibs2Classpath(false);
		}
	}

	/**
	 * Shows the project name on a label spanning 3 columns, then the version group with index 1
	 * (3.0) selected and index 0 cleared; index 2 is left as it was.
	 */
	protected void createProjectControls(Composite groupComposite, int numColumns) {
		Label label = new Label(groupComposite, SWT.NONE);
		label.setText(Messages.NewHibernateSupportMainWizardPage_label_project);
		Label projectLabel = new Label(groupComposite, SWT.NONE);
		projectLabel.setText(Util.trimString(getHibernateProject().getName()));
		LayoutUtil.setHorizontalSpan(projectLabel, 3);

		hibernateVersionDF.doFillIntoGrid(groupComposite, numColumns);
		hibernateVersionDF.setSelection(1 /* .30 */, true);
		hibernateVersionDF.setSelection(0 /* .20 */, false);
	}

	/**
	 * Same chain as dialogFieldChanged, but it also reacts to the version field and syncs the
	 * project first, so updateProject sees the check marks from before this change is applied to
	 * the list.
	 */
	public void typePageDialogFieldChanged(DialogField field) {
		updateProject();

		if (librariesListFiltersDF == field || hibernateVersionDF == field) {
			doUpdateLibraryList();
		}

		if (this.librariesDF == field || librariesListFiltersDF == field || hibernateVersionDF == field) {
			doUpdateLibInfo();
		}

		if (librariesDF == field || libraryInstallMethodDF == field) {
			doInitCopyLibsLocation();
		}

		updateStatus(validate());
	}

	public void listAdapterSelectionChanged(DialogField field) {
	}

	public void typePageChangeControlPressed(DialogField field) {
		if (copyLibsLocationDF == field) {
			// Uses selectCopyLibFolder, which accepts only folders, and stores the result in the
			// same "/"-prefixed project-relative form.
			IContainer folder = selectCopyLibFolder();
			if (folder != null) {
				copyLibsLocationDF.setText("/" + folder.getProjectRelativePath().toString()); //$NON-NLS-1$
			}
		}
	}

	public void typePageCustomButtonPressed(DialogField field, int index) {
	}

	protected IStatus validateXXX() {
		IStatus status = OK_STATUS;
		IStatus validationStatus = OK_STATUS;

		status = validationStatus;
		validationStatus = validateLibList();
		if (validationStatus.getCode() == IStatus.ERROR)
			return validationStatus;
		validationStatus = Util.mostSevere(status, validationStatus);

		status = validationStatus;
		validationStatus = validateLibDetails();
		if (validationStatus.getCode() == IStatus.ERROR)
			return validationStatus;
		validationStatus = Util.mostSevere(status, validationStatus);

		status = validationStatus;
		validationStatus = validateCopyLibLocation();
		if (validationStatus.getCode() == IStatus.ERROR)
			return validationStatus;
		validationStatus = Util.mostSevere(status, validationStatus);

		return validationStatus;
	}

	protected IStatus validateCopyLibLocation() {
		return OK_STATUS;
	}

	/**
	 * The filter shows projects and folders so the tree can be browsed, but the validator accepts
	 * only folders, so the project itself cannot be confirmed. It returns null on cancel.
	 */
	private IContainer selectCopyLibFolder() {
		Class[] acceptedClasses = new Class[] { IFolder.class };
		TypedElementSelectionValidator validator = new TypedElementSelectionValidator(acceptedClasses, false);
		acceptedClasses = new Class[] { IProject.class, IFolder.class };
		TypedViewerFilter filter = new TypedViewerFilter(acceptedClasses);

		ILabelProvider lp = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();
		ProjectHolderAdapter input = new ProjectHolderAdapter(getProject());
		ProjectHolderContentProvider cp = new ProjectHolderContentProvider(input);

		FolderSelectionDialog dialog = new FolderSelectionDialog(getShell(), lp, cp);
		dialog.setTitle(NewWizardMessages.OutputLocationDialog_ChooseOutputFolder_title);
		dialog.setValidator(validator);
		dialog.setMessage(Messages.NewHibernateSupportMainWizardPage_dialog_message_choose_library_folder);
		dialog.addFilter(filter);
		dialog.setInput(input);
		if (getProject() != null && J2EEProjectUtil.hasWebNature(getProject())) {
			IResource selectResource = getProject().findMember(copyLibsLocationDF.getText());
			dialog.setInitialSelection(selectResource);
		}
		dialog.setSorter(new ResourceSorter(ResourceSorter.NAME));

		if (dialog.open() == Window.OK) {
			return (IContainer) dialog.getFirstResult();
		}

		return null;
	}

	/**
	 * True for both 3.0 and 3.1, since only index 0 means Hibernate 2.
	 */
	public boolean isHibernate3() {
		return !hibernateVersionDF.isSelected(0);
	}

}
