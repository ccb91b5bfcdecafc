/*
 * Property page for viewing a project's Hibernate version, choosing its active Hibernate config
 * file and, when that file is a Spring config in a Spring project, choosing a session-factory bean
 * defined in it. createContents builds the widgets and fills them from the stored HibernateProject
 * settings. Choosing a file through the browse dialog calls updateSessionFactoryCombo, which
 * refills the bean combo. Edits to the combo trigger validate, which sets the page's error,
 * warning and valid state. performOk writes the label text and the combo choice back to the
 * project and commits them.
 */
package com.privavik.eclipse.hibernate.core;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.ui.HibernateLocationSelectionDialog;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.Bean;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

public class HibernateProjectPropertiesPage extends PropertyPage implements IDialogFieldListener {

	private final static String NO_BEAN_FOUND = Messages.HibernateProjectPropertiesPage_error_no_lsf_beans_found;

	private HibernateProject project;

	private Label activeConfigFileLabel;

	private ComboDialogField sessionFactoryDF;

	/**
	 * Names of beans in the active config whose class is the local session factory class; the same
	 * list becomes the combo's items, so it is cleared on every refill.
	 */
	private ArrayList sessionFactoryBeans = new ArrayList();

	/**
	 * True only when the project has the Spring nature and the active file is a Spring config
	 * file; validate reads it to decide whether a bean must be chosen.
	 */
	private boolean springConfigSelected;

	private IFile activeConfigFile;

	protected Control createContents(Composite parent) {
		project = HibernateCore.getHibernateProject((IProject) getElement());

		Composite mainPanel = new Composite(parent, SWT.NONE);
		// Three columns: each row holds a label, a value and a third cell with either empty space
		// or the browse button.
		mainPanel.setLayout(new GridLayout(3, false));
		mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		String versionValue = project.getVersion();
		(new Label(mainPanel, SWT.NONE)).setText(Messages.HibernateProjectPropertiesPage_label_hibernate_version);
		(new Label(mainPanel, SWT.NONE)).setText(versionValue);
		DialogField.createEmptySpace(mainPanel);

		String configFileValue = project.getConfigFile();
		(new Label(mainPanel, SWT.NONE)).setText(Messages.HibernateProjectPropertiesPage_label_active_confi_file);
		activeConfigFileLabel = new Label(mainPanel, SWT.NONE);
		activeConfigFileLabel.setText(configFileValue);
		activeConfigFileLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button selectConfigFileButton = new Button(mainPanel, SWT.NONE);
		selectConfigFileButton.setText(Messages.HibernateProjectPropertiesPage_button_browse);
		selectConfigFileButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				selectConfigFile();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		sessionFactoryDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
		sessionFactoryDF.setLabelText(Messages.HibernateProjectPropertiesPage_label_lsf_id);
		sessionFactoryDF.doFillIntoGrid(mainPanel, 3);
		sessionFactoryDF.setDialogFieldListener(this);

		String sessionFactoryIdValue = getPersistedSFId();

		// The combo's items must exist before the stored id is put into the combo, so the combo is
		// filled from the stored config file first.
		updateSessionFactoryCombo(configFileValue);
		sessionFactoryDF.setText(sessionFactoryIdValue);

		return mainPanel;
	}

	/**
	 * Accepts either a workspace path string (the stored setting) or an IFile (the dialog's
	 * choice) and resolves it to activeConfigFile before refilling the combo.
	 */
	private void updateSessionFactoryCombo(Object configFile) {
		if (configFile instanceof String) {
			String configFileName = (String) configFile;
			activeConfigFile = Util.getWorkspaceRoot().getFile(new Path(configFileName));
		} else {
			activeConfigFile = (IFile) configFile;
		}
		springConfigSelected = enableSessionFactoryCombo(activeConfigFile);
		if (springConfigSelected) {
			sessionFactoryDF.setEnabled(true);
			BeansProject beansProject = (BeansProject) BeansCorePlugin.getModel().getProject(project.getProject());
			IBeansConfig beansConfig = beansProject.getConfig(activeConfigFile);

			sessionFactoryBeans.clear();
			if (beansConfig != null) {
				String sessionFactoryClassName = HibernateUtils.getLocalSessionFactoryClassName(project);
				Iterator i = beansConfig.getBeans().iterator();
				while (i.hasNext()) {
					Bean bean = (Bean) i.next();
					if (sessionFactoryClassName.equals(bean.getClassName())) {
						sessionFactoryBeans.add(bean.getElementName());
					}
				}
			}

			// Enablement is decided before the blank entry is added, so a file with no matching
			// beans leaves the combo disabled.
			sessionFactoryDF.setEnabled(sessionFactoryBeans.size() != 0);
			// Example: beans [a, b] with a stored id of c give the items ["", a, b], offering a
			// blank choice instead of an id the file does not define.
			if (!sessionFactoryBeans.contains(getPersistedSFId())) {
				sessionFactoryBeans.add(0, ""); //$NON-NLS-1$
			}
			sessionFactoryDF.setItems((String[]) sessionFactoryBeans.toArray(new String[sessionFactoryBeans.size()]));
		} else {
			sessionFactoryDF.setEnabled(false);
			sessionFactoryDF.getComboControl(null).removeAll();
		}
	}

	private boolean enableSessionFactoryCombo(IFile configFile) {
		if(!hasSpringNature()) return false;
		return HibernateUtils.isSpringConfigFile(configFile);
	}

	private void selectConfigFile() {
	    // okPressed is overridden so the chosen file is validated before the dialog closes; if
	    // validation fails, the dialog stays open and the combo is left as it was.
	    HibernateLocationSelectionDialog dialog = new HibernateLocationSelectionDialog(getShell(), true) {
			protected void okPressed() {
				Object result = getFirstResult();
				if (result instanceof IFile) {
					if (HibernateUtils.validateConfigFile(getShell(), (IFile) result, hasSpringNature())) {
						super.okPressed();
						updateSessionFactoryCombo(result);
					}
				}
			}
		};
	    dialog.setValidator(new TypedElementSelectionValidator(new Class[]{IFile.class}, false));
    	dialog.setInput(JavaCore.create((IProject) getElement()));
		// The label is changed only on OK; performOk saves the label text, so that text is what
		// gets stored as the config file.
		if (dialog.open() == Window.OK) {
			File selectedFile = (File) dialog.getFirstResult();
			activeConfigFileLabel.setText(selectedFile.getFullPath().toString());
		}
	}

	private boolean hasSpringNature(){		
		return SpringCoreUtils.isSpringProject(project.getProject());
	}

	public boolean performOk() {
		project.setConfigFile(activeConfigFileLabel.getText());
		// A disabled combo (no Spring config file, or no matching beans) stores an empty
		// session-factory id.
		if (sessionFactoryDF.isEnabled()) {
			project.setSessionFactoryId(sessionFactoryDF.getText());
		} else {
			project.setSessionFactoryId(""); //$NON-NLS-1$
		}
		project.commitChanges();
		return super.performOk();
	}

	public void dialogFieldChanged(DialogField field) {
		validate();
	}

	/**
	 * The config-file check runs after the session-factory check, so a missing file replaces any
	 * session-factory error; a file from another project only adds a warning.
	 */
	private void validate() {
		String msg = null;
		String warning = null;

		if (springConfigSelected) {
			if (!sessionFactoryDF.isEnabled()) {
				msg = NO_BEAN_FOUND;
			} else if (Util.isNullOrEmpty(sessionFactoryDF.getText())) {
				msg = Messages.HibernateProjectPropertiesPage_error_no_lsf_selected;
			}
		}

		if ((activeConfigFile == null) || (!activeConfigFile.exists())) {
			msg = Messages.HibernateProjectPropertiesPage_error_config_file_not_exist;
		} else if (!project.getProject().equals(activeConfigFile.getProject())) {
			warning = Messages.HibernateProjectPropertiesPage_warning_config_file_different_project;
		}

		setMessage(warning, warning != null ? WARNING : NONE);
		setErrorMessage(msg);
		setValid(msg == null);
	}

	private String getPersistedSFId() {
		return project.getSessionFactoryId();
	}
}
