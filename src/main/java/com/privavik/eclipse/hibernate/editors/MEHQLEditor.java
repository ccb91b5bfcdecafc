/*
 * Provides the Hibernate HQL editor plus static helpers that MECriteriaEditor also uses.
 * layoutSourceViewer wraps the editor area in a grid composite topped by a locked cool bar with
 * execute, refresh and configuration-combo items, and returns them for the caller to keep.
 * getConsoleConfigurationFromInput picks the initial configuration from the project of the edited
 * file and builds it if needed. switchToHibernatePerspective queues work on the UI thread that
 * reads a preference from the Hibernate console plugin's store, then switches to the Hibernate
 * perspective, stays put, or asks the user and may save the answer.
 */
package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.hibernate.action.MEExecuteHQLAction;
import com.privavik.eclipse.hibernate.action.MERefreshCCAction;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.preferences.HibernateConfigEditorPreferencePage;
import com.privavik.eclipse.hibernate.ui.HQLEditorComboContributionItem;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.KnownConfigurations;
import org.hibernate.eclipse.console.AbstractQueryEditor;
import org.hibernate.eclipse.console.HibernateConsolePlugin;
import org.hibernate.eclipse.hqleditor.HQLEditor;
import org.hibernate.eclipse.hqleditor.HQLSourceViewer;

public class MEHQLEditor extends HQLEditor {

    public static String ID = "com.privavik.eclipse.hibernate.editors.meqhleditor"; //$NON-NLS-1$
	private HQLEditorComboContributionItem configCombo;
	private MEExecuteHQLAction executeHQLAction;

    
    protected ISourceViewer createSourceViewer(Composite parent,
			IVerticalRuler ruler, int styles) {

		// Same three-element contract as the criteria editor: the composite, the execute action
		// and the combo, in that order.
		Object[] objects = layoutSourceViewer(parent, this, 
				getConsoleConfigurationFromInput(getEditorInput()));
		Composite composite = (Composite)objects[0];
		executeHQLAction = (MEExecuteHQLAction)objects[1];
		configCombo = (HQLEditorComboContributionItem)objects[2];
		
		// Uses HQLSourceViewer in place of a plain SourceViewer; the layout is otherwise the same.
		HQLSourceViewer result = new HQLSourceViewer(composite, ruler,
				getOverviewRuler(), isOverviewRulerVisible(), styles);

		GridData gd;
		gd = new GridData(GridData.FILL_BOTH);
		result.getControl().setLayoutData(gd);
		
		return result;
	}

    /**
     * The parent's layout is replaced by a FillLayout so its one child composite fills it. That
     * composite uses a one-column GridLayout with zero margins and spacing, so the cool bar row
     * and the viewer the caller adds later stack flush.
     */
    public static Object[] layoutSourceViewer(Composite parent, AbstractQueryEditor editor, ConsoleConfiguration initialConfig) {
		FillLayout layout;
		layout = new FillLayout();
		parent.setLayout(layout);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridlayout;
		gridlayout = new GridLayout();
		gridlayout.verticalSpacing = 0;
		gridlayout.horizontalSpacing = 0;
		gridlayout.marginWidth = 0;
		gridlayout.marginHeight = 0;
		composite.setLayout(gridlayout);
		
		CoolBarManager coolBarManager = new CoolBarManager(SWT.FLAT);
		CoolBar coolBar = coolBarManager.createControl(composite);
		// Locking the layout keeps the user from dragging the cool bar items around.
		coolBarManager.setLockLayout(true);

		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
		// Both actions receive the editor they act on, and the execute action is returned so the
		// editor can register it under its own action id.
		MEExecuteHQLAction executeHQLAction = new MEExecuteHQLAction(editor);
		toolBarManager.add(executeHQLAction);
		toolBarManager.add(new MERefreshCCAction(editor));
		HQLEditorComboContributionItem configCombo = new HQLEditorComboContributionItem();
		toolBarManager.add(configCombo);
		coolBarManager.add(toolBarManager);
		// update(true) makes the managers create their items' controls now, before the combo is
		// filled below.
		coolBarManager.update(true);

		// populate the configuration combo
		ConsoleConfiguration[] configs = KnownConfigurations.getInstance().getConfigurations();
		if (configs != null)
		{
			String[] items = new String[configs.length];
			for (int i = 0 ; i < configs.length; i++)
			{
				items[i] = configs[i].getName();
				configCombo.getCombo().setData(items[i], configs[i]);
				
			}
			configCombo.setItems(items);
            // With no initial configuration, the combo text is left as setItems left it.
            if (initialConfig != null)
    			configCombo.getCombo().setText(
                        initialConfig.getName());
		}
		
        // The setItems method above relayouts the toolbar, so reset the combo width.
		configCombo.resetWidth();
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// FILL_HORIZONTAL stretches the cool bar across, and heightHint fixes its row at 25
		// pixels.
		gd.heightHint = 25;
		coolBar.setLayoutData(gd);
		
		return new Object[] { composite, executeHQLAction, configCombo };
	}
    
    /**
     * Only file inputs and HQLTempFileEditorInput yield a project; any other input gives null. The
     * lookup is by project name, so a project with no configuration of the same name also gives
     * null.
     */
    public static ConsoleConfiguration getConsoleConfigurationFromInput(IEditorInput editorInput) {
    	IProject project = null;
    	if (editorInput instanceof IFileEditorInput) {
    		IFileEditorInput input = (IFileEditorInput) editorInput;
    		IFile file = input.getFile();
    		project = file.getProject();
    	} else if (editorInput instanceof HQLTempFileEditorInput) {
    		HQLTempFileEditorInput input = (HQLTempFileEditorInput) editorInput;
    		project = input.getProject();
    	}
    	if (project != null) {
    		ConsoleConfiguration cc = KnownConfigurations.getInstance().find(project.getName());
    		// A found configuration whose getConfiguration() is still null is rebuilt through
    		// MERefreshCCAction, and that result is returned instead of cc.
    		if (cc != null && cc.getConfiguration() == null) {
    			// build the configuration if it has not been built yet
    			return MERefreshCCAction.refreshConsoleConfiguration(cc, true, true);
    		}
    		return cc;
    	}
    	return null;
    }

	public String getConsoleConfigurationName() {
        return configCombo.getCombo().getText();
	}
	
	protected void createActions() {
		super.createActions();
		// executeHQLAction comes from createSourceViewer and is added after the inherited actions
		// have been created.
		setAction("ExecuteHQL", executeHQLAction);		 //$NON-NLS-1$
	}
	
	public void init(IEditorSite site, IEditorInput editorInput)
			throws PartInitException {
		super.init(site, editorInput);
		
		switchToHibernatePerspective("switchperspective_hql"); //$NON-NLS-1$
	}
    
	public static void switchToHibernatePerspective(final String prefConstant) {
		// asyncExec defers the work until the display runs its queue on the UI thread, so init
		// finishes before any perspective check or dialog.
		Display.getDefault().asyncExec(
			new Runnable() {
				public void run() {
					// Nothing is done when the Hibernate perspective is already active; a null id,
					// meaning no active page or perspective, falls through to the preference
					// check.
					if (PERSPECTIVE.equals(MEHQLEditor.getCurrentPerspective()))
						return;
			        
					IPreferenceStore prefs = HibernateConsolePlugin.getDefault().getPreferenceStore();
					// The key is the constant passed in, either "switchperspective_hql" or
					// "switchperspective_criteria" from the two editors. It is read from the
					// console plugin's store, which the preference page binds those two editors
					// to.
					String pref = prefs.getString(prefConstant);
					
			        boolean switchPerspective = false;
			        if (HibernateConfigEditorPreferencePage.ALWAYS_OPEN_PREF.equals(pref))
			        {
			        	switchPerspective = true;
			        }
			        else if (HibernateConfigEditorPreferencePage.NEVER_OPEN_PREF.equals(pref))
			        {
			        	switchPerspective = false;
			        }
			        else
			        {
			        	// Any stored value other than always or never, including the prompt value
			        	// or an unset key, reaches this dialog.
			        	MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(
			        			null,
			        			Messages.MEHQLEditor_dialog_title_open_me_hibernate_persepective,
			        			MessageFormat.format(Messages.MEHQLEditor_dialog_message_hql_files_associated_hibernate_perspective, 
								new Object[] {prefConstant.equals("switchperspective_hql") ? Messages.MEHQLEditor_text_hql : Messages.MEHQLEditor_text_criteria}), //$NON-NLS-1$
			        			Messages.MEHQLEditor_dialog_question_remember_decision, 
			        			false, null, null);
			        	// Any return code other than Yes counts as No.
			        	if (dialog.getReturnCode() == IDialogConstants.YES_ID)
			        	{
			        		switchPerspective = true;
			        		pref = HibernateConfigEditorPreferencePage.ALWAYS_OPEN_PREF;
			        	}
			        	else
			        	{
			        		switchPerspective = false;
			        		pref = HibernateConfigEditorPreferencePage.NEVER_OPEN_PREF;
			        	}
			        	
			        	// The answer is saved only when the toggle is checked, so otherwise the
			        	// next opening prompts again.
			        	if (dialog.getToggleState())
			        		prefs.setValue(prefConstant, pref);
			        }
			        
			    	if (switchPerspective)
			    	{
						try {
							// The id string here is the same as PERSPECTIVE.
							PlatformUI.getWorkbench().showPerspective("com.privavik.eclipse.hibernate.perspective.HibernatePerspective",  //$NON-NLS-1$
									PlatformUI.getWorkbench().getActiveWorkbenchWindow());
						} catch (WorkbenchException e) {
							// On failure the error is logged and the current perspective stays.
							HibernateConsolePlugin.getDefault().logErrorMessage( 
									"Error switching perspective", //$NON-NLS-1$
									e);
						}
			    	}
				}
		
			}		
		);
	}

	private static String getCurrentPerspective() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		IPerspectiveDescriptor perspective = page != null ? page.getPerspective()
				: null;
		// Returns null when there is no active page or no perspective.
		return perspective != null ? perspective.getId() : null;
	}

	/**
     * Uses this plugin's own key binding scope for the HQL editor.
     */
    protected void initializeKeyBindingScopes()
    {
        setKeyBindingScopes( new String[] { "com.privavik.org.hibernate.eclipse.console.hql" } ); //$NON-NLS-1$
    }

	/**
	 * Compared against the current perspective id before any switch.
	 */
	public static final String PERSPECTIVE = "com.privavik.eclipse.hibernate.perspective.HibernatePerspective"; //$NON-NLS-1$
}
