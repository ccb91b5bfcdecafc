/*
 * Shows a wizard page where the user picks a new or existing Spring configuration and names the
 * Hibernate session factory bean. One stack of labels tells the user which case applies, and its
 * top label doubles as page state: createNewSessionFactory and createNewDataSource are derived
 * from it. A second stack swaps between a free-text id field and a read-only combo. When an
 * existing bean configuration is chosen, its beans are scanned for the local session factory
 * class. No match gives an editable empty id, one match fills the id and locks it, and several
 * matches fill the combo, whose items carry each bean's data source id. Every field change ends in
 * revalidation.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.Separator;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.springhibernate.wizard.NewSpringDatasourceWizardPage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.ide.eclipse.beans.core.internal.model.Bean;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansConfig;
import org.springframework.ide.eclipse.beans.core.internal.parser.ExtendedBeanDefinitionHolder;
import org.springframework.ide.eclipse.beans.core.model.IBeanProperty;

public class NewHibernateSpringConfigChosenPage extends NewHibernateSpringSupportWizardPage {

    private static final String PAGE_NAME = "NewHibernateSpringConfigChosenPage"; //$NON-NLS-1$
    
	private static final String PAGE_TITLE = Messages.NewHibernateConfigFileChoicePage_dialog_title_hibernate_configuration;
	private static final String PAGE_DESC  = Messages.NewHibernateSpringConfigChosenPage_dialog_description_define_spring_hibernate_configuration;
	
    /**
     * Its layout's top control records which case applies: new file, one factory found, none
     * found, or several found.
     */
    private Composite sessionStackComposite;
    private StackLayout sessionStackLayout;
    
    private Label newSpringFileLabel;
    private Label existingSpringFileFoundLabel;
    private Label existingSpringFileNotFoundLabel;
    private Label existingSpringFileManyFoundLabel;	
    
    private Composite sfComposite;
    /**
     * Its top control decides whether getSessionFactoryId reads the text field or the combo.
     */
    private StackLayout sfStackLayout;
    
    private Composite sfStringComposite;
    private StringDialogField sfStringDF;
    
	private Composite sfComboComposite;
	private ComboDialogField sfComboDF;
	/**
	 * A display-only field showing the data source id of the bean picked in the combo, and never
	 * edited directly.
	 */
	private StringDialogField autoDataSourceDF; 

    /**
     * Constructor which takes the Hibernate project.
     * @param hibernateProject the Hibernate project
     */
    public NewHibernateSpringConfigChosenPage(HibernateProject hibernateProject) {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, hibernateProject);
    }

    /**
     * Creates the page controls with the given parent.
     * 
     * @param parent
     *            the parent composite
     */
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        int nColumns = 2;
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(nColumns, false));

        createConfigFileComposite(composite, nColumns);

        new Separator(SWT.SEPARATOR | SWT.HORIZONTAL).doFillIntoGrid(composite, nColumns);
        
		Label descLabel = new Label(composite, SWT.NONE);
		descLabel.setText(Messages.NewHibernateSpringConfigChosenPage_label_spring_hibernate_configuration_support);
		LayoutUtil.setHorizontalSpan(descLabel, nColumns);		
		
        sessionStackComposite = new Composite(composite, SWT.NULL);
        sessionStackLayout = new StackLayout();
        sessionStackComposite.setLayout(sessionStackLayout);
        LayoutUtil.setHorizontalSpan(sessionStackComposite, nColumns);
        
        newSpringFileLabel = new Label(sessionStackComposite, SWT.NONE);
        newSpringFileLabel.setText(Messages.NewHibernateSpringConfigChosenPage_label_new_spring_file_details);
        existingSpringFileFoundLabel = new Label(sessionStackComposite, SWT.NONE);
        existingSpringFileFoundLabel.setText(Messages.NewHibernateSpringConfigChosenPage_label_existing_spring_file_details);
        existingSpringFileNotFoundLabel = new Label(sessionStackComposite, SWT.NONE);
        existingSpringFileNotFoundLabel.setText(Messages.NewHibernateSpringConfigChosenPage_label_no_sf_found_details);
        existingSpringFileManyFoundLabel = new Label(sessionStackComposite, SWT.NONE);
        existingSpringFileManyFoundLabel.setText(Messages.NewHibernateSpringConfigChosenPage_label_multiple_sf_found);
        // The page starts in the new-file state, so a factory id must be typed before validation
        // passes.
        sessionStackLayout.topControl = newSpringFileLabel;
        
        sfComposite = new Composite(composite, SWT.NONE);
        sfStackLayout = new StackLayout();
        sfComposite.setLayout(sfStackLayout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = nColumns;
        sfComposite.setLayoutData(gd);
        
        sfStringComposite = new Composite(sfComposite, SWT.NONE);
        sfStringComposite.setLayout(new GridLayout(2, false));
        LayoutUtil.setHorizontalGrabbing(sfStringComposite);        
        sfStringDF = new StringDialogField();
        sfStringDF.setLabelText(Messages.NewHibernateSpringConfigChosenPage_label_sf_id);
        sfStringDF.doFillIntoGrid(sfStringComposite, 2);
        sfStringDF.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(sfStringDF.getTextControl(sfStringComposite));
        
        sfComboComposite = new Composite(sfComposite, SWT.NONE);
        sfComboComposite.setLayout(new GridLayout(2, false));
        sfComboDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
        sfComboDF.setLabelText(Messages.NewHibernateSpringConfigChosenPage_label_sf_id);
        sfComboDF.doFillIntoGrid(sfComboComposite, 2);
        sfComboDF.setDialogFieldListener(getAdapter());
        autoDataSourceDF = new StringDialogField();
        autoDataSourceDF.setLabelText(Messages.NewHibernateSpringConfigChosenPage_label_datasource_id);
        // Disabled because its value always comes from the data stored on the selected combo item.
        autoDataSourceDF.setEnabled(false);
        autoDataSourceDF.doFillIntoGrid(sfComboComposite, 2);
        LayoutUtil.setHorizontalGrabbing(autoDataSourceDF.getTextControl(sfComboComposite));

        // The text field is shown first, which matches the initial new-file state above.
        sfStackLayout.topControl = sfStringComposite;
        sfComboDF.selectItem(0);

        // Completion is computed once here, and dialogFieldChanged keeps it up to date afterwards.
        setPageComplete(validate().isOK());
        setControl(composite);
    }  
    
	private IStatus validate() {
		// Errors in the configuration file take priority, while a warning or OK status may still
		// be replaced by the bean-id check.
		IStatus status = validateConfigurationFile();
		if (status.getSeverity() == IStatus.ERROR)
			return status;
		if (createNewSessionFactory()) {
			// A null result from the id check is treated as valid, so the configuration status is
			// returned unchanged.
			IStatus beanIdStatus = NewSpringDatasourceWizardPage.validateRequiredBeanId(sfStringDF.getText(), null, "SessionFactory"); //$NON-NLS-1$
			if (beanIdStatus != null)
				return beanIdStatus;
		}
		return status;
	}

    protected void dialogFieldChanged(DialogField field) {
    	if (field == configChoiceDF) {
    		// Internally check for configuration selection (new or existing) 
			if (configChoiceDF.isSelected(0)) {
				showNewFileSessionDetails();
			} else 
				analyzeBeanConfig();
			// Only changes to the choice field are passed on to the superclass.
			super.dialogFieldChanged(field);
    	} else if (field == springConfigDF) {
    		// External file selected
			analyzeBeanConfig();
    	} else if (field == sfComboDF) {
    		Combo combo = sfComboDF.getComboControl(null);
    		// Looks up the data source id that analyzeBeanConfig stored on the combo under this
    		// item's text.
    		String value = (String) combo.getData(sfComboDF.getText());
    		// An empty id, for a bean without a dataSource property, clears the data source
    		// text.
    		if (value != null)
    			autoDataSourceDF.setTextWithoutUpdate(value);
        }
	  
		// Every field change, whichever branch ran, ends by recomputing and showing the page
		// status.
		updateStatus(validate());
    }

	private void analyzeBeanConfig() {
		String className = getLocalSessionFactoryClassName();
		// Warning: internal knowledge on storing bean config in data
		Combo combo = springConfigDF.getComboControl(null);
		// The chosen configuration is stored as widget data keyed by its combo text, and when
		// nothing is found the page state is left as it was.
		BeansConfig config = (BeansConfig) combo.getData(combo.getText());
		if (config == null)
			return;
		// The map is keyed by bean name, so beans sharing a name collapse into a single entry.
		Map<String, Bean> foundBeans = new HashMap<String, Bean>();
		// A raw cast bridges the collection type returned by getBeans to Bean elements.
		for (Bean bean : (Collection<Bean>) (Collection) config.getBeans()) {
			if (className.equals(bean.getClassName()))
				foundBeans.put(bean.getElementName(), bean);
		}
		if (foundBeans.isEmpty()) {
			showNoSessionBeansFoundDetails();
		} else if (foundBeans.size() == 1) {
			// store in dialog fields
			String[] keys = new String[1];
			foundBeans.keySet().toArray(keys);
			// The only match's name becomes the id, and showOneSessionBeanFoundDetails then makes
			// it read-only.
			sfStringDF.setText(keys[0]);
			showOneSessionBeanFoundDetails();
		} else {
			// store in dialog fields
			String[] keys = new String[foundBeans.size()];
			// The keys come out in HashMap order, so the combo's order, and the item selected by
			// default, need not follow the file's order.
			foundBeans.keySet().toArray(keys);
			for (int i = 0; i < keys.length; i++) {
				Bean bean = foundBeans.get(keys[i]);
				// the combo item's data holds the bean's data source id
				sfComboDF.getComboControl(null).setData(keys[i], getDataSourceId(bean));
			}
			// After the items are set, item 0 is selected so that a factory id is always
			// available.
			sfComboDF.setItems(keys);
			sfComboDF.selectItem(0);
			showManySessionBeansFoundDetails();
		}
	}
	
	private void showNewFileSessionDetails() {
		sessionStackLayout.topControl = newSpringFileLabel;
		sessionStackComposite.layout();
		// Clears any id left from an earlier analysis without firing the field listener.
		sfStringDF.setTextWithoutUpdate(""); //$NON-NLS-1$
		sfStringDF.setEnabled(true);
		// getTextControl may return null before the control exists, so the editable flag is only
		// set when it does.
		Text textControl = sfStringDF.getTextControl(null);
		if (textControl != null)
			textControl.setEditable(true);
		sfStackLayout.topControl = sfStringComposite;
		sfComposite.layout();		
	}

	private void showNoSessionBeansFoundDetails() {
		sessionStackLayout.topControl = existingSpringFileNotFoundLabel;
		sessionStackComposite.layout();
		// No session factory bean exists in the chosen file, so the user must type a new id, just
		// as for a new file.
		sfStringDF.setTextWithoutUpdate(""); //$NON-NLS-1$
		sfStringDF.setEnabled(true);
		Text textControl = sfStringDF.getTextControl(null);
		if (textControl != null)
			textControl.setEditable(true);
		sfStackLayout.topControl = sfStringComposite;
		sfComposite.layout();
	}

	private void showOneSessionBeanFoundDetails() {
		sessionStackLayout.topControl = existingSpringFileFoundLabel;
		sessionStackComposite.layout();
		// The field stays enabled but becomes non-editable, which keeps the id that
		// analyzeBeanConfig just filled in.
		Text textControl = sfStringDF.getTextControl(null);
		if (textControl != null)
			textControl.setEditable(false);
		sfStackLayout.topControl = sfStringComposite;
		sfComposite.layout();
	}

	private void showManySessionBeansFoundDetails() {
		sessionStackLayout.topControl = existingSpringFileManyFoundLabel;
		sessionStackComposite.layout();
		// The combo replaces the text field here, so getSessionFactoryId now reads the combo's
		// selection.
		sfStackLayout.topControl = sfComboComposite;
		sfComposite.layout();		
	}

	public boolean createNewSessionFactory() {
		// For example, one found bean leaves existingSpringFileFoundLabel on top, so this returns
		// false and validate skips the bean-id check.
		return sessionStackLayout.topControl == newSpringFileLabel || 
			   sessionStackLayout.topControl == existingSpringFileNotFoundLabel;
	}
	
	public boolean createNewDataSource() {
		// A data source is created under exactly the same conditions as a new session factory.
		return createNewSessionFactory();
	}

	public String getSessionFactoryId() {
		// The id comes from whichever field composite the second stack currently shows.
		if (sfStackLayout.topControl == sfStringComposite) {
			return sfStringDF.getText();
		} else
			return sfComboDF.getText();
	}

	private String getDataSourceId(Bean bean) {
		// Only the first property named dataSource counts: a bean reference or an inline bean
		// definition gives its bean name, and any other value gives its toString.
		for (IBeanProperty prop : bean.getProperties()) {
			if ("dataSource".equals(prop.getElementName())) { //$NON-NLS-1$
				Object propValue = prop.getValue();
				if (propValue instanceof RuntimeBeanReference)
					return ((RuntimeBeanReference)propValue).getBeanName();
				else if (propValue instanceof ExtendedBeanDefinitionHolder)
					return ((ExtendedBeanDefinitionHolder)propValue).getBeanName();
				else
					return propValue.toString();
			}
		}
		// An empty string is returned for a bean that has no dataSource property.
		return ""; //$NON-NLS-1$
	}
}
