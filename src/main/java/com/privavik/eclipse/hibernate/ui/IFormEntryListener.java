package com.privavik.eclipse.hibernate.ui;

/**
 * Told by a FormEntry about edits, commits, focus and its browse button.
 */
public interface IFormEntryListener {

	public void browseButtonSelected(FormEntry fe);

	public void focusGained(FormEntry fe);

	public void textDirty(FormEntry fe);

	public void textValueChanged(FormEntry fe);
}
