/*
 * Builds the database connection section of the Hibernate configuration editor. A two-button radio
 * group chooses between a JDBC driver and a JNDI data source, and the details area below shows the
 * matching page. A radio change is written to the configuration's useDriver flag and then
 * broadcast as a form selection carrying a page class, which getPageKey turns into the key of the
 * page to show. refresh and update work the other way, reading useDriver and setting both the
 * radio and the page from it.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ConnectionDetailsPart extends HibernateSectionPart {
    private DriverDetailsPage _driverPage;
    private DataSourceDetailsPage _dataSourcePage;
    private RadioGroupViewer _radioGroup;
    
    /**
     * Serves the same two Boolean values as both the content and the labels of the radio group.
     */
    class ConnectionDetailsProvider extends LabelProvider implements
            IStructuredContentProvider {
        public String getText(Object element) {
            if (element instanceof Boolean) {
                Boolean val = (Boolean) element;
                // TRUE is labelled as the JDBC driver option and FALSE as the JNDI data source,
                // matching isTrueSelected and setUseDriver.
                return val.booleanValue() ? Messages.ConnectionDetailsPart_radio_use_jdbc_driver
                        : Messages.ConnectionDetailsPart_radio_use_jndi_datasource; 
            } else
                return null;
        }

        public Object[] getElements(Object inputElement) {
            // The input is ignored: the radio always offers exactly these two choices, with the
            // driver first.
            return new Boolean[] {Boolean.TRUE, Boolean.FALSE};
        }

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }
    }

    class ConnectionDetailsMasterBlock extends MasterDetailsBlock {
        protected void createMasterPart(final IManagedForm managedForm, final Composite parent) {
            FormToolkit toolkit = managedForm.getToolkit();
            _radioGroup = new RadioGroupViewer(parent, toolkit, SWT.NONE);
            ConnectionDetailsProvider provider = new ConnectionDetailsProvider();
            _radioGroup.setContentProvider(provider);
            _radioGroup.setLabelProvider(provider);
            _radioGroup.addRadioChangeListener(new IRadioChangeListener() {
                public void radioChanged(RadioChangeEvent event) {
                    // The new choice is written to the configuration first, and then the selection
                    // that swaps the details page is fired.
                    boolean useDriver = _radioGroup.isTrueSelected();
                    getConfiguration().setUseDriver(useDriver);
                    changeDetailsPage(useDriver ? DriverDetailsPage.class
                            : DataSourceDetailsPage.class);
                }
            });
        }

        /**
         * Selections fired by changeDetailsPage carry the page class itself, which is returned as
         * the key. Any other object falls back to the radio state, so TRUE selected gives
         * DriverDetailsPage.class.
         */
        public Object getPageKey(Object object) {
            if (DriverDetailsPage.class.equals(object))
                return object;
            if (DataSourceDetailsPage.class.equals(object))
                return object;
            return _radioGroup.isTrueSelected() ? DriverDetailsPage.class
                    : DataSourceDetailsPage.class;
        }

        /**
         * The keys are the page classes, the same values getPageKey returns, so each key maps to
         * one of the two page instances.
         */
        protected void registerPages(HibernateDetailsPart detailsPart) {
            detailsPart.registerPage(DriverDetailsPage.class,
                    _driverPage);
            detailsPart.registerPage(DataSourceDetailsPage.class,
                    _dataSourcePage);
        }

        protected void createToolBarActions(IManagedForm managedForm) {
        }
    }

    public ConnectionDetailsPart(HibernateConfigFormPage page, Composite parent) {
        super(page, parent, Section.DESCRIPTION | Section.TITLE_BAR);
        // Both pages are created before createClient, which builds the block that registers them.
        _driverPage = new DriverDetailsPage(page);
        _dataSourcePage = new DataSourceDetailsPage(page);
        createClient(getSection(), page.getManagedForm().getToolkit());
    }

    protected void createClient(Section section, FormToolkit toolkit) {
        section.setLayoutData(new GridData(GridData.FILL_BOTH));
        section.setText(Messages.ConnectionDetailsPart_text_database_connection_details); 
        toolkit.createCompositeSeparator(section);
        section.setDescription(Messages.ConnectionDetailsPart_description_connection_details); 
        Composite client = toolkit.createComposite(section, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        client.setLayout(layout);
        // initialize the master/details block
        ConnectionDetailsMasterBlock block = new ConnectionDetailsMasterBlock();
        // The block's content goes into the single-column client composite, which then becomes the
        // section's client.
        block.createContent(getPage().getManagedForm(), client);
        section.setClient(client);
    }

    protected void initialize(IHibernateConfiguration config) {
        // The radio and both pages share the same configuration object.
        _radioGroup.setInput(config);
        _driverPage.setFormInput(config);
        _dataSourcePage.setFormInput(config);
    }

    public void refresh() {
        // The pages refresh first, and then update resets the radio and the visible page from the
        // stored flag.
        _driverPage.refresh();
        _dataSourcePage.refresh();
        update();
        super.refresh();
    }

    protected void update() {
        toggleConnectionDetails(getConfiguration().isUseDriver());
    }

    private void toggleConnectionDetails(boolean chooseJdbc) {
        // Both pages are flagged stale before the switch.
        _driverPage.markStale(true);
        _dataSourcePage.markStale(true);
        _radioGroup.setTrueSelected(chooseJdbc, true);
        changeDetailsPage(chooseJdbc ? DriverDetailsPage.class
                : DataSourceDetailsPage.class);
    }

    private void changeDetailsPage(Class newPage) {
        // Fires a selection carrying the page class, which getPageKey returns unchanged as the
        // page key.
        getManagedForm().fireSelectionChanged(this,
                new StructuredSelection(newPage));
    }
}
