/*
 * Registers an incremental project builder whose build does no work and asks for no resource
 * deltas from other projects.
 */
package com.privavik.eclipse.hibernate.builder;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Builder for Hibernate projects; currently performs no work.
 * 
 */
public class HibernateBuilder extends IncrementalProjectBuilder {


	protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
    throws CoreException {
		
        // Returning null means no other projects are tracked for later builds.
        return null;
    }

   
	protected void startupOnInitialize() {
		super.startupOnInitialize();
	}
    }
