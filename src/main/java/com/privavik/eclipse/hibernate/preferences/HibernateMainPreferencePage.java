/*
 * Shows a top-level Hibernate preference page that holds an information note and no editable
 * settings. createContents builds a one-column composite containing a note made from a title and a
 * message by the inherited createNoteComposite, followed by an empty label. init removes the
 * Defaults and Apply buttons, and performOk returns true without saving anything.
 */
package com.privavik.eclipse.hibernate.preferences;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class HibernateMainPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	public HibernateMainPreferencePage() {
		super();
		setPreferenceStore(HibernateCore.getDefault().getPreferenceStore());
	}

	protected Control createContents(Composite parent) {
		Font font = parent.getFont();

		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		composite.setFont(font);

		// Message label
		Composite infoComposite = createNoteComposite(font, composite,
				Messages.HibernateMainPreferencePage_label_title,
				Messages.HibernateMainPreferencePage_label_message);
		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		infoComposite.setLayoutData(gd);

		// This label has no text and only adds an empty row below the note.
		Label label = new Label(composite, SWT.NONE);
		data = new GridData();
		data.horizontalSpan = 2;
		label.setLayoutData(data);

		// initFields runs after the controls exist, so an override can fill them in; here it does
		// nothing.
		initFields();

		return composite;
	}

	protected void initFields() {
		// nothing to do
	}

	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();
	}

	public void dialogChanged() {
		setValid(true);
		setErrorMessage(null);
		updateApplyButton();
	}

	public void performDefaults() {
		// nothing to do
	}

	public boolean performOk() {
		return true;
	}
}
