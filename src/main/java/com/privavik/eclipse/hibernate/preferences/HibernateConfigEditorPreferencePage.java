/*
 * Builds a preference page with four radio groups: the start mode and the perspective-switch
 * choice for mapping, HQL and criteria editors. Fields save to HibernateCore's store, except the
 * HQL and criteria groups, which initialize rebinds to the Hibernate console plugin's store, the
 * one MEHQLEditor.switchToHibernatePerspective reads and writes. The string constants are the
 * stored values that code compares against.
 */
package com.privavik.eclipse.hibernate.preferences;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.hibernate.eclipse.console.HibernateConsolePlugin;

public class HibernateConfigEditorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * MEHQLEditor acts on always and never; any other value, this prompt value included, makes it
	 * ask.
	 */
	public static final String NEVER_OPEN_PREF = "never"; //$NON-NLS-1$
	public static final String PROMPT_PREF = "prompt"; //$NON-NLS-1$
	public static final String ALWAYS_OPEN_PREF = "always"; //$NON-NLS-1$
	private RadioGroupFieldEditor startMode;
	private RadioGroupFieldEditor switchPerspective;
	private RadioGroupFieldEditor switchPerspectiveHQL;
	private RadioGroupFieldEditor switchPerspectiveCriteria;

	public HibernateConfigEditorPreferencePage() {
		// The store set here becomes every field's store when the base class initializes the
		// fields.
		super(GRID);
		setPreferenceStore(HibernateCore.getDefault().getPreferenceStore());
	}
	
	protected void createFieldEditors() {
		// All field editors go into this nested composite rather than straight into the field
		// editor parent.
		Composite parent = new Composite(getFieldEditorParent(), SWT.NONE);
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		parent.setLayoutData(data);
		
		// Each row pairs a label with the value stored under "startmode"; the 3 lays the radio
		// buttons out in three columns, and true puts them in a group box.
		String values[][] = {
			{ Messages.HibernateConfigEditorPreferencePage_radio_configuration, "configuration" }, //$NON-NLS-1$
			{ Messages.HibernateConfigEditorPreferencePage_radio_design, "grid" }, //$NON-NLS-1$
			{ Messages.HibernateConfigEditorPreferencePage_radio_source, "source" } }; //$NON-NLS-1$
		startMode = new RadioGroupFieldEditor("startmode", Messages.HibernateConfigEditorPreferencePage_label_start_mode,  //$NON-NLS-1$
				3, values, parent, true);
		addField(startMode);
		
		// The three perspective arrays have identical content, and each editor gets its own copy.
		String mappingPerspectiveValues[][] = {
			{ Messages.HibernateConfigEditorPreferencePage_radio_always_open, ALWAYS_OPEN_PREF }, 
			{ Messages.HibernateConfigEditorPreferencePage_radio_never_open, NEVER_OPEN_PREF }, 
			{ Messages.HibernateConfigEditorPreferencePage_radio_prompt, PROMPT_PREF } };
		switchPerspective = new RadioGroupFieldEditor("switchperspective", //$NON-NLS-1$
				Messages.HibernateConfigEditorPreferencePage_groupbox_open_hibernate_perspective_on_mapping,  
				3, mappingPerspectiveValues, parent, true);
		addField(switchPerspective);
		
		String hqlPerspectiveValues[][] = {
				{ Messages.HibernateConfigEditorPreferencePage_radio_always_open, ALWAYS_OPEN_PREF }, 
				{ Messages.HibernateConfigEditorPreferencePage_radio_never_open, NEVER_OPEN_PREF }, 
				{ Messages.HibernateConfigEditorPreferencePage_radio_prompt, PROMPT_PREF } };
		// This key must match the constant MEHQLEditor passes to switchToHibernatePerspective for
		// HQL.
		switchPerspectiveHQL = new RadioGroupFieldEditor("switchperspective_hql",  //$NON-NLS-1$
				Messages.HibernateConfigEditorPreferencePage_groupbox_open_hibernate_perspective_on_hql,  
				3, hqlPerspectiveValues, parent, true);
		addField(switchPerspectiveHQL);
		
		String criteriaPerspectiveValues[][] = {
				{ Messages.HibernateConfigEditorPreferencePage_radio_always_open, ALWAYS_OPEN_PREF }, 
				{ Messages.HibernateConfigEditorPreferencePage_radio_never_open, NEVER_OPEN_PREF }, 
				{ Messages.HibernateConfigEditorPreferencePage_radio_prompt, PROMPT_PREF } };
		// This key matches the constant MECriteriaEditor passes for criteria.
		switchPerspectiveCriteria = new RadioGroupFieldEditor("switchperspective_criteria", //$NON-NLS-1$
				Messages.HibernateConfigEditorPreferencePage_groupbox_open_hibernate_perspective_on_criteria,  
				3, criteriaPerspectiveValues, parent, true);
		addField(switchPerspectiveCriteria);
	}
	
	protected void initialize() {
		// super.initialize binds every field to the page's store and loads it, so these two must
		// be rebound and reloaded afterwards; rebinding them first would be overwritten.
		super.initialize();
        
        IPreferenceStore prefs = HibernateConsolePlugin.getDefault().getPreferenceStore();
        switchPerspectiveHQL.setPreferenceStore(prefs);
        switchPerspectiveCriteria.setPreferenceStore(prefs);
        // Reloading shows the values saved in the console store, including any the editor's dialog
        // remembered.
        switchPerspectiveHQL.load();
        switchPerspectiveCriteria.load();
	}
	
	/**
	 * Nothing is taken from the workbench, because the store is already set in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}

}
