/*
 * Wizard page that only shows a fixed message and applies a given status. Its field and list
 * callbacks do nothing, because the page has no input controls.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.DialogField;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MessageWizardPage extends NewHibernateWizardPage {

	/**
	 * Every instance uses this same page name.
	 */
	protected static String PAGE_NAME = "MSG_WIZARD_PAGE";

	protected IStatus status;
	
	protected String message;

	public MessageWizardPage(String titlePrompt, IStatus status, String message) {
		super(PAGE_NAME, null);
		setTitle(titlePrompt);
		this.message = message;
		this.status = status;
	}

	/**
	 * The label fills the page. The status is applied only after the control exists, so the wizard
	 * shows it together with the message.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		Label label = new Label(composite, SWT.NONE);
		label.setText(message);
		GridData data = new GridData(GridData.FILL_BOTH);
		label.setLayoutData(data);
		setControl(composite);
		setVisible(true);
		updateStatus(status);
	}

	public void typePageChangeControlPressed(DialogField field) {
	}

	public void typePageCustomButtonPressed(DialogField field, int index) {
	}

	public void typePageDialogFieldChanged(DialogField field) {
	}

	public void listAdapterSelectionChanged(DialogField list) {
	}

}
