/*
 * An empty implementation of every IFormEntryListener callback, so a listener can override only
 * the form-entry events it cares about.
 */
package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.hibernate.ui.FormEntry;
import com.privavik.eclipse.hibernate.ui.IFormEntryListener;

public class FormEntryAdapter implements IFormEntryListener {

	public void browseButtonSelected(FormEntry fe) {
	}

	public void focusGained(FormEntry fe) {
	}

	public void textDirty(FormEntry fe) {
	}

	public void textValueChanged(FormEntry fe) {
	}
}
