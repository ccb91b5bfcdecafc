package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.SectionPart;

/**
 * Base for the sections of the configuration form page. The form input is the page's
 * configuration; when it is set the subclass initializes itself from it and updates its widgets.
 */
public abstract class HibernateSectionPart extends SectionPart {

	private HibernateConfigFormPage _page;
	private IHibernateConfiguration _configuration;

	public HibernateSectionPart(HibernateConfigFormPage page, Composite parent, int flags) {
		super(parent, page.getToolkit(), flags);
		_page = page;
	}

	protected HibernateConfigFormPage getPage() {
		return _page;
	}

	protected IHibernateConfiguration getConfiguration() {
		return _configuration;
	}

	public boolean setFormInput(Object input) {
		_configuration = (IHibernateConfiguration) input;
		initialize(_configuration);
		update();
		return true;
	}

	protected abstract void initialize(IHibernateConfiguration configuration);

	protected abstract void update();
}
