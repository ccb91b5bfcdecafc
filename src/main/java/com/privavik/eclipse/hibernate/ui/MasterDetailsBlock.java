package com.privavik.eclipse.hibernate.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;

/**
 * Master part above a details part, both inside a given composite with a one-column grid. The
 * details part shows the page registered for the key that getPageKey gives the form selection.
 */
public abstract class MasterDetailsBlock implements IDetailsPageProvider {

	public void createContent(IManagedForm managedForm, Composite parent) {
		createMasterPart(managedForm, parent);
		ScrolledPageBook pageBook = managedForm.getToolkit().createPageBook(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		pageBook.setLayoutData(new GridData(GridData.FILL_BOTH));
		DetailsPart detailsPart = new DetailsPart(managedForm, pageBook);
		detailsPart.setPageProvider(this);
		managedForm.addPart(detailsPart);
		registerPages(new HibernateDetailsPart(detailsPart));
		createToolBarActions(managedForm);
	}

	/**
	 * Pages are all registered up front, so none is made on demand.
	 */
	public IDetailsPage getPage(Object key) {
		return null;
	}

	protected abstract void createMasterPart(IManagedForm managedForm, Composite parent);

	protected abstract void registerPages(HibernateDetailsPart detailsPart);

	protected abstract void createToolBarActions(IManagedForm managedForm);
}
