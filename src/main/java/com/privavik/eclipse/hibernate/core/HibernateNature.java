package com.privavik.eclipse.hibernate.core;

import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.validation.internal.operations.ValidatorManager;

/**
 * This class keeps track of enabling nature for the Hibernate plugin.
 */
public class HibernateNature implements IProjectNature {

	private IProject project;

    /**
     * This method configures the project with the associated nature.
     */
	public void configure() throws CoreException {
		// The description is a working copy; changes take effect only through setDescription
		// below.
		IProjectDescription description = getProject().getDescription();
		try {
			ICommand command = J2EEProjectUtil.getBuilderCommand("com.privavik.eclipse.hibernate.HibernateBuilder", description);
			// The builder is added only when absent, so configuring twice does not register it
			// twice.
			if (command == null) {
				command = description.newCommand();
				command.setBuilderName("com.privavik.eclipse.hibernate.HibernateBuilder");
				J2EEProjectUtil.setBuilderCommand(description, command);
			}
			getProject().setDescription(description, null);
		}
		catch(CoreException ex) {	
			// A failure here is logged, not thrown, so build validation support is still added
			// below.
			HibernateCore.error("Unable to add Hibernate BuildSpec", ex);
		}
        ValidatorManager.addProjectBuildValidationSupport(getProject());
	}
	
	/**
	 * This method de-configures the project elements associated with this nature.
	 */
	public void deconfigure() throws CoreException {
	    // this is a placeholder
	}
	
	/**
	 * Returns the project associated with this nature.
	 */
	public IProject getProject() {
		return project;
	}

    /**
     * This method associates the given nature to the specified project.
     * @param project Project to which this nature is being assigned.
     */
	public void setProject(IProject project) {
		this.project = project;
	}

}
