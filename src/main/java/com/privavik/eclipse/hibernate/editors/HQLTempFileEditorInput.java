/*
 * An editor input for a temporary HQL file that also carries the project it belongs to, which
 * callers read back through getProject.
 */
package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.core.portability.TempFileEditorInput;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;

public class HQLTempFileEditorInput extends TempFileEditorInput {
	private IProject project;
	
	public HQLTempFileEditorInput(IFileStore input, String file, IProject project) {
		super(input, file);
		this.project = project;
	}
	public IProject getProject() {
		return project;
	}
}
