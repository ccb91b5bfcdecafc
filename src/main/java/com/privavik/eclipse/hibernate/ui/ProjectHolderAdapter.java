package com.privavik.eclipse.hibernate.ui;

import org.eclipse.core.resources.IProject;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;

/**
 * Tree input that holds one project, so that a ProjectHolderContentProvider shows the project
 * itself as the single root.
 */
public class ProjectHolderAdapter extends NewCoreWizardPage.ProjectHolderAdapter {

	public ProjectHolderAdapter(IProject project) {
		super(project);
	}
}
