/*
 * Filter for a JDT type selection dialog that keeps only the types the given Java project can
 * resolve by package and simple name, and leaves out java.lang.Object.
 */
package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.dialogs.ITypeInfoFilterExtension;
import org.eclipse.jdt.ui.dialogs.ITypeInfoRequestor;
import org.eclipse.jdt.ui.dialogs.TypeSelectionExtension;

public class ProjectHierarchySelectionExtension extends TypeSelectionExtension {
	@SuppressWarnings("restriction")
	private IJavaProject project;

	@SuppressWarnings("restriction")
	public ProjectHierarchySelectionExtension(IJavaProject project) {
		this.project = project;
	}

	@SuppressWarnings("restriction")
	public ITypeInfoFilterExtension getFilterExtension() {
		return new ITypeInfoFilterExtension() {
			public boolean select(ITypeInfoRequestor requestor) {
				//Just check for items in this project hierarchy
				String typeName = requestor.getPackageName() + "." //$NON-NLS-1$
						+ requestor.getTypeName();
				try {
					// findType looks the type up through the project; a null result or a
					// JavaModelException hides the entry.
					IType type = project.findType(requestor.getPackageName(), requestor.getTypeName());
					if (type == null) {
						return false;
					} else {
						// java.lang.Object can always be found, so it is hidden by name.
						if (Object.class.getName().equals(typeName))
							return false;
						return true;
					}
				} catch (JavaModelException e) {
					return false;
				}

			}

		};
	}

}
