/*
 * Builds a wizard page that pairs the Hibernate config file choice with an optional Spring session
 * factory reference. createControl lays out, in one two-column grid, the config file controls, a
 * checkbox, a combo of Spring bean configs and a session factory id. The checkbox is attached to
 * the combo and the id field. Changes to the checkbox or the id field reach dialogFieldChanged,
 * which re-runs validate to update the page status. getChosenConfig and getSessionFactoryId read
 * the result and rely on createControl having run first.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.Separator;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.springhibernate.wizard.NewSpringDatasourceWizardPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansConfig;

/**
 * In a Spring project, chooses a new or existing hibernate.cfg.xml and, optionally, a Spring bean
 * config file that gets a session factory bean referring to it.
 */
public class NewHibernateHibernateConfigChosenPage extends NewHibernateSpringSupportWizardPage {

	private static final String PAGE_NAME = "NewHibernateHibernateConfigChosenPage"; //$NON-NLS-1$

	private SelectionButtonDialogField createReferenceDF;
	private ComboDialogField referenceConfigDF;
	private StringDialogField sessionFactoryIdDF;

	public NewHibernateHibernateConfigChosenPage(HibernateProject hibernateProject) {
		super(PAGE_NAME, Messages.NewHibernateConfigFileChoicePage_dialog_title_hibernate_configuration,
				Messages.NewHibernateHibernateConfigChosenPage_dialog_description_define_hibernate_spring_config_details,
				hibernateProject);
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		// Every row uses this one column count, so the spans of the separator, label and fields
		// line up with the grid.
		int nColumns = 2;
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(nColumns, false));

		createConfigFileComposite(composite, nColumns);

		new Separator(SWT.SEPARATOR | SWT.HORIZONTAL).doFillIntoGrid(composite, nColumns);

		Label descLabel = new Label(composite, SWT.NONE);
		descLabel.setText(Messages.NewHibernateHibernateConfigChosenPage_label_hibernate_tools_spring_configuration);
		LayoutUtil.setHorizontalSpan(descLabel, nColumns);

		createReferenceDF = new SelectionButtonDialogField(SWT.CHECK);
		createReferenceDF.setLabelText(Messages.NewHibernateHibernateConfigChosenPage_label_create_config_file_reference);
		createReferenceDF.doFillIntoGrid(composite, nColumns);

		referenceConfigDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
		referenceConfigDF.setLabelText(Messages.NewHibernateHibernateConfigChosenPage_label_spring_config);
		referenceConfigDF.doFillIntoGrid(composite, nColumns);
		Combo combo = referenceConfigDF.getComboControl(composite);
		// Fills the combo with the Spring project's configs; getChosenConfig later finds each
		// config through the combo's data, keyed by the item text.
		referenceConfigDF.setItems(getSpringConfigs(combo, getSpringProject()));
		referenceConfigDF.selectItem(0);

		sessionFactoryIdDF = new StringDialogField();
		sessionFactoryIdDF.setLabelText(Messages.NewHibernateHibernateConfigChosenPage_label_sf_id);
		sessionFactoryIdDF.doFillIntoGrid(composite, nColumns);
		// The default id is set before any listener is attached, so no validation runs here.
		sessionFactoryIdDF.setTextWithoutUpdate("sessionFactory"); //$NON-NLS-1$
		LayoutUtil.setHorizontalGrabbing(sessionFactoryIdDF.getTextControl(composite));

		createReferenceDF.attachDialogFields(new DialogField[] { referenceConfigDF, sessionFactoryIdDF });
		// The checkbox is selected before its listener is set, so this initial state is not
		// validated until the explicit check below.
		createReferenceDF.setSelection(true);
		createReferenceDF.setDialogFieldListener(getAdapter());
		sessionFactoryIdDF.setDialogFieldListener(getAdapter());

		// Because listeners were attached only just above, this is the first validation; the page
		// is complete unless the status is an error, so warnings still allow Next or Finish.
		setPageComplete(validate().getSeverity() != IStatus.ERROR);
		setControl(composite);
	}

	/**
	 * A file error comes first; the bean id is checked only when a reference is to be created.
	 */
	private IStatus validate() {
		IStatus status = validateConfigurationFile();
		if (status.getSeverity() == IStatus.ERROR || !createReferenceDF.isSelected())
			return status;
		IStatus beanIdStatus = NewSpringDatasourceWizardPage.validateRequiredBeanId(
				sessionFactoryIdDF.getText(), null, "SessionFactory"); //$NON-NLS-1$
		// A non-null bean-id status replaces the file status, including a non-error one such as a
		// warning; null keeps the file status.
		return beanIdStatus != null ? beanIdStatus : status;
	}

	protected void dialogFieldChanged(DialogField field) {
		// The superclass handles the change first, then the combined status is recomputed from
		// both the file and the bean id.
		super.dialogFieldChanged(field);
		updateStatus(validate());
	}

	/**
	 * The Spring config that gets the session factory reference, or null for none.
	 */
	public BeansConfig getChosenConfig() {
		if (!createReferenceDF.isSelected())
			return null;
		// The null parent works only because createControl already created the combo; the lookup
		// uses the item text currently shown.
		Combo combo = referenceConfigDF.getComboControl(null);
		return (BeansConfig) combo.getData(combo.getText());
	}

	public String getSessionFactoryId() {
		return sessionFactoryIdDF.getText();
	}
}
