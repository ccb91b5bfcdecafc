/*
 * Hosts the Hibernate Criteria editor under a toolbar built by MEHQLEditor.layoutSourceViewer,
 * which also supplies the execute action and the configuration combo that this editor keeps in
 * fields. createActions registers the action stored by createSourceViewer, so it relies on the
 * viewer having been created first. When the editor opens, it hands the perspective choice to
 * MEHQLEditor under the "switchperspective_criteria" preference.
 */
package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.hibernate.action.MEExecuteHQLAction;
import com.privavik.eclipse.hibernate.ui.HQLEditorComboContributionItem;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.hibernate.eclipse.criteriaeditor.CriteriaEditor;

/**
 * Specialization of the Hibernate Criteria editor.
 */
public class MECriteriaEditor extends CriteriaEditor {

	public static final String ID = "com.privavik.eclipse.hibernate.editors.mecriteriaeditor"; //$NON-NLS-1$
	
	private HQLEditorComboContributionItem configCombo;
	private MEExecuteHQLAction executeCriteriaAction;

	protected ISourceViewer createSourceViewer(Composite parent,
			IVerticalRuler ruler, int styles) {

		// The returned array holds the wrapping composite, the execute action and the combo at
		// indexes 0, 1 and 2, and the casts below depend on that order.
		Object[] objects = MEHQLEditor.layoutSourceViewer(parent, this, 
				MEHQLEditor.getConsoleConfigurationFromInput(getEditorInput()));
		Composite composite = (Composite)objects[0];
		executeCriteriaAction = (MEExecuteHQLAction)objects[1];
		configCombo = (HQLEditorComboContributionItem)objects[2];
		
		// The viewer is parented to the composite under the cool bar, not to parent, so it shares
		// that composite's grid layout.
		SourceViewer result = new SourceViewer(composite, ruler,
				getOverviewRuler(), isOverviewRulerVisible(), styles);

		GridData gd;
		// FILL_BOTH lets the text area take all the space the cool bar row leaves.
		gd = new GridData(GridData.FILL_BOTH);
		result.getControl().setLayoutData(gd);
		
		return result;
	}
	
	protected void createActions() {
		super.createActions();
		setAction("ExecuteCriteria", executeCriteriaAction);		 //$NON-NLS-1$
	}

	public String getConsoleConfigurationName() {
        // Reads the combo's current text, so configCombo must already have been set by
        // createSourceViewer.
        return configCombo.getCombo().getText();
	}

	protected void initializeKeyBindingScopes() {
        setKeyBindingScopes( new String[] { "com.privavik.org.hibernate.eclipse.console.criteria" } ); //$NON-NLS-1$
    }

	public void init(IEditorSite site, IEditorInput editorInput)
			throws PartInitException {
		super.init(site, editorInput);
		
		// The switch is queued on the UI thread, so init returns before any prompt appears.
		MEHQLEditor.switchToHibernatePerspective("switchperspective_criteria"); //$NON-NLS-1$
	}
	
}
