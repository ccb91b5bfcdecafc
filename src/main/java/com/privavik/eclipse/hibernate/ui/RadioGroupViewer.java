/*
 * A JFace structured viewer that shows a boolean choice as two radio buttons. Its content provider
 * must return exactly two elements. The first is bound to the true button and the second to the
 * false button: doFindInputItem attaches them as button data and internalRefresh labels the
 * buttons through the label provider. _isTrue tracks the choice, and user clicks, setTrueSelected
 * and setSelection all update it. Each real change notifies the IRadioChangeListeners with a
 * RadioChangeEvent unless it is suppressed through setTrueSelected(state, true). The viewer starts
 * with the true button selected.
 */
package com.privavik.eclipse.hibernate.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RadioGroupViewer extends StructuredViewer {
	private Composite _control;
	private Button _trueButton;
	private Button _falseButton;
	
	/**
	 * A plain list, so a listener added twice is notified twice, and each remove drops one
	 * occurrence.
	 */
	private List _listeners = new ArrayList();
	/**
	 * Starts false, so the setTrueSelected(true) in createControl really selects the true button;
	 * no listener is registered yet, so nothing is notified.
	 */
	private boolean _isTrue;
	private boolean _ignoreModify;
	
	public RadioGroupViewer(Composite parent, FormToolkit toolkit, int style) {
		createControl(parent, toolkit, style);
	}
	
	private void createControl(Composite parent, FormToolkit toolkit,
			int style) {
		_control = toolkit.createComposite(parent, style);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		_control.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		_control.setLayout(layout);

		_trueButton = toolkit.createButton(_control, "", SWT.RADIO); //$NON-NLS-1$
		_trueButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		// SWT fires selection on both the newly selected and the deselected radio button. The
		// getSelection check drops the deselect event, and the _isTrue check stops a repeat event.
		_trueButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (_trueButton.getSelection() && !_isTrue) {
					_isTrue = true;
					fireRadioChanged(true);
				}
			}
		});
		_falseButton = toolkit.createButton(_control, "", SWT.RADIO); //$NON-NLS-1$
		_falseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		_falseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (_falseButton.getSelection() && _isTrue) {
					_isTrue = false;
					fireRadioChanged(false);
				}
			}
		});
		setTrueSelected(true);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#inputChanged(java.lang.Object, java.lang.Object)
	 */
	protected void inputChanged(Object input, Object oldInput) {
		// Redraw is switched off while the buttons are rebound and relabelled, and switched back
		// on in finally even if the two-element assertion throws.
		getControl().setRedraw(false);
		try {
			// Updating the input lets the viewer reach doFindInputItem, which binds the elements
			// to the buttons; refresh then relabels the buttons through internalRefresh.
			update(getInput(), null);
			refresh();
		} finally {
			getControl().setRedraw(true);
		}
	}

	public void addRadioChangeListener(IRadioChangeListener listener) {
		_listeners.add(listener);
	}
	
	public void removeRadioChangeListener(IRadioChangeListener listener) {
		_listeners.remove(listener);
	}
	
	/**
	 * Each listener gets its own event object.
	 */
	private void fireRadioChanged(boolean state) {
		if (_ignoreModify) {
			return;
		}
		for (Iterator i = _listeners.iterator(); i.hasNext();) {
			IRadioChangeListener listener = (IRadioChangeListener) i.next();
			listener.radioChanged(new RadioChangeEvent(this, state));
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#doFindInputItem(java.lang.Object)
	 */
	protected Widget doFindInputItem(Object element) {
		// Returns null because the buttons are not item widgets; the method is used only to attach
		// the two elements as button data.
		Object[] objects = getRawChildren(element);
		// Any count other than two throws Eclipse's AssertionFailedException.
		Assert.isTrue(objects.length == 2,
				"ContentProvider.getElements() must return two and only two items"); //$NON-NLS-1$
		Object item = objects[0];
		_trueButton.setData(item);
		item = objects[1];
		_falseButton.setData(item);
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#doFindItem(java.lang.Object)
	 */
	protected Widget doFindItem(Object element) {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#doUpdateItem(org.eclipse.swt.widgets.Widget, java.lang.Object, boolean)
	 */
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#internalRefresh(java.lang.Object)
	 */
	protected void internalRefresh(Object element) {
		// With no input there is nothing to label.
		if (element == null)
			return;
		Object[] objects = getRawChildren(element);
		Assert.isTrue(objects.length == 2,
				"ContentProvider.getElements() must return two and only two items"); //$NON-NLS-1$
		// The label provider must be an ILabelProvider or this cast fails.
		ILabelProvider labelProvider = (ILabelProvider) getLabelProvider();
		Object item = objects[0];
		_trueButton.setText(labelProvider.getText(item));
		item = objects[1];
		_falseButton.setText(labelProvider.getText(item));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#reveal(java.lang.Object)
	 */
	public void reveal(Object element) {
		// do nothing
	}

	/**
	 * Does nothing when the state is unchanged. Both buttons are set explicitly because a
	 * programmatic setSelection does not deselect the other radio button.
	 */
	private void toggleButtons(boolean isTrue) {
		if (_isTrue != isTrue) {
			_trueButton.setSelection(isTrue);
			_falseButton.setSelection(!isTrue);
			_isTrue = isTrue;
			fireRadioChanged(isTrue);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#getSelectionFromWidget()
	 */
	protected List getSelectionFromWidget() {
		// Empty when the selected button has no data yet, which is the case before an input has
		// been set.
		List list = new ArrayList(1);
		
		if (_trueButton.getSelection()) {
			if (_trueButton.getData() != null) {
				list.add(_trueButton.getData());
			}
		} else if (_falseButton.getSelection()) {
			if (_falseButton.getData() != null) {
				list.add(_falseButton.getData());
			}
		}
		return list;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#setSelectionToWidget(java.util.List, boolean)
	 */
	protected void setSelectionToWidget(List list, boolean reveal) {
		// Matching uses ==, so only the very object attached to the true button selects it; any
		// other first element, even an equal one, selects false.
		if (list == null || list.isEmpty()) {
			// select first button
			toggleButtons(true);
		} else {
			// choose whichever is specified by list - [0] is the only selection supported
			toggleButtons(list.get(0) == _trueButton.getData());
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#getControl()
	 */
	public Control getControl() {
		return _control;
	}

	public void setTrueSelected(boolean state) {
		toggleButtons(state);
	}
	
	/**
	 * Listeners are skipped for this call only, but the buttons and _isTrue still change; the flag
	 * is cleared afterwards.
	 */
	public void setTrueSelected(boolean state, boolean ignoreModify) {
		_ignoreModify = ignoreModify;
		setTrueSelected(state);
		_ignoreModify = false;
	}
	
	/**
	 * Reports the tracked state, which matches the buttons after every change made through this
	 * class.
	 */
	public boolean isTrueSelected() {
		return _isTrue;
	}
}
