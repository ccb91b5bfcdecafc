package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;

/**
 * Reverse engineering of database tables into Hibernate mappings and classes (mode 0), EJB3
 * entities (mode 1) or JPA entities (mode 2). Finish hands the pages to a GenerateArtifactsJob.
 */
public class NewHibernateMappingWizard extends NewHibernateWizard {

	/**
	 * Unwinds reading the database schema when the user cancels the generation job.
	 */
	public static class AbortArtifactGenerationException extends RuntimeException {
	}

	private TableNode[] _nodes;
	private int _mode;
	/**
	 * Project whose first source folder is preselected, or null to use the stored choice.
	 */
	private HibernateProject _targetProject;

	private NewHibernateArtifactWizardPage _artifactPage;
	private NewHibernateRETypeMappingWizardPage _reMappingPage;
	private NewHibernateREWizardPage _reSettingsPage;

	public NewHibernateMappingWizard(TableNode[] nodes) {
		this(nodes, 0);
	}

	public NewHibernateMappingWizard(TableNode[] nodes, int mode) {
		_nodes = nodes;
		_mode = mode;
		setDefaultPageImageDescriptor(getImageDescriptor("mapping_wizard_image")); //$NON-NLS-1$
		if (mode == 0)
			setWindowTitle(Messages.NewHibernateMappingWizard_dialog_title_hibernate_reverse_engineering);
		else if (mode == 1)
			setWindowTitle(Messages.NewHibernateMappingWizard_dialog_title_ejb3_reverse_engineering);
		else
			setWindowTitle(Messages.NewHibernateMappingWizard_dialog_title_jpa_reverse_engineering);
	}

	public void setTargetHibernateProject(HibernateProject project) {
		_targetProject = project;
	}

	public void addPages() {
		super.addPages();
		if (_mode == 0)
			_artifactPage = new NewHibernateArtifactWizardPage(getHibernateProject());
		else
			_artifactPage = new NewEJB3ArtifactWizardPage(getHibernateProject(), _mode == 2);
		if (_targetProject != null)
			_artifactPage.setSelectedProject(_targetProject);
		_reMappingPage = new NewHibernateRETypeMappingWizardPage(getHibernateProject(), _mode);
		_reSettingsPage = new NewHibernateREWizardPage(getHibernateProject(), _nodes, _reMappingPage, _mode);
		addPage(_artifactPage);
		addPage(_reMappingPage);
		addPage(_reSettingsPage);
	}

	/**
	 * The artifact page loads its stored settings, and with them the project, only once every
	 * page has its controls, since a project change refreshes the other two pages.
	 */
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		_artifactPage.init();
	}

	/**
	 * Called by the artifact page when its project changes.
	 */
	public void projectChanged() {
		_reMappingPage.refreshPage();
		_reSettingsPage.refreshPage();
	}

	public boolean performFinish() {
		GenerateArtifactsJob job = new GenerateArtifactsJob(_artifactPage, _reMappingPage,
				_reSettingsPage, getHibernateProject(), _nodes[0], _mode);
		if (job.willOverwrite()
				&& !MessageDialog.openQuestion(getShell(),
						Messages.NewHibernateMappingWizard_dialog_title_confirm_overwrite,
						MessageFormat.format(Messages.NewHibernateMappingWizard_dialog_message_package_files_will_be_overwritten,
								_artifactPage.getPackage()))) {
			return false;
		}
		_reSettingsPage.save();
		job.schedule();
		return true;
	}

	public void dispose() {
		if (_reMappingPage != null)
			_reMappingPage.release();
		super.dispose();
	}
}
