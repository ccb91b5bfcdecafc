/*
 * Shows the Hibernate configuration's properties as rows of a table section and lets the user add,
 * edit and remove them through a key/value dialog. The inner provider builds the rows from the
 * values of getConfiguration().getProperties(), reading each one as a DOM Node whose "name"
 * attribute is the key and whose first child holds the value. The inherited Add, Edit and Remove
 * buttons call addItem, editItem and removeItem. Each of these creates the dialog, sets its title
 * and message, opens it, and on OK writes the captured key and value back through createProperty,
 * updateProperty or removeProperty.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;
import org.w3c.dom.Node;

public class PropertiesSectionPart extends TableSectionPart {

	/**
	 * One instance serves as both the content provider and the label provider of the table viewer,
	 * so both roles share its state.
	 */
	class PropertiesProvider extends LabelProvider implements
			IStructuredContentProvider {

		/**
		 * Set by getText and read by getImage, so an element gets the error icon only if getText
		 * for that same element ran just before getImage.
		 */
		private boolean error = false;

		public String getText(Object element) {
			// Reset on every call so that an earlier element with no name does not mark this one.
			error = false;
			// Both parts start as the unknown text, so a null element gives "unknown - unknown". A
			// node with name "a" and a text child "b" gives "a - b".
			String key = Messages.MappingsSectionPart_common_text_unknown;
			String value = Messages.MappingsSectionPart_common_text_unknown;
			Node node;
			if (element != null) {
				node = (Node) element;
				Node nameNode = node.getAttributes().getNamedItem("name"); //$NON-NLS-1$
				if (nameNode != null) {
					key = nameNode.getNodeValue();
				} else {
					// A missing name attribute leaves the key as the unknown text and switches
					// getImage to the error icon.
					error = true;
				}
				// An element with no children keeps the unknown value; if the first child is
				// itself an element, DOM gives a null node value and the text ends in "null".
				Node childNode = node.getFirstChild();
				if (childNode != null) {
					value = childNode.getNodeValue();
				}
			}
			return key + " - " + value; //$NON-NLS-1$
		}

		public Image getImage(Object element) {
			if (error) {
				return HibernateCore.getDefault()
						.getImage("error_image"); //$NON-NLS-1$
			}
			return HibernateCore.getDefault()
					.getImage("java_hibernate_property_image"); //$NON-NLS-1$
		}

		/**
		 * Ignores the viewer input and reads the live configuration map each time, so rows follow
		 * the map's iteration order.
		 */
		public Object[] getElements(Object element) {
			Map properties = getConfiguration().getProperties();
			return properties.values().toArray();
		}

		/**
		 * Nothing is cached, so there is nothing to reset when the input changes.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	/**
	 * The fields hold the initial key and value until OK copies the widget texts into them, so
	 * after Cancel the getters still return the constructor arguments, which are null in add mode.
	 */
	public static class PropertyDialog extends TitleAreaDialog {

		Combo _keyCombo;

		Text _valueText;

		private String _propertyKey;

		private String _propertyValue;

		private IProject _project;

		public PropertyDialog(Shell parentShell, IProject project,
				String key, String value) {
			super(parentShell);
			_propertyKey = key;
			_project = project;
			_propertyValue = value;
		}

		/**
		 * Add mode: the null key and value leave both fields empty.
		 */
		public PropertyDialog(Shell shell, IProject project) {
			this(shell, project, null, null);
		}

		public String getPropertyKey() {
			return _propertyKey;
		}

		public String getPropertyValue() {
			return _propertyValue;
		}

		/**
		 * The texts must be read before super.okPressed(), because that call closes the dialog and
		 * disposes the widgets.
		 */
		protected void okPressed() {
			_propertyKey = _keyCombo.getText();
			_propertyValue = _valueText.getText();
			super.okPressed();
		}

		/**
		 * JFace builds the button bar after the dialog area, so this sets the initial OK state:
		 * enabled in edit mode when both fields are filled, disabled in an empty add dialog.
		 */
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			getButton(IDialogConstants.OK_ID).setEnabled(!Util.isNullOrEmpty(_keyCombo.getText())
					&& !Util.isNullOrEmpty(_valueText.getText()));
		}

		protected Control createDialogArea(Composite parent) {
			setTitleImage(HibernateCore
					.getDefault()
					.getImage("property.wizban_image")); //$NON-NLS-1$
			getShell()
					.setText(
							Messages.PropertiesSectionPart_dialog_title_hibernate_properties_wizard);
			// Two columns give one row per field: a label, then its input.
			int col = 2;
			Composite area = new Composite(parent, SWT.NULL);
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.horizontalSpan = 1;
			area.setLayoutData(gd);
			GridLayout layout = new GridLayout(col, false);
			area.setLayout(layout);
			Label keyLabel = new Label(area, SWT.NONE);
			keyLabel.setText(Messages.PropertiesSectionPart_label_property);
			gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			gd.horizontalSpan = 1;
			keyLabel.setLayoutData(gd);
			// The project's known Hibernate property names are only suggestions; the combo is not
			// read-only, so any key can be typed.
			_keyCombo = new Combo(area, SWT.FLAT);
			_keyCombo.setItems(HibernateUtils
					.getHibernateProperties(_project));
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 1;
			_keyCombo.setLayoutData(gd);
			// The initial text is filled in before the listeners are attached, because they call
			// getButton(OK_ID), which returns null until the button bar exists.
			setupKeyCombo();
			// The rule that OK is enabled only when both key and value are non-empty is repeated
			// here, in both modify listeners and in createButtonsForButtonBar; change all four
			// together.
			_keyCombo.addSelectionListener(new SelectionListener() {

				public void widgetSelected(SelectionEvent event) {
					enableOkButton();
				}

				public void widgetDefaultSelected(SelectionEvent event) {
					enableOkButton();
				}

				private void enableOkButton() {
					if (Util.isNullOrEmpty(_keyCombo.getText())) {
						getButton(IDialogConstants.OK_ID).setEnabled(false);
					} else {
						getButton(IDialogConstants.OK_ID)
								.setEnabled(
										!Util.isNullOrEmpty(_valueText
												.getText()));
					}
				}
			});
			// Covers keys typed by hand, which the selection listener does not see.
			_keyCombo.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e) {
					if (Util.isNullOrEmpty(_keyCombo.getText())) {
						getButton(IDialogConstants.OK_ID).setEnabled(false);
					} else {
						getButton(IDialogConstants.OK_ID)
								.setEnabled(
										!Util.isNullOrEmpty(_valueText
												.getText()));
					}
				}
			});
			Label valueLabel = new Label(area, SWT.NONE);
			valueLabel.setText(Messages.PropertiesSectionPart_label_value);
			gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			gd.horizontalSpan = 1;
			valueLabel.setLayoutData(gd);
			_valueText = new Text(area, SWT.SINGLE | SWT.BORDER);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 1;
			_valueText.setLayoutData(gd);

			// Filled before its listener for the same reason as the key combo.
			setupValueText();
			// Same rule as for the key, with the roles of the two fields swapped.
			_valueText.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e) {
					if (Util.isNullOrEmpty(_valueText.getText())) {
						getButton(IDialogConstants.OK_ID).setEnabled(false);
					} else {
						getButton(IDialogConstants.OK_ID)
								.setEnabled(
										!Util.isNullOrEmpty(_keyCombo
												.getText()));
					}
				}
			});
			return area;
		}

		private void setupKeyCombo() {
			if (_propertyKey != null) {
				_keyCombo.setText(_propertyKey);
			}
		}

		private void setupValueText() {
			if (_propertyValue != null) {
				_valueText.setText(_propertyValue);
			}
		}
	}

	/**
	 * getViewer() is null until createClient builds the table, so the providers can only be set
	 * after it.
	 */
	public PropertiesSectionPart(HibernateConfigFormPage page,
			Composite parent) {
		super(page, parent, Section.DESCRIPTION | Section.TITLE_BAR
				| Section.TWISTIE | Section.EXPANDED);
		createClient(getSection(), page.getManagedForm().getToolkit());
		PropertiesProvider provider = new PropertiesProvider();
		getViewer().setContentProvider(provider);
		getViewer().setLabelProvider(provider);
	}

	public String getText() {
		return Messages.PropertiesSectionPart_text_properties;
	}

	public String getDescription() {
		return Messages.PropertiesSectionPart_description_specify_additional_properties;
	}

	/**
	 * create() must come before setTitle and setMessage because the title area exists only once
	 * the dialog is created; open() then shows that same dialog. Cancel leaves the configuration
	 * untouched.
	 */
	protected void addItem() {
		PropertyDialog dialog = new PropertyDialog(getViewer().getControl()
				.getShell(), getPage().getProject());
		dialog.create();
		dialog
				.setTitle(Messages.PropertiesSectionPart_dialog_title_hibernate_configuration_property);
		dialog
				.setMessage(Messages.PropertiesSectionPart_dialog_message_new_configuration_property);
		if (dialog.open() != PropertyDialog.OK) {
			return;
		}
		getConfiguration().createProperty(dialog.getPropertyKey(),
				dialog.getPropertyValue());
	}

	/**
	 * internalElement is the first selected row as passed by the Edit button; its current key and
	 * value prefill the dialog.
	 */
	protected void editItem(Object internalElement) {
		String key = getConfiguration().getPropertyKey(internalElement);
		String value = getConfiguration().getPropertyValue(internalElement);
		PropertyDialog dialog = new PropertyDialog(getViewer().getControl()
				.getShell(), getPage().getProject(), key, value);
		dialog.create();
		dialog
				.setTitle(Messages.PropertiesSectionPart_dialog_title_hibernate_configuration_property);
		dialog
				.setMessage(Messages.PropertiesSectionPart_dialog_message_edit_configuration_property);
		if (dialog.open() != PropertyDialog.OK) {
			return;
		}
		if (key != null && key.equals(dialog.getPropertyKey())) { // same key, only the value changes
			getConfiguration().updateProperty(internalElement, dialog.getPropertyValue());
		} else {
			getConfiguration().createProperty(dialog.getPropertyKey(), dialog.getPropertyValue());
			getConfiguration().removeProperty(internalElement); // then remove the old one
		}
	}

	/**
	 * The Remove button calls this once for each selected row.
	 */
	protected void removeItem(Object internalElement) {
		getConfiguration().removeProperty(internalElement);
	}
}
