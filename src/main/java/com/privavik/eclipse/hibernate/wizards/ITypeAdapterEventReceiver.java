/*
 * Callbacks a wizard page receives for dialog field events: Browse-button presses, indexed
 * custom-button presses, field changes, and list selection changes.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.DialogField;

public interface ITypeAdapterEventReceiver {
	public void typePageChangeControlPressed(
		DialogField field);
	public void typePageCustomButtonPressed(
		DialogField field,
		int index);
	public void typePageDialogFieldChanged(
		DialogField field);
	public void listAdapterSelectionChanged(
		DialogField field);
}
