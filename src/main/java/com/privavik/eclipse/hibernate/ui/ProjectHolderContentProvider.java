package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;

/**
 * Resource tree whose single root is the project of a ProjectHolderAdapter.
 */
public class ProjectHolderContentProvider extends NewCoreWizardPage.ProjectHolderContentProvider {

	public ProjectHolderContentProvider(ProjectHolderAdapter holder) {
		super(holder);
	}
}
