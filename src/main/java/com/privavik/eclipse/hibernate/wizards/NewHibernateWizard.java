/*
 * Base wizard that owns the HibernateProject its pages work on. setHibernateProject disables the
 * project's load policy, and performCancel turns it back on. addPages runs preAddPages, which
 * fills an empty project from the workbench selection, so subclasses that override addPages must
 * keep that call first. When the wizard was never given a selection, initProjectIfNeeded calls
 * init itself with checkLicense false, so isLicenseValid is not run from that path.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;

public abstract class NewHibernateWizard extends NewCoreWizard {

	protected HibernateProject hibernateProject;
	protected IWorkbench _workbench;

	public NewHibernateWizard() {
		// The fresh HibernateProject goes through setHibernateProject, so its load policy is
		// disabled like any passed-in one.
		this(new HibernateProject());
	}

	public NewHibernateWizard(HibernateProject hibernateProject) {
		super();
		setHibernateProject(hibernateProject);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		init(workbench, selection, true);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection,
			boolean checkLicense) {
		super.init(workbench, selection);
		this._workbench = workbench;
		if (checkLicense) {
			// The boolean result is discarded; passing true only lets vU show its message.
			isLicenseValid(true);
		}
	}

	protected boolean isLicenseValid(boolean showMessage) {
		return vU.A__111164asdfae2342fa(showMessage);
	}

	/*
	 * Set the project from the selection, if needed
	 */
	protected void initProjectIfNeeded(HibernateProject hibernateProject) {
		// A project that is already set wins, and the selection is not consulted.
		if (hibernateProject.hasProject())
			return;
		// A null selection means init never ran, so the current workbench selection is used; a
		// selection that is not structured leaves getSelection null and the method returns below.
		if (getSelection() == null) {
			ISelection selection = Util.getCurrentSelection();
			if (selection instanceof IStructuredSelection)
				init(Util.getActiveWorkbench(),
						(IStructuredSelection) selection, false);
		}
		IResource selectionResource = Util.extractSelection(getSelection());
		// With no resource behind the selection, the project stays unset.
		if (selectionResource == null) {
			return;
		}
		

		// Only Java projects are adopted; selecting a resource in any other project leaves
		// hibernateProject without a project.
		if (JavaMetaUtils
				.isJavaIProject(selectionResource.getProject())) {

			hibernateProject.setProject(selectionResource.getProject());
		}
	}

	public void setHibernateProject(HibernateProject hibernateProject) { 
		this.hibernateProject = hibernateProject;
		// A null project is accepted; performCancel makes the same null check before enabling the
		// policy again.
		if (this.hibernateProject != null) {
			// wizards should disable policies
			this.hibernateProject.disableLoadPolicy();
		}
	}

	public HibernateProject getHibernateProject() {
		return hibernateProject;
	}

	public IProject getProject() {
		return getHibernateProject().getProject();
	}

	public IJavaProject getJavaProject() {
		return Util.getJavaProject(getProject());
	}

	public IWorkbench getWorkbench() {
		return _workbench;
	}

	public void addPages() {
		preAddPages();
		// each wizard should implement this
	}

	/*
	 * Should be called by addPages of wizards.
	 */
	protected void preAddPages() {
		// make sure the selection has the project if one exists
		initProjectIfNeeded(getHibernateProject());
	}

	/**
	 * Releases the load policy, if needed
	 */
	public boolean performCancel() {
		if (getHibernateProject() != null) {
			getHibernateProject().enableLoadPolicy();
		}
		return true;
	}

	/**
	 * @param path
	 *            the file path
	 * @return the image descriptor
	 */
	protected ImageDescriptor getImageDescriptor(String path) {
		return HibernateCore.getDefault().getImageDescriptor(path);
	}

	public WizardDialog getWizardDialog() {
		IWizardContainer container = getContainer();
		// Stays null when the container is not a WizardDialog, for example before a container has
		// been set.
		WizardDialog dialog = null;
		if (container instanceof WizardDialog) {
			dialog = (WizardDialog) container;

		}
		return dialog;
	}

	public boolean canFinish() {
		return super.canFinish();
	}

	/**
	 * Empty hook that subclasses may override to do page finishing work with the monitor.
	 */
	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
	}

	protected boolean canRunForked() {
		return false;
	}
	
	/**
	 * The workspace root as rule blocks other workspace changes while the operation runs.
	 */
	protected ISchedulingRule getSchedulingRule() {
		return Util.getWorkspace().getRoot();
	}
	

}
