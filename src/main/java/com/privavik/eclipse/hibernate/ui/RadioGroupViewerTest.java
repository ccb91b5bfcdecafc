/*
 * A standalone SWT window for trying out RadioGroupViewer by hand, printing trace lines to
 * standard output at each step. It builds the viewer with a provider that returns TRUE and FALSE
 * and labels them as a JDBC driver or a JNDI data source choice. A plain button flips the choice
 * through setTrueSelected, so both clicks and programmatic changes can be seen reaching the
 * registered listener. main blocks until the window closes, then disposes the display.
 */
package com.privavik.eclipse.hibernate.ui;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RadioGroupViewerTest extends ApplicationWindow {

	private RadioGroupViewer _viewer;
	private Button _plainbutton;
	
	/**
	 * The order TRUE then FALSE matches the viewer's binding of the first element to the true
	 * button and the second to the false button; the input object is ignored.
	 */
	class MyProvider extends LabelProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			System.out.println("MyProvider.getElements(): " + inputElement);
			return new Boolean[] { Boolean.TRUE, Boolean.FALSE };
		}

		public String getText(Object element) {
			System.out.println("MyProvider.getText(): " + element);
			if (element instanceof Boolean) {
				String text = ((Boolean) element).booleanValue()
						? "Use JDBC Driver" //$NON-NLS-1$
						: "Use JNDI DataSource"; //$NON-NLS-1$
				System.out.println("MyProvider.getText(): " + text);
				return text;
			}
			// Any element that is not a Boolean gets null text.
			return null;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			System.out.println("MyProvider.inputChanged(): old = " + oldInput + "; new = " + newInput);
		}
		
	}
	
	public RadioGroupViewerTest() {
		super(null);
	}
	
	/**
	 * With blocking on, open() runs the event loop until the window closes; only then are "EXIT"
	 * printed and the current display disposed.
	 */
	public void run() {
		setBlockOnOpen(true);
		open();
		System.out.println("EXIT");
		Display.getCurrent().dispose();
	}
	
	protected Control createContents(Composite parent) {
		System.out.println("RadioGroupViewerTest.createContents(): 1");
		FormToolkit toolkit = new FormToolkit(Display.getCurrent());
		Composite composite = toolkit.createComposite(parent, SWT.BORDER);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		System.out.println("RadioGroupViewerTest.createContents(): 2");
		_viewer = new RadioGroupViewer(composite, toolkit, SWT.NONE);
		System.out.println("RadioGroupViewerTest.createContents(): 3");
		MyProvider provider = new MyProvider();
		System.out.println("RadioGroupViewerTest.createContents(): 4");
		// Both providers are set before setInput, because setInput makes the viewer fetch exactly
		// two elements and label them.
		_viewer.setContentProvider(provider);
		System.out.println("RadioGroupViewerTest.createContents(): 5");
		_viewer.setLabelProvider(provider);
		System.out.println("RadioGroupViewerTest.createContents(): 6");
		_viewer.setInput(new Object());
		System.out.println("RadioGroupViewerTest.createContents(): 6.1");
		// Registered after construction and input, so the initial true selection is never
		// reported.
		_viewer.addRadioChangeListener(new IRadioChangeListener() {
			public void radioChanged(RadioChangeEvent event) {
				System.out.println("RadioGroupViewerTest.createContents(): radioChanged to " + _viewer.isTrueSelected() + "; event sez " + event.state);
			}
		});
		System.out.println("RadioGroupViewerTest.createContents(): 7");
		Composite buttonsComp = toolkit.createComposite(composite, SWT.BORDER);
		buttonsComp.setLayout(new GridLayout());
		_plainbutton = toolkit.createButton(buttonsComp, "BUTTON", SWT.NONE);
		_plainbutton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				System.out.println("_plainbutton.widgetSelected()");
				// Uses the one-argument setter, so the listener is notified of each flip.
				_viewer.setTrueSelected(!_viewer.isTrueSelected());
			}
		});
		
		return composite;
	}
	
	public static void main(String[] args) {
		new RadioGroupViewerTest().run();
	}
}
