/*
 * Adds a configuration form page ahead of the inherited XML pages and connects it to the editor's
 * DOM model. The start page comes from the startmode preference. Every save first commits pending
 * form edits. The embedded text editor gets a site whose action bar contributor comes from the
 * parent's source contributor.
 */
package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.core.internal.provisional.contenttype.ContentTypeIdForXML;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart;

public class HibernateConfigXMLEditor extends XMLMultiPageEditorPart {
	public static final String ID = "com.privavik.eclipse.hibernate.editors.HibernateConfigXMLEditor"; //$NON-NLS-1$

	private HibernateConfigFormPage _configForm;
	private int _configPage;

	private StructuredTextEditor textEditor;

	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		super.init(site, input);
		vU.A__111164asdfae2342fa(true);
	}

	/**
	 * The form page is created first, so it takes page index 0. A non-empty startmode of
	 * configuration selects 0, source selects 2 and any other value selects 1; an empty value
	 * keeps the inherited default.
	 */
	protected void createPages() {
		createConfigurationFormPage();
		super.createPages();

		// The model is queried only after the inherited pages have been created.
		IDOMModel model = (IDOMModel) getAdapter(IDOMModel.class);
		_configForm.setModel(model);

		String startType = HibernateCore.getDefault().getPreferenceStore()
				.getString("startmode");
		if (!Util.isNullOrEmpty(startType)) {
			if ("configuration".equals(startType))
				setActivePage(0);
			else if ("source".equals(startType))
				setActivePage(2);
			else
				setActivePage(1);
		}

	}

	public void dispose() {
		_configForm.dispose();
		super.dispose();
	}

	private void createConfigurationFormPage() {
		_configForm = new HibernateConfigFormPage();
		// Inputs that are not files give the form a null project.
		IProject project = getEditorInput() instanceof IFileEditorInput
				? ((IFileEditorInput) getEditorInput()).getFile().getProject() : null;
		_configForm.setProject(project);
		_configForm.createPartControl(getContainer());
		_configPage = addPage(_configForm.getControl());
		setPageText(_configPage,
				Messages.HibernateConfigXMLEditor_tab_configuration);

	}

	/**
	 * Refreshes the form whenever it becomes active again, so it shows edits made on the other
	 * pages.
	 */
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		if (newPageIndex == _configPage) {
			_configForm.refresh();
		}
	}

	public void doSave(IProgressMonitor monitor) {
		// The form commits its pending edits before the superclass save writes the file.
		_configForm.commit(true);
		super.doSave(monitor);
	}

	public void doSaveAs() {
		_configForm.commit(true);
		super.doSaveAs();
	}

	/**
	 * A custom site is made only for the editor that getAdapter returns as the text editor; every
	 * other page gets the inherited site.
	 */
	protected IEditorSite createSite(IEditorPart editor) {
		IEditorSite site;
		Object adapter = getAdapter(ITextEditor.class);
		if (editor == adapter) {
			site = new MultiPageEditorSite(this, editor) {
				public IEditorActionBarContributor getActionBarContributor() {
					IEditorActionBarContributor contributor = super
							.getActionBarContributor();
					IEditorActionBarContributor parentContributor = HibernateConfigXMLEditor.this
							.getEditorSite().getActionBarContributor();
					// If the parent contributor is not a
					// HibernateConfigEditorActionBarContributor, the default contributor of the
					// multi-page site is used.
					if (parentContributor instanceof HibernateConfigEditorActionBarContributor) {
						contributor = ((HibernateConfigEditorActionBarContributor) parentContributor)
								.getSourceActionBarContributor();
					}
					return contributor;
				}

				// The site id is the XML content type id with ".source" appended.
				public String getId() {
					return ContentTypeIdForXML.ContentTypeID_XML + ".source";
				}
			};
		} else {
			site = super.createSite(editor);
		}
		return site;
	}
}
