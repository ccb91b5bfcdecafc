/*
 * Builds a table section whose rows and labels come live from the form's IHibernateConfiguration,
 * then hands every change to that configuration. The constructor creates the table client, sets
 * one MappingsProvider as both content and label provider, and attaches a drop target served by
 * MappingSectionDropSupport. When the form input is set, initialize passes the configuration to
 * that drop support, so drops depend on it having run. addItem, editItem and removeItem each call
 * the configuration directly; the viewer reads the mappings back through getConfiguration on every
 * request.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.dnd.DnDSupportUtil;
import com.privavik.eclipse.hibernate.dnd.MappingSectionDropSupport;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;
import com.privavik.eclipse.hibernate.util.JavaUtils;
import com.privavik.eclipse.sqlexplorer.views.TableNodeTransfer;

import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The Mappings section of the configuration form page: one row per mapping entry, shown by its
 * resource path. Mapping files are added from the project or dropped on the table; dropped DB
 * tables open the reverse engineering wizard.
 */
public class MappingsSectionPart extends TableSectionPart {

	/**
	 * The add dialog's filter uses this suffix to show only mapping files.
	 */
	private static final String MAPPING_SUFFIX = ".hbm.xml"; //$NON-NLS-1$

	/**
	 * Gets the project in the constructor but the configuration only in initialize.
	 */
	private MappingSectionDropSupport _dropSupport;

	/**
	 * Holds no state, so inputChanged has nothing to do; every call reads the current
	 * configuration.
	 */
	class MappingsProvider extends LabelProvider implements IStructuredContentProvider {

		public String getText(Object element) {
			// The same string isMapped compares against, so labels and the duplicate check agree.
			return getConfiguration().getMappingFileName(element);
		}

		public Image getImage(Object element) {
			return HibernateCore.getDefault().getImage("java_hibernate_mapping_image"); //$NON-NLS-1$
		}

		public Object[] getElements(Object input) {
			// The input argument is ignored; rows are whatever mappings the configuration holds
			// now.
			return getConfiguration().getMappings().toArray();
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	public MappingsSectionPart(HibernateConfigFormPage page, Composite parent) {
		super(page, parent, Section.DESCRIPTION | Section.TITLE_BAR
				| Section.TWISTIE | Section.EXPANDED);
		// The client is built first, since the providers and drop target below attach to its
		// viewer.
		createClient(getSection(), page.getManagedForm().getToolkit());
		MappingsProvider provider = new MappingsProvider();
		getViewer().setContentProvider(provider);
		getViewer().setLabelProvider(provider);

		_dropSupport = new MappingSectionDropSupport(parent.getShell());
		_dropSupport.setProject(page.getProject());
		// Table nodes from the DB browser and workspace resources are both accepted, and both go
		// to the same drop listener.
		DropTarget target = new DropTarget(getViewer().getControl(),
				DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
		target.setTransfer(new Transfer[] { TableNodeTransfer.getInstance(),
				ResourceTransfer.getInstance() });
		target.addDropListener(_dropSupport);
	}

	protected void initialize(IHibernateConfiguration configuration) {
		_dropSupport.setConfiguration(configuration);
	}

	public String getText() {
		return Messages.MappingsSectionPart_text_mappings;
	}

	public String getDescription() {
		return Messages.MappingsSectionPart_description_specify_location_of_hbm_files;
	}

	/**
	 * Lets the user pick *.hbm.xml files of the project; files already mapped cannot be chosen.
	 */
	protected void addItem() {
		final IJavaProject javaProject = JavaCore.create(getPage().getProject());
		Shell shell = getViewer().getControl().getShell();
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell,
				new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		dialog.setTitle(Messages.MappingsSectionPart_dialog_title_mapping_file_locations);
		dialog.setMessage(Messages.MappingsSectionPart_dialog_message_choose_mapping_files_to_add);
		dialog.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parent, Object element) {
				// Containers stay visible so the tree can be opened down to the mapping files
				// inside them.
				return element instanceof IContainer || element instanceof IFile
						&& ((IFile) element).getName().endsWith(MAPPING_SUFFIX);
			}
		});
		dialog.setValidator(new ISelectionStatusValidator() {
			public IStatus validate(Object[] selection) {
				// An empty selection, or any folder in it, returns an error with an empty message,
				// which keeps OK disabled without showing text.
				if (selection.length == 0)
					return error(""); //$NON-NLS-1$
				for (int i = 0; i < selection.length; i++) {
					if (!(selection[i] instanceof IFile))
						return error(""); //$NON-NLS-1$
					// Compared by classpath-relative path, e.g. model/Order.hbm.xml, against
					// existing mapping names. A file outside the classpath gives a null path and
					// passes this check.
					IPath path = JavaUtils.getClassPathRelativePath(javaProject, (IFile) selection[i]);
					if (path != null && isMapped(path.toString()))
						return error(MessageFormat.format(
								Messages.MappingSelectionValidation_error_already_added, path.toString()));
				}
				return new Status(IStatus.OK, HibernateCore.PLUGIN_ID, ""); //$NON-NLS-1$
			}
		});
		dialog.setInput(getPage().getProject());
		if (dialog.open() != Window.OK)
			return;
		Object[] result = dialog.getResult();
		// The validator allowed only IFile results, so every element fits in the IResource array.
		IResource[] files = new IResource[result.length];
		System.arraycopy(result, 0, files, 0, result.length);
		try {
			DnDSupportUtil.addFiles(files, getConfiguration(), shell, getPage().getProject());
		} catch (CoreException e) {
			// A failure is only logged; the user sees no dialog here.
			HibernateCore.getDefault().log(e);
		}
	}

	/**
	 * Edits the resource path of a mapping; a path that names no file of the project's classpath
	 * is refused.
	 */
	protected void editItem(Object internalElement) {
		if (internalElement == null)
			return;
		Shell shell = getViewer().getControl().getShell();
		InputDialog dialog = new InputDialog(shell,
				Messages.MappingsSectionPart_dialog_title_mapping_file_location,
				Messages.MappingsSectionPart_dialog_message_edit_mapping_location,
				getConfiguration().getMappingFileName(internalElement), null);
		if (dialog.open() != Window.OK)
			return;
		// Surrounding blanks are dropped, so " model/Order.hbm.xml " is stored as
		// "model/Order.hbm.xml".
		String location = dialog.getValue().trim();
		IResource file = JavaUtils.getResourceForClassPathRelativePath(
				JavaCore.create(getPage().getProject()), new Path(location));
		// The path must resolve on the project's classpath to an existing resource; otherwise the
		// mapping stays unchanged.
		if (file == null || !file.exists()) {
			MessageDialog.openError(shell, Messages.MappingsSectionPart_dialog_title_error,
					MessageFormat.format(Messages.MappingsSectionPart_dialog_error_message_file_not_found, location));
			return;
		}
		getConfiguration().updateMapping(internalElement, location);
	}

	protected void removeItem(Object internalElement) {
		getConfiguration().removeMapping(internalElement);
	}

	/**
	 * A linear scan with exact, case-sensitive string equality against each mapping's name.
	 */
	private boolean isMapped(String location) {
		for (Iterator i = getConfiguration().getMappings().iterator(); i.hasNext();) {
			if (location.equals(getConfiguration().getMappingFileName(i.next())))
				return true;
		}
		return false;
	}

	/**
	 * Statuses carry the plug-in ID; the validator's OK status above uses the same ID.
	 */
	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, HibernateCore.PLUGIN_ID, message);
	}
}
