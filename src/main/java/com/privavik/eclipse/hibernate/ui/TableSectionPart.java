/*
 * Base class for form sections that list configuration items in a table beside Add, Edit and
 * Remove buttons. Subclasses supply the title, description and three item actions, and set the
 * viewer's content and label providers after calling createClient. createClient builds the section
 * and the TableViewer, and it must run before getViewer is used. update() makes the configuration
 * the viewer's input, and each table selection change is passed on to the managed form.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class TableSectionPart extends HibernateSectionPart {

	/**
	 * Null until createClient runs.
	 */
	private TableViewer _viewer;

	public TableSectionPart(HibernateConfigFormPage page, Composite parent,
			int flags) {
		super(page, parent, flags);
	}

	protected TableViewer getViewer() {
		return _viewer;
	}

	protected void createClient(Section section, FormToolkit toolkit) {
		section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		section.setText(getText());
		toolkit.createCompositeSeparator(section);

		section.setDescription(getDescription());
		Composite client = toolkit.createComposite(section);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		client.setLayout(layout);

		Table table = toolkit.createTable(client, SWT.NULL);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// Properties sections get a 100-pixel-high table; all others get 325.
		if (this instanceof PropertiesSectionPart) {
			data.heightHint = 100;
		} else {
			data.heightHint = 325;
		}
		table.setLayoutData(data);
		Composite buttons = toolkit.createComposite(client, SWT.NULL);
		buttons.setLayoutData(new GridData(3));
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttons.setLayout(layout);

		Button addButton = toolkit.createButton(buttons,
				Messages.common_button_add, SWT.PUSH);
		addButton.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_FILL
						| GridData.VERTICAL_ALIGN_BEGINNING));
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addItem();
			}
		});
		Button editButton = toolkit.createButton(buttons,
				Messages.common_button_edit, SWT.PUSH);
		editButton.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_FILL
						| GridData.VERTICAL_ALIGN_BEGINNING));
		// Passes only the first selected element; with nothing selected, getFirstElement gives
		// null and editItem receives null.
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) _viewer
						.getSelection();
				editItem(selection.getFirstElement());
			}
		});
		Button removeButton = toolkit.createButton(buttons,
				Messages.common_button_remove, SWT.PUSH);
		removeButton.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_FILL
						| GridData.VERTICAL_ALIGN_BEGINNING));
		// Calls removeItem once for each element of the selection read at click time.
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				for (Iterator i = ((IStructuredSelection) _viewer
						.getSelection()).iterator(); i.hasNext();) {
					removeItem(i.next());
				}
			}
		});
		toolkit.paintBordersFor(client);
		section.setClient(client);

		// The listeners above read _viewer only when a button is clicked, by which time this
		// assignment has run.
		_viewer = new TableViewer(table);
		_viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Lets other parts of the form react to what is selected in this table.
				getManagedForm().fireSelectionChanged(TableSectionPart.this,
						event.getSelection());
			}
		});
	}

	/**
	 * The table is refreshed before the base class refresh runs.
	 */
	public void refresh() {
		getViewer().refresh();
		super.refresh();
	}

	protected void initialize(IHibernateConfiguration configuration) {
	}

	/**
	 * The content provider reads its rows from this configuration.
	 */
	protected void update() {
		getViewer().setInput(getConfiguration());
	}

	public abstract String getText();

	public abstract String getDescription();

	protected abstract void addItem();

	protected abstract void editItem(Object internalElement);

	protected abstract void removeItem(Object internalElement);
}
