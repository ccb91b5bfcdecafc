/*
 * Runs a wizard that sets up a Hibernate session factory, choosing its pages from the workspace
 * state when pages are added. If there is neither an assigned project nor any Java project, or if
 * no Hibernate-enabled project can be found, a single error message page is shown. Otherwise the
 * wizard's project is bound to a details page. Finishing creates the session factory through that
 * page, enables the project's load policy and commits it, and a successful finish then reveals and
 * opens the session factory file.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public class NewHibernateSessionFactoryWizard extends NewHibernateWizard implements IPageChangedListener {

	private boolean javaProjectAvail;
	private NewHibernateSupportDetailsWizardPage _detailsPage;

	public NewHibernateSessionFactoryWizard() {
		setDefaultPageImageDescriptor(
				HibernateCore.getDefault().getImageDescriptor("enable_wizard_image"));
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.NewHibernateSessionFactoryWizard_dialog_title_define_sf_properties);
	}

	public void addPages() {
		super.addPages();
		// True when the wizard already has a project or when the workspace has at least one Java
		// project of any kind.
		javaProjectAvail = getHibernateProject().hasProject() || JavaMetaUtils.hasJavaProjects(); 
		if(!javaProjectAvail) {
			addPage(new MessageWizardPage(Messages.NewHibernateSessionFactoryWizard_dialog_title_hibernate_wizard_error,
							new StatusInfo(
									IStatus.ERROR,
									Messages.NewHibernateSessionFactoryWizard_dialog_error_message_no_java_projects),
										  Messages.NewHibernateSessionFactoryWizard_dialog_error_message_no_java_projects_in_workspace));
		} else if (null == getFirstHibernateProject()) { 
			// Java projects exist but none has Hibernate support, so a second, distinct error page
			// is used.
			addPage(new MessageWizardPage(Messages.NewHibernateSessionFactoryWizard_dialog_title_hibernate_wizard_error,
									new StatusInfo(
											IStatus.ERROR,
											Messages.NewHibernateSessionFactoryWizard_dialog_error_message_no_hibernate_projects),
						Messages.NewHibernateSessionFactoryWizard_dialog_error_message_no_hibernate_projects_in_workspace));
		} else {
			// This point is reached without an assigned project only when hasJavaProjects()
			// returned true, so the first Java project with Hibernate support is used by default.
			if(!getHibernateProject().hasProject())
				getHibernateProject().setProject(getFirstHibernateProject().getProject());
			// The details page shares the wizard's project object, so choices made on the page
			// change that same project.
			_detailsPage = new NewHibernateSupportDetailsWizardPage(getHibernateProject(),
					true);
			addPage(_detailsPage);
		}
	}
	
	// Returns the configured project, else the first Java project with Hibernate support
	private HibernateProject getFirstHibernateProject() {
		// The configured project wins whenever it has the Hibernate nature, even if other projects
		// come earlier in the workspace list.
		if(HibernateCore.hasHibernateNature(hibernateProject.getProject()))
			return hibernateProject;
		IJavaProject[] javaProjects = Util.getJavaProjects();
		// Projects are scanned in the order that Util returns them, and the first one that yields
		// a Hibernate project is taken.
		for (int i = 0; i < javaProjects.length; i++) {
			if (null != HibernateCore.getHibernateProject(javaProjects[i]))
				return HibernateCore.getHibernateProject(javaProjects[i]);
		}
		return null;
	}
	
	public void createPageControls(Composite pageContainer) {
		// The listener is registered before the superclass builds the page controls.
		getWizardDialog().addPageChangedListener(this);		
		super.createPageControls(pageContainer);
	}
	
	public void finishPage(IProgressMonitor monitor) {
		// The session factory is created first, then the project's load policy is enabled, and the
		// project is committed last.
		_detailsPage.createSessionFactory(monitor);
		HibernateProject project = _detailsPage.getHibernateProject();
		project.enableLoadPolicy();
		project.commitChanges();
	}

	public boolean performFinish() {
		boolean success = super.performFinish();
		// The editor is opened only when super.performFinish() succeeded.
		if (success)
			openEditor();
		return success;
	}

	public void pageChanged(PageChangedEvent event) {
	}
	
	private void openEditor() {
		IFile file = _detailsPage.getSessionFactoryFile();
		// The new file is selected and revealed in the active workbench window before the default
		// editor opens it.
		BasicNewResourceWizard.selectAndReveal(file, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		EditorUtil.openDefaultEditor(file);		
	}
}
