/*
 * A form detail page for editing a JNDI data source connection: its name, URL, initial context
 * factory class, username, password and Hibernate dialect. createContents builds six FormEntry
 * rows in a three-column grid and then sets _controlCreated. Each entry's listener writes edited
 * text straight into the inherited _config. update copies _config back into the entries and does
 * nothing until createContents has run. commit and cancelEdit pass through all six entries before
 * the superclass, and dispose destroys the entry controls.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.FormEntryAdapter;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.springhibernate.wizard.HibernateDialectDialogField;

import javax.naming.spi.InitialContextFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The detail page for the information required to set up a DataSource
 * connection.
 */
class DataSourceDetailsPage extends ConnectionDetailsPage
{
	/**
	 * The six entries below are created together in createContents and stay null until then, so
	 * dispose checks only this one.
	 */
	private FormEntry _jndiDatasourceEntry;
	private FormEntry _jndiUrlEntry;
	private FormEntry _jndiFactoryEntry;
	private FormEntry _jndiUsernameEntry;
	private FormEntry _jndiPasswordEntry;
	private FormEntry _jndiDialectEntry;
	/**
	 * Search helper bound to the dialect combo; the dialect entry's search button reads it only
	 * when clicked.
	 */
	private HibernateDialectDialogField _dialectDialogField;

	/**
	 * Creates the page for editing the properties of a DataSource connection.
	 */
	public DataSourceDetailsPage(final HibernateConfigFormPage page) 
	{
		super(page);
	}

	/**
	 * Sets up the basic layout for this page
	 */
	public void createContents(Composite parent)
	{
		// The grid has three columns, and the calls below add entries in order, so the call order
		// sets the row order on the page.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.verticalSpacing = 7;
		layout.numColumns = 3;
		
		parent.setLayout(layout);
		createDataSourceNameEntry(parent);
		createUrlEntry(parent);
		createJndiFactoryEntry(parent);
		createUsernameEntry(parent);
		createPasswordEntry(parent);
		createDialectEntry(parent);

        _page.getToolkit().paintBordersFor(parent);
        // update checks this flag and returns early until the entries exist.
        _controlCreated = true;
	}
	
	private void createDataSourceNameEntry(Composite parent)
	{
		_jndiDatasourceEntry =
			new FormEntry(
				parent,
				_page.getToolkit(),
				Messages.DataSourceDetailsPage_label_datasource,
				Messages.DataSourceDetailsPage_tooltip_jndi_name,
				SWT.SINGLE);
        // Each text change goes straight into _config as the connection name.
        _jndiDatasourceEntry.setFormEntryListener(new FormEntryAdapter()
        {
            public void textValueChanged(FormEntry fe)
            {
                _config.setName(fe.getValue());
            }
        });
	}
    
    private void createUrlEntry(Composite parent)
    {
        _jndiUrlEntry =
            new FormEntry(
                parent,
                _page.getToolkit(),
                Messages.DataSourceDetailsPage_label_url,
                Messages.DataSourceDetailsPage_tooltip_jndi_url,
                SWT.SINGLE);
        _jndiUrlEntry.setFormEntryListener(new FormEntryAdapter()
        {
            public void textValueChanged(FormEntry fe)
            {
                _config.setUrl(fe.getValue());
            }
        });
    }
    
    /**
     * Adds in the dialect option.
     */
    private void createDialectEntry(Composite parent)
    {
        // Starts with no items; update loads the project's dialects while the combo is empty, and
        // the search button can replace them.
        _jndiDialectEntry =
            new FormEntry(
                parent,
                _page.getToolkit(),
                Messages.DataSourceDetailsPage_label_dialect,
                Messages.DataSourceDetailsPage_tooltip_dialect,
                new String[0],
                Messages.DataSourceDetailsPage_button_search);
        _jndiDialectEntry.setFormEntryListener(new FormEntryAdapter()
        {
            public void textValueChanged(FormEntry fe)
            {
                _config.setDialect(fe.getValue());
            }

            public void browseButtonSelected(FormEntry fe)
            {
                // When the search gives a result, it becomes the combo's items and its last
                // element becomes the value, so a result of {"A", "B"} shows "B".
                String text[] = _dialectDialogField.searchButtonPressed(true);
                if (text != null)
                {
                    _jndiDialectEntry.setItems(text);
                    _jndiDialectEntry.setValue(text[text.length - 1]);
                }
            }
        });
        // The helper is built after the listener is attached, which works because the listener
        // reads _dialectDialogField only when the button is pressed.
        IProject project = _page.getProject();
        IJavaProject javaProject = Util.getJavaProject(project);
        boolean isHibernate3 = HibernateUtils.isHibernate3Project(project,_page);
        // The cast assumes that the entry built with items and a button uses a CCombo as its
        // control; update makes the same cast.
        _dialectDialogField = new HibernateDialectDialogField(SWT.NONE, javaProject, isHibernate3, (CCombo) _jndiDialectEntry.getControl());
    }

    private void createJndiFactoryEntry(final Composite parent)
    {
        _jndiFactoryEntry =
            new FormEntry(
                parent,
                _page.getToolkit(),
                Messages.DataSourceDetailsPage_label_factory,
                Messages.DataSourceDetailsPage_tooltipl_jndi_context,
                Messages.common_button_browse);
        _jndiFactoryEntry.setFormEntryListener(new FormEntryAdapter()
        {
            public void textValueChanged(FormEntry fe)
            {
                _config.setClassName(fe.getValue());
            }

            public void browseButtonSelected(FormEntry fe)
            {
                // The browse dialog offers only implementations of
                // javax.naming.spi.InitialContextFactory; when no type comes back, both config and
                // entry stay unchanged.
                IType type =
                    selectImplementationClass(parent, InitialContextFactory.class.getName(),
                        Messages.DataSourceDetailsPage_dialog_title_select_initial_context,
                        Messages.DataSourceDetailsPage_dialog_message_select_initial_context);
                if (null != type)
                {
                    // The chosen class name is written to _config directly and also shown in the
                    // entry.
                    _config.setClassName(type.getFullyQualifiedName());
                    _jndiFactoryEntry.setValue(type.getFullyQualifiedName());
                }
            }
        });
    }

	private void createUsernameEntry(Composite parent)
	{
        _jndiUsernameEntry =
            new FormEntry(
                parent,
                _page.getToolkit(),
                Messages.DataSourceDetailsPage_label_username,
                Messages.DataSourceDetailsPage_tooltip_username,
                SWT.SINGLE);
        _jndiUsernameEntry.setFormEntryListener(new FormEntryAdapter()
        {
            public void textValueChanged(FormEntry fe)
            {
                _config.setUsername(fe.getValue());
            }
        });
    }
	
	private void createPasswordEntry(Composite parent)
	{
        _jndiPasswordEntry =
            new FormEntry(
                parent,
                _page.getToolkit(),
                Messages.DataSourceDetailsPage_label_password,
                Messages.DataSourceDetailsPage_tooltip_password,
                SWT.SINGLE | SWT.PASSWORD);
        _jndiPasswordEntry.setFormEntryListener(new FormEntryAdapter()
        {
            public void textValueChanged(FormEntry fe)
            {
                _config.setPassword(fe.getValue());
            }
        });
	}

	/**
	 * Commits all entries of this page, then the inherited state.
	 */
    public void commit(final boolean onSave)
    {
        // Every entry is committed before the superclass commit runs.
        _jndiDatasourceEntry.commit();
        _jndiUrlEntry.commit();
        _jndiFactoryEntry.commit();
        _jndiUsernameEntry.commit();
        _jndiPasswordEntry.commit();
        _jndiDialectEntry.commit();
        super.commit(onSave);
    }

    public void cancelEdit()
    {
        // Every entry's edit is cancelled before the superclass cancels its own state.
        _jndiDatasourceEntry.cancelEdit();
        _jndiUrlEntry.cancelEdit();
        _jndiFactoryEntry.cancelEdit();
        _jndiUsernameEntry.cancelEdit();
        _jndiPasswordEntry.cancelEdit();
        _jndiDialectEntry.cancelEdit();
        super.cancelEdit();
    }
    
    public void setFocus()
    {
        // Focus goes to the data source name field before the superclass handles focus.
        _jndiDatasourceEntry.getControl().setFocus();
        super.setFocus();
    }
    
    public void dispose()
    {
        // The six entries are created together, so a non-null name entry means that all of them
        // exist and their controls can be disposed.
        if (_jndiDatasourceEntry != null)
        {
            _jndiDatasourceEntry.getControl().dispose();
            _jndiUrlEntry.getControl().dispose();
            _jndiFactoryEntry.getControl().dispose();
            _jndiUsernameEntry.getControl().dispose();
            _jndiPasswordEntry.getControl().dispose();
            _jndiDialectEntry.getControl().dispose();
        }
        
        super.dispose();
    }

	/*
	 * Fills the entries from the current configuration.
	 */
	protected void update()
	{
		// update can be called before the page is built; without this check, the entry fields
		// below would still be null.
		if (!_controlCreated)
			return;

        // The project's dialect list is loaded only while the combo is empty, so items set by a
        // dialect search are not replaced on later updates.
        if (((CCombo) _jndiDialectEntry.getControl()).getItemCount() == 0)
		    _jndiDialectEntry.setItems(HibernateUtils.getHibernateDialects(_page.getProject()));
        // Each stored value is passed through Util.trimString before it is shown.
        _jndiDialectEntry.setValue(Util.trimString(_config.getDialect()), true);
	    _jndiDatasourceEntry.setValue(Util.trimString(_config.getName()), true);
		_jndiUrlEntry.setValue(Util.trimString(_config.getUrl()), true);
		_jndiFactoryEntry.setValue(Util.trimString(_config.getClassName()), true);
		_jndiUsernameEntry.setValue(Util.trimString(_config.getUsername()), true);
		_jndiPasswordEntry.setValue(Util.trimString(_config.getPassword()), true);
        
        // After the entries show _config again, the page is marked as not stale.
        markStale(false);
	}

}
