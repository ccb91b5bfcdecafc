/*
 * When table nodes are dropped onto the editor of the file configured as its Hibernate project's
 * config file, opens the new Hibernate mapping wizard. The wizard is loaded with those tables and
 * targets that project.
 */
package com.privavik.eclipse.hibernate.dnd;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.wizards.NewHibernateMappingWizard;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.wst.sse.ui.internal.AbstractDropAction;

public final class TablesDropAction extends AbstractDropAction {

	/**
	 * Returns true only when the wizard was opened; any other resource or project leaves the drop
	 * unhandled.
	 */
	public boolean run(DropTargetEvent event, IEditorPart targetEditorPart) {
		IEditorInput editorInput = targetEditorPart.getEditorInput();
		IResource res = (IResource)editorInput.getAdapter(IResource.class);
		if(res == null)
			return false;
		HibernateProject hProject = HibernateCore.getHibernateProject(res.getProject());
		if(hProject != null) {
			// The full workspace path is compared as a portable string, so the config file must be
			// stored in that same form, for example "/proj/src/beans.xml".
			if (hProject.getConfigFile().equals(res.getFullPath().toPortableString())) {
				// data is received from tables view
				Object[] data = (Object[]) event.data;
				TableNode[] tNodes = new TableNode[data.length];
				for (int i = 0; i < data.length; i++) {
					tNodes[i] = (TableNode) data[i];
				}
				IWorkbenchWindow window = Util.getActiveWorkbenchWindow();
				NewHibernateMappingWizard wizard = new NewHibernateMappingWizard(
						tNodes);
				wizard.init(window.getWorkbench(), null);
				wizard.setTargetHibernateProject(hProject);
				Shell shell = window.getShell();
				WizardDialog dialog = new WizardDialog(shell, wizard);
				dialog.create();
				// open blocks until the wizard closes; its result is ignored, and the action
				// reports success either way.
				dialog.open();
				return true;
			}
		}
		return false;
	}
}
