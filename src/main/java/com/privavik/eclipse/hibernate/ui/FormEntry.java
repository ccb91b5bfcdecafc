/*
 * Builds one labelled input row in a parent that uses a grid layout: a title-coloured label, then
 * either a text field or, when items are given, a read-only combo, then an optional push button,
 * spread across the parent's columns. Edits mark the entry dirty and notify the listener. A commit
 * copies the control text into the stored value and reports a change only when the entry was
 * dirty. Enter, focus loss and combo selection commit, while Escape puts back the stored value.
 * Calling setValue with a true flag keeps program-made changes from marking the entry dirty.
 */
package com.privavik.eclipse.hibernate.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A form entry consists of a label and an editable line.
 * 
 */
public class FormEntry {
	private Label _label;
	private Control _control;
	private Button _button;
	/**
	 * Last committed or programmatically set value, kept apart from the control text so Escape can
	 * restore it.
	 */
	private String _value;
	/**
	 * Set by an edit that has not been committed yet; commit, cancelEdit and Escape clear it.
	 */
	private boolean _dirty;
	/**
	 * While true, editOccured returns at once, so text set by code raises no dirty notification.
	 */
	private boolean _ignoreModify = false;
	private IFormEntryListener _listener;
	
	public FormEntry(Composite parent, FormToolkit toolkit, String labelName, String toolTip, int style) {
		createControl(parent, toolkit, labelName, toolTip, style, null, null);
	}

	public FormEntry(Composite parent, FormToolkit toolkit, String labelName, String toolTip, String btnName) {
		createControl(parent, toolkit, labelName, toolTip, SWT.SINGLE, btnName, null);
	}
	
	/**
	 * Passing items produces a flat CCombo, which createControl then makes read-only.
	 */
	public FormEntry(Composite parent, FormToolkit toolkit, String labelName, String toolTip, String[] items) {
		createControl(parent, toolkit, labelName, toolTip, SWT.FLAT, null, items);		
	}

	public FormEntry(Composite parent, FormToolkit toolkit, String labelName, String toolTip, String[] items, String btnName) {
		createControl(parent, toolkit, labelName, toolTip, SWT.FLAT, btnName, items);		
	}

	private void createControl(Composite parent, FormToolkit toolkit, 
								String labelName, String toolTip, int style,
								String btnName, String[] items)
	{
		// Name
		_label = toolkit.createLabel(parent, labelName);
		_label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));	
		_label.setToolTipText(toolTip);
		
		// Control
		if (items != null) {
			// The combo takes the toolkit's border style, and adapt gives it the toolkit's look
			// and focus and keyboard tracking.
			_control = new CCombo(parent, style | toolkit.getBorderStyle());
			toolkit.adapt(_control, true, true);
			
			setItems(items);
			// A read-only combo means its text can only change by picking one of the items or by
			// setText.
			setEditable(false);
		} else {
			_control = toolkit.createText(parent, "", style);  //$NON-NLS-1$
		}
		// addListeners casts _control, so it must run after the control has been created.
		addListeners();
		
		// Button
		if (btnName != null) {
			_button = toolkit.createButton(parent, btnName, SWT.PUSH);						
			_button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) { 
					if (_listener != null)
						_listener.browseButtonSelected(FormEntry.this); 
				}
			});
		}
		// Layout runs last because the span given to the control depends on whether _button was
		// created.
		fillIntoGrid(parent);
	}
	
	private void fillIntoGrid(Composite parent)
	{
		// Expects the parent to use a GridLayout; with any other layout this cast throws.
		int span = ((GridLayout)parent.getLayout()).numColumns;

		// First column holds the label
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		_label.setLayoutData(gd);
		
		// Second column spans last column if no button, otherwise last - 1
		span = (_button != null) ? span-2 : span-1;
		
		// Now, make the component fill in the rest
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = span;
		// Only a single-column control takes the spare width; a wider span is filled through
		// HORIZONTAL_ALIGN_FILL.
		gd.grabExcessHorizontalSpace = (span == 1);
		gd.widthHint = 10;  // This is small, but the grabHorizontal will
							// force the entry to fill out the layout
		_control.setLayoutData(gd);

		if (_button != null) {
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);				
			_button.setLayoutData(gd);
		}		
	}
	
	public void setFormEntryListener(IFormEntryListener listener) {
		_listener = listener;
	}

    private void addListeners() {    	
		_control.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) { FormEntry.this.keyReleaseOccured(e); }
		});

    	if (_control instanceof Text) {
	    	((Text)_control).addModifyListener(new ModifyListener() {
	    		public void modifyText(ModifyEvent e) { FormEntry.this.editOccured(); }
	    	});
    	}
    	else {
	    	CCombo combo = (CCombo)_control;
	    	combo.addModifyListener(new ModifyListener() {
	    		public void modifyText(ModifyEvent e) { FormEntry.this.editOccured(); }
	    	});
			// Picking a combo item marks the entry dirty and commits right away, so the listener
			// gets textDirty and then textValueChanged.
			combo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) { 
					FormEntry.this.editOccured();
					FormEntry.this.commit();
				}
			});
    	}
    	
		_control.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (_listener != null)
					_listener.focusGained(FormEntry.this);
			}

			public void focusLost(FocusEvent e) {
				// Leaving the control commits any pending edit, so a value is never lost when the
				// user tabs away.
				if (_dirty) {
					commit();
				}
			}
		});
    }
	
	public void commit() {
		if (_dirty) {
			// The value is read back only when dirty; otherwise _value and the listener are left
			// alone, and the flag is cleared either way.
			_value = getControlText();
			if (_listener != null) {
				_listener.textValueChanged(this);
			}
		}
		_dirty = false;
	}
	
	/**
	 * Drops the dirty flag but leaves the control text as it is; the text is not reverted.
	 */
	public void cancelEdit() {
		_dirty = false;
	}

	private void editOccured() {
		if (_ignoreModify)
			return;
		
		_dirty = true;
		if (_listener != null)
			_listener.textDirty(this);
	}

	public Control getControl() {
		return _control;
	}

    private String getControlText() {
    	if (_control instanceof Text) {
    		return ((Text)_control).getText();
    	}
    	return ((CCombo)_control).getText();    	
    }
	
    private void setControlText(String value) {
    	if (_control instanceof Text) {
    		((Text)_control).setText(value);
    	}
    	else {
    		((CCombo)_control).setText(value);    		
    	}
    }

    private void setEditable(boolean editable) {
    	if (_control instanceof Text) {
    		((Text)_control).setEditable(editable);
    	}
    	else {
    		((CCombo)_control).setEditable(editable);    		
    	}
    }
    
	public Button getButton() {
		return _button;
	}

	public boolean isDirty() {
		return _dirty;
	}

	private void keyReleaseOccured(KeyEvent e) {
		if (e.character == SWT.CR) {
			if (_dirty)
				commit();
		}
		else if (e.character == SWT.ESC) {
			// Escape restores the stored value, or an empty string if none was set.
			setControlText((_value != null) ? _value : ""); 
			// Clearing this after the text is set also undoes the dirty mark raised by the modify
			// event that setting the text fires.
			_dirty = false;
		}		
	}

	public String getValue() {
		return _value;
	}

	public String getLabelText() {
		return _label.getText();
	}

	public void setValue(String value) {
		if (_control != null) {
			setControlText((value != null) ? value : ""); 
		}
		// A null value is stored as an empty string, so getValue returns null only before any set
		// or commit.
		_value = (value != null) ? value : ""; 
	}

	public void setValue(String value, boolean dontSendEvent) {
		// The flag is set only for the length of this one setValue call and is then turned off
		// again.
		_ignoreModify = dontSendEvent;
		setValue(value);
		_ignoreModify = false;
	}
	
	/**
	 * Does nothing when the control is a text field.
	 */
	public void setItems(String[] items) {
		if (_control instanceof CCombo)
			((CCombo)_control).setItems(items);
	}
}
