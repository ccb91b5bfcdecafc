/*
 * Tells radio-change listeners which RadioGroupViewer changed and its new state, where true means
 * the first button.
 */
package com.privavik.eclipse.hibernate.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Event;

public class RadioChangeEvent extends Event {
	private RadioGroupViewer _viewer;
	public boolean state;
	
	public RadioChangeEvent(RadioGroupViewer viewer, boolean state) {
		_viewer = viewer;
		this.state = state;
	}
	
	public Viewer getViewer() {
		return _viewer;
	}
}
