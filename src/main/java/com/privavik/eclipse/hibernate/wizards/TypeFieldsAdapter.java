/*
 * Adapter that receives the string-button, field-change and list callbacks of dialog fields and
 * passes each one to the page it was built with. The DialogField and ListDialogField versions of
 * customButtonPressed and selectionChanged call the same receiver methods. Double clicks are
 * ignored.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.IDialogFieldListener;
import com.privavik.eclipse.core.portability.wizard.IListAdapter;
import com.privavik.eclipse.core.portability.wizard.IStringButtonAdapter;
import com.privavik.eclipse.core.portability.wizard.ListDialogField;

public class TypeFieldsAdapter implements IStringButtonAdapter,
		IDialogFieldListener, IListAdapter {
	
	/**
	 * Package-private and set only by the constructor; every callback uses it, so it must not be
	 * null.
	 */
	ITypeAdapterEventReceiver page;

	public TypeFieldsAdapter(ITypeAdapterEventReceiver page) {
		super();
		this.page = page;
	}

	public void changeControlPressed(DialogField field) {
		page.typePageChangeControlPressed(field);
	}

	public void customButtonPressed(DialogField field, int index) {
		page.typePageCustomButtonPressed(field, index);
	}

	public void selectionChanged(DialogField field) {
		page.listAdapterSelectionChanged(field);
	}

	public void dialogFieldChanged(DialogField field) {
		page.typePageDialogFieldChanged(field);
	}

	public void customButtonPressed(ListDialogField field, int index) {
		// Same receiver method as the DialogField overload; the receiver has to tell list fields
		// apart itself.
		page.typePageCustomButtonPressed(field, index);
	}

	public void selectionChanged(ListDialogField field) {
		page.listAdapterSelectionChanged(field);
	}

    /**
     * Double clicks in list fields are ignored and not passed on.
     */
    public void doubleClicked(ListDialogField field) {
    }
}
