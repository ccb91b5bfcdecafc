package com.privavik.eclipse.hibernate.ui;

/**
 * Told by a RadioGroupViewer when the user moves its selection to the other button.
 */
public interface IRadioChangeListener {

	public void radioChanged(RadioChangeEvent event);
}
