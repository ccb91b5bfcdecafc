package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Spring projects only: chooses whether Hibernate is configured in a Spring bean config file or in
 * a hibernate.cfg.xml file. The page for the chosen kind follows; both belong to this page and are
 * not added to the wizard.
 */
public class NewHibernateConfigFileChoicePage extends NewHibernateWizardPage {

	private static final String PAGE_NAME = "NewHibernateConfigFileChoicePage"; //$NON-NLS-1$

	private NewHibernateSpringConfigChosenPage _springPage;
	private NewHibernateHibernateConfigChosenPage _hibernatePage;
	/**
	 * Radio 0 is the Spring config file, radio 1 the Hibernate one.
	 */
	private SelectionButtonDialogFieldGroup _configTypeDF;
	private Label _stepsLabel;
	private boolean _springChosen = true;

	public NewHibernateConfigFileChoicePage(HibernateProject hibernateProject) {
		super(PAGE_NAME, hibernateProject);
		setTitle(Messages.NewHibernateConfigFileChoicePage_dialog_title_hibernate_configuration);
		setDescription(Messages.NewHibernateConfigFileChoicePage_dialog_description_hibernate_configuration);
		_springPage = new NewHibernateSpringConfigChosenPage(hibernateProject);
		_hibernatePage = new NewHibernateHibernateConfigChosenPage(hibernateProject);
	}

	public void setWizard(IWizard wizard) {
		super.setWizard(wizard);
		_springPage.setWizard(wizard);
		_hibernatePage.setWizard(wizard);
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		Label prompt = new Label(composite, SWT.NONE);
		prompt.setText(Messages.NewHibernateConfigFileChoicePage_label_spring_capabilities_select_config_type);

		_configTypeDF = new SelectionButtonDialogFieldGroup(SWT.RADIO, new String[] {
				Messages.NewHibernateConfigFileChoicePage_radio_spring_configuration_file,
				Messages.NewHibernateConfigFileChoicePage_radio_hibernate_configuration_file }, 1);
		_configTypeDF.doFillIntoGrid(composite, 1);
		_configTypeDF.setSelection(0, _springChosen);
		_configTypeDF.setSelection(1, !_springChosen);
		_configTypeDF.setDialogFieldListener(getAdapter());

		createSeparator(composite, 1);
		_stepsLabel = new Label(composite, SWT.WRAP);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = getMaxFieldWidth();
		_stepsLabel.setLayoutData(data);
		updateSteps();

		setControl(composite);
		// The following pages keep their state in their controls, which the wizard reads (to enable
		// Finish) before they are shown, so they are created here, hidden, in the same page container.
		_springPage.createControl(parent);
		_springPage.getControl().setVisible(false);
		_hibernatePage.createControl(parent);
		_hibernatePage.getControl().setVisible(false);
	}

	private void updateSteps() {
		_stepsLabel.setText(_springChosen ? Messages.NewHibernateConfigFileChoicePage_label_spring_steps
				: Messages.NewHibernateConfigFileChoicePage_label_hibernate_steps);
	}

	/**
	 * The page that follows for the current choice.
	 */
	public IWizardPage getNextWizardPage() {
		return _springChosen ? _springPage : _hibernatePage;
	}

	public void typePageDialogFieldChanged(DialogField field) {
		_springChosen = _configTypeDF.isSelected(0);
		updateSteps();
		getContainer().updateButtons();
	}

	public void typePageChangeControlPressed(DialogField field) {
	}

	public void typePageCustomButtonPressed(DialogField field, int index) {
	}

	public void listAdapterSelectionChanged(DialogField field) {
	}
}
