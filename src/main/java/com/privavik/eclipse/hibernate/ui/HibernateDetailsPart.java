package com.privavik.eclipse.hibernate.ui;

import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;

/**
 * The details side of a MasterDetailsBlock, through which the block's subclass registers its
 * pages. The forms DetailsPart it wraps is final, so this holds it instead of extending it.
 */
public class HibernateDetailsPart {

	private DetailsPart _part;

	HibernateDetailsPart(DetailsPart part) {
		_part = part;
	}

	public void registerPage(Object key, IDetailsPage page) {
		_part.registerPage(key, page);
	}
}
