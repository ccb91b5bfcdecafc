/*
 * Builds and runs a wizard page where the user picks a reverse-engineering settings file and
 * strategy class, sets generation options, and edits the file's custom JDBC-to-type mappings in a
 * table. Option values and the settings-file path come either from the Hibernate project (mode 0)
 * or from project preferences read through GenerateArtifactsJob (other modes). refreshPage must
 * run after createControl, because it fills widgets that createControl builds. It loads the file
 * once per active project into a HibernateREFile and a DOMReverseEngineeringDefinition, which feed
 * the table. Table buttons edit that DOM definition in place, and save writes it back.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.ListDialogField;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.portability.wizard.Separator;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.HibernateREFile;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.hibernate.eclipse.console.model.ITypeMapping;
import org.hibernate.eclipse.console.utils.DialogSelectionHelper;
import org.hibernate.eclipse.console.wizards.NewReverseEngineeringFileWizard;
import org.hibernate.eclipse.console.wizards.TreeToTableComposite;
import org.hibernate.eclipse.console.wizards.TypeMappingCellModifier;
import org.hibernate.eclipse.console.wizards.TypeMappingContentProvider;
import org.hibernate.eclipse.console.wizards.TypeMappingLabelProvider;
import org.hibernate.eclipse.mapper.model.DOMReverseEngineeringDefinition;

public class NewHibernateRETypeMappingWizardPage extends
		NewHibernateWizardPage {

	protected static final String PAGE_NAME = "NEW_HIBERNATE_RE_TYPE_MAPPING"; //$NON-NLS-1$
	
	private static final String DEFAULT_RE_FILE = "hibernate.reveng.xml"; //$NON-NLS-1$
	private static final String JPA_RE_FILE = "jpa.reveng.xml"; //$NON-NLS-1$
	
	public static final int WIZARD_HEIGHT = 200;

	/*
	 * Management buttons
	 * 0 - ADD DEFAULT TYPE MAPPING
	 * 1 - REMOVE SELECTED TYPE MAPPINGS
	 * 2 - MOVE SELECTED TYPE MAPPINGS UP
	 * 3 - MOVE SELECTED TYPE MAPPINGS DOWN
	 */
	private ListDialogField typeMappingDF;

	/*
	 * Data
	 */
	private IFile reFile;
	private HibernateREFile hibernateREFile;
	private DOMReverseEngineeringDefinition reDefinition;
	
	private StringButtonDialogField revEngFileDF;
	private StringButtonDialogField reStrategyDF;
	private SelectionButtonDialogFieldGroup defaultTypesDF;
	private ComboDialogField generatorTypeDF;
	private SelectionButtonDialogField basicTypeDF;
	private SelectionButtonDialogField generateVersionDF;
	private IProject activeProject;
	private SelectionButtonDialogField m2mDF;
	private boolean ejb3Mode;
	private boolean jpaMode;

	/*
	 * artifactGenMode: 0 - Hibernate mapping, 1 - EJB3, 2 - JPA
	 */
	public NewHibernateRETypeMappingWizardPage(HibernateProject hibernateProject,
			int artifactGenMode) {
		// Any artifactGenMode other than 0 or 1 gets the JPA title, but jpaMode is set only for
		// exactly 2; for example, 3 gives the JPA title with ejb3Mode true and jpaMode false.
		super(PAGE_NAME, hibernateProject);
		if ( artifactGenMode == 0 ) {
			setTitle( Messages.NewHibernateArtifactWizardPage_dialog_title_hibernate_mapping_artifact_generation );
		} else if ( artifactGenMode == 1 ) {
			setTitle( Messages.NewHibernateArtifactWizardPage_dialog_title_ejb3_artifact_generation );
		} else {
			setTitle( Messages.NewHibernateRETypeMappingWizardPage_dialog_title_jpa_generation );
		}
		setDescription(Messages.NewHibernateRETypeMappingWizardPage_dialog_description_configure_type_mapping_details);
		// Every non-zero mode counts as EJB3, so modes 1 and 2 both hide the Hibernate-only
		// widgets and use jpa.reveng.xml as the default file name.
		ejb3Mode = artifactGenMode != 0;
		jpaMode = artifactGenMode == 2;
	}

	public void createControl(Composite parent) {
		// Dialog units must be set up before any field computes sizes from them, so this call
		// comes first.
		initializeDialogUnits(parent);

		Composite container = new Composite(parent, SWT.NULL);
		// Three columns: every field below fills all of them, so each field sits on its own row.
		GridLayout layout = new GridLayout(3, false);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		container.setLayout(layout);

		revEngFileDF = new StringButtonDialogField(getAdapter());
		revEngFileDF.setLabelText(Messages.NewHibernateRETypeMappingWizardPage_label_re_settings_file);
		revEngFileDF
				.setButtonLabel(Messages.NewHibernateRETypeMappingWizardPage_button_setup);
		revEngFileDF.doFillIntoGrid(container, 3);
		LayoutUtil.setHorizontalGrabbing(revEngFileDF.getTextControl(container));
		// The path text is read-only, so the user can change the settings file only through the
		// Setup button handled in typePageChangeControlPressed.
		revEngFileDF.getTextControl(container).setEnabled(false);

		reStrategyDF = DialogFieldUtil.createTextFieldWithBrowseButton(container, Messages.NewHibernateRETypeMappingWizardPage_label_re_strategy,
				getAdapter(), getAdapter(), 0, ""); //$NON-NLS-1$

		// In EJB3 or JPA mode these four-value widgets are never created and stay null. The
		// getters and refreshPage check ejb3Mode before touching them.
		if (!ejb3Mode) {
			defaultTypesDF = new SelectionButtonDialogFieldGroup(SWT.RADIO,
					new String[] { Messages.NewHibernateRETypeMappingWizardPage_radio_java_types, Messages.NewHibernateRETypeMappingWizardPage_radio_hibernate_types }, 3);
			defaultTypesDF.setLabelText(Messages.NewHibernateRETypeMappingWizardPage_label_type_mapping);
			defaultTypesDF.doFillIntoGrid(container, 3);

			generatorTypeDF = new ComboDialogField(SWT.DROP_DOWN);
			generatorTypeDF.setLabelText(Messages.NewHibernateRETypeMappingWizardPage_label_id_generator);
			generatorTypeDF.setItems(HibernateUtils.IDENTIFIER_GENERATOR_TYPES);
			generatorTypeDF.doFillIntoGrid(container, 3);
			generatorTypeDF.setDialogFieldListener(getAdapter());

			basicTypeDF = new SelectionButtonDialogField(SWT.CHECK);
			basicTypeDF.setLabelText(Messages.NewHibernateRETypeMappingWizardPage_check_generate_basic_typed_ids);
			basicTypeDF.doFillIntoGrid(container, 3);
		}
		
		generateVersionDF = new SelectionButtonDialogField(SWT.CHECK);
		generateVersionDF.setLabelText(Messages.NewHibernateRETypeMappingWizardPage_check_generate_version_and_timestamp);
		generateVersionDF.doFillIntoGrid(container, 3);
		
		m2mDF = new SelectionButtonDialogField(SWT.CHECK);
		m2mDF.setLabelText(Messages.NewHibernateRETypeMappingWizardPage_check_enable_m2m);
		m2mDF.doFillIntoGrid(container, 3);
		
		Separator separator = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.doFillIntoGrid(container, 3);
		
		// A nested three-column grid with no margins holds the label and table, so they line up
		// with the outer fields.
		Composite localContainer = new Composite(container, SWT.NULL);
		layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		localContainer.setLayout(layout);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 3;
		localContainer.setLayoutData(gridData);
		
		Label label = new Label(localContainer, SWT.NONE);
		label.setText(Messages.NewHibernateRETypeMappingWizardPage_label_customized_type_mappings);
		LayoutUtil.setHorizontalSpan( label, 2 );

		typeMappingDF = new ListDialogField(getAdapter(),
				new String[] {
				Messages.NewHibernateRETypeMappingWizardPage_button_add, 
				Messages.NewHibernateRETypeMappingWizardPage_button_remove, 
				Messages.NewHibernateRETypeMappingWizardPage_button_up, 
				Messages.NewHibernateRETypeMappingWizardPage_button_down },
				new TypeMappingLabelProvider()) {
			protected int getListStyle() {
				// & binds tighter than |, so this is (style & ~MULTI) | SINGLE: at most one row
				// can be selected, and doForAllSelected handles at most one mapping per press.
				return super.getListStyle() & ~SWT.MULTI | SWT.SINGLE;
			}

			protected boolean managedButtonPressed(int index) {
				// Returning false means the list runs no built-in handling for these buttons; the
				// work is done in typePageCustomButtonPressed.
				return false;
			}
		};
		ListDialogField.ColumnsDescription columnsDesc = 
			new ListDialogField.ColumnsDescription( 
					new String[] {
					Messages.NewHibernateRETypeMappingWizardPage_column_jdbc_type, 
					!ejb3Mode ? Messages.NewHibernateRETypeMappingWizardPage_column_hibernate_type : Messages.NewHibernateRETypeMappingWizardPage_column_java_type, 
					Messages.NewHibernateRETypeMappingWizardPage_column_length, 
					Messages.NewHibernateRETypeMappingWizardPage_column_scale, 
					Messages.NewHibernateRETypeMappingWizardPage_column_precision, 
					Messages.NewHibernateRETypeMappingWizardPage_column_not_null },
					true );
		
		typeMappingDF.setTableColumns(columnsDesc);
		typeMappingDF.setRemoveButtonIndex(1);
		typeMappingDF.setUpButtonIndex(2);
		typeMappingDF.setDownButtonIndex(3);
		typeMappingDF.doFillIntoGrid(localContainer, 3);

		TableViewer tmViewer = typeMappingDF.getTableViewer();
		// The table starts with no input; updateFieldsFromDef later sets the loaded definition as
		// input.
		tmViewer.setInput(null);
		// The order of these property names must match the cellEditors indices below: 0 and 1 are
		// nullable text, 2 to 4 are integers, and 5 is the not-null state editor.
		tmViewer.setColumnProperties(new String[] { "jdbctype", "hibernatetype", "length", "scale", "precision", "not-null" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		tmViewer.setContentProvider(new TypeMappingContentProvider(tmViewer));
		CellEditor[] cellEditors = new CellEditor[tmViewer.getColumnProperties().length];
		cellEditors[0] = new TreeToTableComposite.NullableTextCellEditor(tmViewer.getTable());
		cellEditors[1] = new TreeToTableComposite.NullableTextCellEditor(tmViewer.getTable());
		cellEditors[2] = new TreeToTableComposite.IntegerCellEditor(tmViewer.getTable());
		cellEditors[3] = new TreeToTableComposite.IntegerCellEditor(tmViewer.getTable());
		cellEditors[4] = new TreeToTableComposite.IntegerCellEditor(tmViewer.getTable());
		cellEditors[5] = new TreeToTableComposite.MultiStateCellEditor(tmViewer.getTable(), 3, 2);
		tmViewer.setCellEditors(cellEditors);
		tmViewer
				.setCellModifier(new TypeMappingCellModifier(tmViewer));

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 300;
		gd.heightHint = 200;
		gd.horizontalSpan = 2;
		// The list takes two of the nested grid's three columns, with a 300 by 200 size hint.
		typeMappingDF.getListControl(localContainer).setLayoutData(gd);

		setControl(container);
	}
	
	public void save() {
		// Nothing is written until a settings file has been opened by updatedDOMREDefinition.
		if (hibernateREFile != null) {
			hibernateREFile.save();
		}
	}

	public void refreshPage() {
		// Call this each time the page is shown. It reloads options only when the project has
		// changed, then checks whether the settings file changed.
		HibernateProject hibProject = getHibernateProject();
		IProject project = hibProject.getProject();
		// This comparison must run before updatedDOMREDefinition below, because getRESettingsFile
		// sets activeProject to the current project. If the order were reversed, the options would
		// never be reloaded.
		if (project != activeProject) { //active project changed
			if (!ejb3Mode) { //setup values
				// In mode 0 every option comes from the Hibernate project. Null key generators are
				// shown as empty text by setComboText.
				hibProject.enableLoadPolicy();
				setComboText(generatorTypeDF, hibProject.getKeyGenerator());
				boolean useJavaTypes = hibProject.isUseJavaTypes();
				// The two radio buttons are set to opposite values, so exactly one of Java types
				// and Hibernate types is selected.
				defaultTypesDF.setSelection(0, useJavaTypes);
				defaultTypesDF.setSelection(1, !useJavaTypes);
				basicTypeDF.setSelection(hibProject.getGenBasicCompId());
				generateVersionDF.setSelection(hibProject.getGenVersionTag()); 
				m2mDF.setSelection(hibProject.getDetectM2M()); 
				reStrategyDF.setText(hibProject.getREStrategyClass());
			} else {
				// Preferences may be absent (null). In that case the version, many-to-many and
				// strategy fields keep their current values.
				IEclipsePreferences projectPrefs = GenerateArtifactsJob.getProjectSettings(project, jpaMode);
				if (projectPrefs != null) {
					generateVersionDF.setSelection(projectPrefs.getBoolean("generate.version", false));
					m2mDF.setSelection(projectPrefs.getBoolean("detect.m2m", false));
					reStrategyDF.setText(projectPrefs.get("re.strategy", ""));
				}
			}
		}

		//check whether the reverse engineering settings source changed
		DOMReverseEngineeringDefinition newReDef = updatedDOMREDefinition(true);
		// Identity comparison: the table is rebound only when a different definition object came
		// back. This includes null when no file could be resolved.
		if (newReDef != reDefinition) {
			this.reDefinition = newReDef;
			updateFieldsFromDef();
		}
	}
	
	private void setFieldText(StringDialogField field, String text) {
		// Null text is shown as an empty field.
		if (text == null) {
			text = ""; //$NON-NLS-1$
		}
		field.setTextWithoutUpdate(text);
	}

	private void setComboText(ComboDialogField field, String text) {
		if (text == null) {
			text = ""; //$NON-NLS-1$
		}
		field.setTextWithoutUpdate(text);
	}

	public void updateFieldsFromDef( ) {
		// Rebinds the mapping table to the current definition. A null definition empties the
		// table.
		typeMappingDF.getTableViewer().setInput( 
				reDefinition );
	}

	public DOMReverseEngineeringDefinition getDOMReverseEngineeringDefinition() {
		// Loads the definition on demand from the path in the text field.
		return getDOMReverseEngineeringDefinition( false );
	}
	
	public DOMReverseEngineeringDefinition getDOMReverseEngineeringDefinition(boolean loadOnly) {
		// With loadOnly true, this returns whatever is loaded, possibly null, and never resolves
		// or creates a file.
		if (reDefinition == null && !loadOnly) {
			reDefinition = updatedDOMREDefinition(false);
			updateFieldsFromDef();
		}
		return reDefinition;
	}

	/**
	 * Returns null, and forgets reFile, when no settings file can be resolved. If the resolved
	 * file equals the open one and its definition is loaded, that definition is returned, so its
	 * in-memory edits are kept.
	 */
	private DOMReverseEngineeringDefinition updatedDOMREDefinition(boolean fromProject) {
		// fromProject true reads the path from project settings; false reads the text field.
		IFile reSettingsFile = getRESettingsFile(fromProject);
		if (reSettingsFile == null) {
			reFile = null;
			return null;
		}
		// Same file and already loaded: keep the existing definition, so unsaved table edits
		// survive a page refresh.
		if (reSettingsFile.equals(reFile) && reDefinition != null) {
			return reDefinition;
		}
		// The previous HibernateREFile is released before being replaced, so only one file is held
		// open at a time.
		release();
		reFile = reSettingsFile;
		hibernateREFile = new HibernateREFile(reFile);
		IDOMDocument document = hibernateREFile.getXMLDocument();
		return new DOMReverseEngineeringDefinition(document);
	}

	public void release() {
		// Safe to call before any file is opened; otherwise it passes the release on to the
		// current HibernateREFile.
		if (hibernateREFile != null) {
			hibernateREFile.release();
		}
	}

	/**
	 * Resolves the settings file from the field or from project settings and keeps the path field
	 * in sync. It creates the file if it is missing and returns null when no file can be used.
	 */
	private IFile getRESettingsFile(boolean fromProject) {
		String revSettingsPath;
		if (!fromProject) {
			revSettingsPath = revEngFileDF.getText().trim();
		} else {
			IProject project = getHibernateProject().getProject();
			// The project's file was already resolved for this project, so the cached reFile is
			// returned without re-reading settings.
			if (project == activeProject) {
				return reFile; //already opened for project
			}
			activeProject = project;
			if (!ejb3Mode) {
				revSettingsPath = getHibernateProject().getRESettingsFile();
			} else {
				// Missing preferences are treated the same as an empty path, so the project has no
				// settings file configured.
				IEclipsePreferences projectPrefs = GenerateArtifactsJob.getProjectSettings(project, jpaMode);
				if (projectPrefs != null) {
					revSettingsPath = projectPrefs.get("re.settings", ""); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					revSettingsPath = ""; //$NON-NLS-1$
				}
			}
		}
		if (Util.isNullOrEmpty(revSettingsPath)) { //no file set up
			// A project with no configured file leaves the page with no file. A field-driven load
			// instead falls back to a default path in the project root.
			if (fromProject) {
				revEngFileDF.setTextWithoutUpdate(""); //$NON-NLS-1$
				return null;
			}
			// Example: project "shop" in mode 0 gives "/shop/hibernate.reveng.xml"; in EJB3 or JPA
			// mode it gives "/shop/jpa.reveng.xml".
			revSettingsPath = "/" + getHibernateProject().getProject().getName() + "/" //$NON-NLS-1$ //$NON-NLS-2$
					+ (ejb3Mode ? JPA_RE_FILE : DEFAULT_RE_FILE);
			revEngFileDF.setTextWithoutUpdate(revSettingsPath);
		} else if (fromProject) {
			revEngFileDF.setTextWithoutUpdate(revSettingsPath);
		}
		IFile reSettingsFile;
		try {
			// A path that getFile rejects with IllegalArgumentException clears the field and
			// yields no file.
			reSettingsFile= Util.getWorkspaceRoot().getFile(new Path(revSettingsPath));
		}
		catch (IllegalArgumentException iae) {
			revEngFileDF.setTextWithoutUpdate(""); //$NON-NLS-1$
			return null;
		}
		if (reSettingsFile == null || !reSettingsFile.exists()) {
			try {
				// A missing file is created from the new-file wizard's initial content, with force
				// true. On any failure the error is logged, the field is cleared and null is
				// returned.
				InputStream stream = NewReverseEngineeringFileWizard.openContentStream(null);
				reSettingsFile.create(stream, true, null);
				stream.close();
			} catch (Exception e) {
				HibernateCore.getDefault().log("Cannot create RE settings file", e); //$NON-NLS-1$
				revEngFileDF.setTextWithoutUpdate(""); //$NON-NLS-1$
				return null;
			}
		}
		return reSettingsFile;
	}

	public void typePageChangeControlPressed(DialogField field) {
		if (field == revEngFileDF) {
			// The default dialog button follows the field: "create new" (0) when no path is set,
			// "use existing" (1) when one is.
			IPath reSettingsFile = getReverseEngineeringSettingsFile();
			int choice = 0;
			if (reSettingsFile != null) choice = 1;
			MessageDialog msg = new MessageDialog(
					getShell(),
					Messages.NewHibernateRETypeMappingWizardPage_dialog_title_setup_re,
					null, 
					Messages.NewHibernateRETypeMappingWizardPage_dialog_message_create_new_use_existing, 
					MessageDialog.QUESTION,
					new String[] { Messages.NewHibernateRETypeMappingWizardPage_button_create_new, Messages.NewHibernateRETypeMappingWizardPage_button_use_existing,
							IDialogConstants.CANCEL_LABEL },
					choice);
			int code = msg.open();
			// Button codes match the array order: 0 create, 1 use existing. Cancel or closing the
			// dialog gives another code, and nothing changes.
			if (code == 0) { //create new
				NewReverseEngineeringFileWizard wizard = new NewReverseEngineeringFileWizard(ejb3Mode);
				wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(getHibernateProject().getProject()));
				final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				WizardDialog dialog = new WizardDialog(workbenchWindow.getShell(), wizard);
				dialog.open();
				IPath newReFile = wizard.getCreatedFilePath();
				if (newReFile != null) {
					revEngFileDF.setText(newReFile.toString());
					// Clearing reDefinition forces getDOMReverseEngineeringDefinition to reload
					// from the new path text, instead of returning the old definition.
					reDefinition = null;
					getDOMReverseEngineeringDefinition();
				}
			} else if (code == 1) { //use existing
				IPath[] filePath = DialogSelectionHelper.chooseFileEntries(getShell(),
						reSettingsFile, new IPath[0], Messages.NewHibernateRETypeMappingWizardPage_dialog_title_select_re_file, 
						Messages.NewHibernateRETypeMappingWizardPage_dialog_message_choose_re_file, new String[] { "reveng.xml" }, false, false, true); //$NON-NLS-1$
				// Only a single chosen file is accepted; a null result or any other count leaves
				// the settings unchanged.
				if (filePath != null && filePath.length == 1) {
					revEngFileDF.setText(filePath[0].toString());
					reDefinition = null;
					getDOMReverseEngineeringDefinition();
				}
			}
		} else if (field == reStrategyDF) {
			Shell shell = getShell();
			IJavaProject javaProject = getJavaProject();
			try {
				// User strategies are chosen from subclasses of this class, looked up on the
				// project's classpath.
				IType clazz = javaProject.findType( "org.hibernate.cfg.reveng.DelegatingReverseEngineeringStrategy" ); //$NON-NLS-1$
				if (clazz != null) {
					ITypeHierarchy typeHierarchy = clazz.newTypeHierarchy(javaProject, new NullProgressMonitor());
					IType[] subclasses = typeHierarchy.getAllSubtypes( clazz );
					// A hierarchy that reports exactly one subtype is handled like a missing
					// class, so the information dialog is shown instead of the type chooser.
					if (subclasses.length == 1) clazz = null;
				}
				if (clazz == null) {
					MessageDialog dialog = new MessageDialog( getShell(), Messages.NewHibernateRETypeMappingWizardPage_title_no_re_strategy_found, null, null, MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0 ) {
						// The dialog is built with a null message, and the text is shown through
						// this Link, whose selection opens a help page in the workbench help
						// system.
						protected Control createMessageArea(Composite composite) {
							super.createMessageArea(composite);
							Link link = new Link(composite, SWT.WRAP);
							link.setText(Messages.NewHibernateRETypeMappingWizardPage_message_no_delegating_strategy_found);
							link.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/com.privavik.myeclipse.doc/html/quickstarts/hibernate/index.html#5-6"); //$NON-NLS-1$
								}
							});
							GridData data = new GridData(GridData.FILL_HORIZONTAL);
							data.widthHint = 450;
							link.setLayoutData(data);
							return composite;
						}
					};
					dialog.open();
					return;
				}

				// The chooser lists classes only, within the hierarchy of the delegating strategy,
				// with single selection and an initial "*" filter.
				SelectionDialog dialog = JavaUI.createTypeDialog(shell,
						new ProgressMonitorDialog(shell), SearchEngine.createHierarchyScope( clazz ), 
						IJavaElementSearchConstants.CONSIDER_CLASSES, false, "*",  //$NON-NLS-1$
						new ProjectHierarchySelectionExtension(javaProject));
				dialog.setMessage(Messages.NewHibernateRETypeMappingWizardPage_message_select_subclass_defaultrestrategy);
				dialog.setTitle(Messages.NewHibernateRETypeMappingWizardPage_title_select_re_strategy);
				int result = dialog.open();
				if (result == Window.OK) {
					// With single selection, an OK result holds one IType, and its fully qualified
					// name becomes the strategy text.
					IType resultType = (IType)dialog.getResult()[0];
					reStrategyDF.setText(resultType.getFullyQualifiedName());
				}
			} catch (JavaModelException jme) {
				HibernateCore.getDefault().log( jme );
			}
		}
	}

	public void typePageCustomButtonPressed(DialogField field, int index) {
		if (field == typeMappingDF) {
			// Index 0 adds a row; indexes 1 to 3 match the remove, up and down buttons registered
			// in createControl.
			switch(index) {
			case 0: createDefaultTypeMapping(); break;
			case 1:	doForAllSelected(index); break;
			case 2: doForAllSelected(index); break;
			case 3: doForAllSelected(index); break;
			}
			// Refreshed after every button so the table shows the changes made to the DOM
			// definition.
			typeMappingDF.refresh();
		} 
	}

	public IPath getReverseEngineeringSettingsFile() {
		// Whitespace-only text counts as empty: "  " gives null.
		String path = revEngFileDF.getText().trim();
		if (Util.isNullOrEmpty(path)) {
			return null;
		}
		return new Path(path);
	}
	
	public String getREStrategy() {
		return reStrategyDF.getText().trim();
	}
	
	private void createDefaultTypeMapping() {
		// Loads the definition first if needed, which may resolve or create the settings file.
		DOMReverseEngineeringDefinition revEngDef = getDOMReverseEngineeringDefinition();
		ITypeMapping typeMapping = revEngDef.createTypeMapping();
		// Each new row starts as VARCHAR mapped to "string", and the user edits it in the table.
		typeMapping.setJDBCType( "VARCHAR" ); //$NON-NLS-1$
		typeMapping.setHibernateType( "string" ); //$NON-NLS-1$
		revEngDef.addTypeMapping( typeMapping );
	}
	
	private void doForAllSelected(int action) { 
		// The table is single-select, so this list holds zero or one mapping. With zero, nothing
		// happens.
		List selected = typeMappingDF.getSelectedElements();
		Iterator iterator = selected.iterator();
		while (iterator.hasNext()) {
			ITypeMapping typeMapping = (ITypeMapping) iterator.next();
			switch (action) {
			// Works on the reDefinition field directly and does not load it, unlike
			// createDefaultTypeMapping.
			case 1: reDefinition.removeTypeMapping(typeMapping); break;
			case 2: reDefinition.moveTypeMappingUp(typeMapping); break;
			case 3: reDefinition.moveTypeMappingDown(typeMapping); break;
			}
		}
	}
	
	public void typePageDialogFieldChanged(DialogField field) {
		// Only the strategy field affects page status; changes to other fields are not validated
		// here.
		if (field == reStrategyDF) {
			updateStatus(validate(), true);
		}
	}
	
	public void listAdapterSelectionChanged(DialogField field) {
	}

	private IStatus validate() {
		// An empty strategy is valid and means no custom strategy.
		IStatus status = Util.getOKStatus();
		String reverseStrategy = reStrategyDF.getText();
		if (Util.isNullOrEmpty(reverseStrategy)) {
			return status;
		}
		IJavaProject javaProject = getJavaProject();
		IType strategyClass = null;
		try {
			// A JavaModelException is treated the same as not found, so the page shows the
			// nonexistent-strategy error. For example, a class name missing from the project
			// classpath gives an ERROR status.
			strategyClass = javaProject.findType(reverseStrategy);
		}
		catch (JavaModelException jme) {
			//do nothing
		}
		if ( strategyClass == null ) {
			status = new StatusInfo(IStatus.ERROR, Messages.NewHibernateRETypeMappingWizardPage_error_rev_eng_strategy_nonexistent);
		}
		return status;
	}

	public boolean useJavaTypes() {
		// In EJB3 or JPA mode it is always true and the null radio group is never touched;
		// otherwise it is true only when Java types is selected.
		return ejb3Mode || defaultTypesDF.isSelected(0);
	}
	
	public String getIdGeneratorType() {
		// EJB3 and JPA modes have no generator combo and always report an empty generator.
		return !ejb3Mode ? generatorTypeDF.getText().trim() : ""; //$NON-NLS-1$
	}
	
	public boolean getBasicTypeId() {
		// Always true in EJB3 or JPA mode, where the checkbox does not exist.
		return ejb3Mode || basicTypeDF.isSelected();
	}
	
	public boolean generateVersionAndTimestamp() {
		// This checkbox and the many-to-many checkbox exist in every mode, so these two getters
		// read them directly.
		return generateVersionDF.isSelected();
	}
	
	public boolean detectM2M() {
		return m2mDF.isSelected();
	}
}
