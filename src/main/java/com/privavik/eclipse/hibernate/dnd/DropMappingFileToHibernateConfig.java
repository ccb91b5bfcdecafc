/*
 * Drop action for a Hibernate config editor that turns dropped workspace resources into mapping
 * entries. run finds the editor's file and XML DOM model, binds a HibernateConfigProvider to that
 * DOM document, and passes the dropped resources to DnDSupportUtil.addFiles.
 */
package com.privavik.eclipse.hibernate.dnd;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.editors.HibernateConfigProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.internal.AbstractDropAction;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public final class DropMappingFileToHibernateConfig extends AbstractDropAction {

	/**
	 * Every drop is offered to run, which casts event.data to a resource array.
	 */
	public boolean isSupportedData(Object data) {
		return true;
	}

	public boolean run(DropTargetEvent event, IEditorPart editorPart) {
        try { 
        	Shell shell = editorPart.getSite().getShell();
			IEditorInput input = editorPart.getEditorInput();
			IFile file = (IFile) input.getAdapter(IFile.class);
			IStructuredModel model = (IStructuredModel) editorPart.getAdapter(IStructuredModel.class);
			// Stops with false when the editor is not on a workspace file, the project lacks the
			// Hibernate nature, or the model is not an XML DOM model.
			if(file == null || !HibernateCore.hasHibernateNature(file.getProject()) || !(model instanceof IDOMModel))
				return false;
			HibernateConfigProvider hcProvider = new HibernateConfigProvider(file.getProject());
			// Binds the provider to the editor's live document, so addFiles edits the open
			// editor's content.
			hcProvider.inputChanged(null, null, ((IDOMModel)model).getDocument());
			DnDSupportUtil.addFiles((IResource[])event.data, hcProvider, shell, file.getProject());
			return true;
        }
        catch(CoreException ce) {
        	// A CoreException is logged and the method then returns false.
        	HibernateCore.getDefault().log(ce);
        }
        return false;
	}
}
