/*
 * Drop listener for a mapping section. Table nodes dropped from the tables view open the new
 * Hibernate mapping wizard for the Hibernate project of the current project. Dropped workspace
 * resources are passed to DnDSupportUtil.addFiles with the current configuration and project. drop
 * reads both fields, so setProject and setConfiguration must be called before a drop. dropAccept
 * switches the operation to copy whenever copy is allowed.
 */
package com.privavik.eclipse.hibernate.dnd;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.wizards.NewHibernateMappingWizard;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.TableNodeTransfer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.ResourceTransfer;

public final class MappingSectionDropSupport extends DropTargetAdapter {

	/**
	 * Used as the parent shell for addFiles; the wizard dialog uses the active window's shell
	 * instead.
	 */
	private final Shell shell;
	private IProject project;
	private IHibernateConfiguration configuration;
	
	public MappingSectionDropSupport(Shell shell) {
		this.shell = shell;
	}
	
	public void drop(DropTargetEvent event) {
		if(TableNodeTransfer.getInstance().isSupportedType(event.currentDataType)) {
			HibernateProject hProject = HibernateCore.getHibernateProject(this.project); 
			// Without a project, a table drop is ignored.
			if(this.project != null) {
				{
					// data is received from tables view
					Object[] data = (Object[])event.data;
					// The elements are copied one by one, because an array whose runtime type is
					// Object[] cannot be cast to TableNode[].
					TableNode[] tNodes = new TableNode[data.length];
					for (int i = 0; i < data.length; i++) {
						tNodes[i] = (TableNode)data[i];
					}
					IWorkbenchWindow window = Util.getActiveWorkbenchWindow();
					NewHibernateMappingWizard wizard = new NewHibernateMappingWizard(tNodes);
					wizard.init(window.getWorkbench(), null);
					wizard.setTargetHibernateProject(hProject);
					Shell shell = window.getShell();
					WizardDialog dialog = new WizardDialog(shell, wizard);
					dialog.create();
					dialog.open();
				}
			}
		} else if(ResourceTransfer.getInstance().isSupportedType(event.currentDataType)) {
			// add dropped mapping files to the configuration
			try {
				// Failures from addFiles are logged rather than passed back to the SWT drop
				// handling.
				DnDSupportUtil.addFiles((IResource[])event.data, this.configuration, this.shell, project);
			} catch (CoreException e) {
				HibernateCore.getDefault().log(e);
			}
		}
	}

	public void dropAccept(DropTargetEvent event) {
			// If copy is among the allowed operations, detail becomes DROP_COPY; otherwise detail
			// is left as it was.
			if((event.operations & DND.DROP_COPY) == DND.DROP_COPY)
				event.detail = DND.DROP_COPY;
	}

	public void setConfiguration(IHibernateConfiguration configuration) {
		this.configuration = configuration;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
