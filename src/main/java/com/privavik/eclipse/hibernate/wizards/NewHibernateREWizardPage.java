/*
 * Shows the chosen database tables in a tree and lets the user edit reverse-engineering settings
 * for each table and column, which are kept in a DOMReverseEngineeringDefinition fetched through
 * the type mapping page. Selecting a tree node first writes the previous node's pending edits
 * back, then fills a table or column panel in a stack layout from the definition. Lookups go
 * through reItems, a cache from tree nodes to definition entries, which refreshPage clears when
 * the definition instance changes. Two checkboxes widen the tree to tables linked by imported or
 * exported keys, searched in a progress dialog. The force options shape
 * getTableSetsForConfiguration and are kept in the plugin preferences.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.Separator;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.CatalogNode;
import com.privavik.eclipse.sqlexplorer.model.ColumnNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.ISchemaCatalogNode;
import com.privavik.eclipse.sqlexplorer.model.KeyColumnNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.model.TableObjectTypeNode;
import com.privavik.eclipse.sqlexplorer.views.DatabaseContentProvider;
import com.privavik.eclipse.sqlexplorer.views.DatabaseLabelProvider;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.sourceforge.squirrel_sql.fw.sql.ITableInfo;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.hibernate.eclipse.console.model.IRevEngColumn;
import org.hibernate.eclipse.console.model.IRevEngGenerator;
import org.hibernate.eclipse.console.model.IRevEngPrimaryKey;
import org.hibernate.eclipse.console.model.IRevEngTable;
import org.hibernate.eclipse.mapper.model.DOMReverseEngineeringDefinition;
import org.hibernate.eclipse.mapper.model.RevEngPrimaryKeyAdapter;

/**
 *         This class provides a Page which allows the user to configure the
 *         reverse engineering details of the selected tables and columns.
 */
public class NewHibernateREWizardPage extends NewHibernateWizardPage
		implements ISelectionChangedListener {
	/**
	 * Created once per class load; the tree's label provider returns it for nodes in
	 * closureTables, so tables added by the key search look different from the listed ones.
	 */
	private final static Image closureTableImage = ImageDescriptor.createFromURL(SQLExplorerImages.getClosureTableIcon()).createImage();
	
	protected final static String PAGE_NAME = "NEW_HIBERNATE_RE_SETTINGS"; //$NON-NLS-1$
	
	public static final String HIBERNATE_RE_INCLUDE_IMPORTED = "com.privavik.eclipse.hibernate.INCLUDE_IMPORTED";
	public static final String HIBERNATE_RE_INCLUDE_EXPORTED = "com.privavik.eclipse.hibernate.INCLUDE_EXPORTED";
	/**
	 * Preference keys read in refreshPage and written in save.
	 */
	public static final String HIBERNATE_RE_FORCE_FOREIGN = "com.privavik.eclipse.hibernate.FORCE_FOREIGN";
	public static final String HIBERNATE_RE_FORCE_PRIMARY = "com.privavik.eclipse.hibernate.FORCE_PRIMARY";

	/**
	 * Tables the page was opened with. When an include box is ticked, getRelatedTables reads
	 * tables[0]'s parent, so the array must then be non-empty.
	 */
	private TableNode[] tables;
	/**
	 * Result of the last key search, reused while the include flags match cachedImported and
	 * cachedExported.
	 */
	private TableNode[] closedTables;
	/**
	 * Nodes added by the key search, as opposed to listed tables; cleared at the start of each new
	 * search.
	 */
	private HashSet closureTables = new HashSet();
	
	private TreeViewer dbTree;
	
	private Composite detailsComposite;
	private StackLayout detailsLayout;
	private Composite columnDetail;
	private Composite tableDetail;
	
	private SelectionButtonDialogField excludeColumnDF;
	private StringDialogField jdbcTypeDF;
	private StringDialogField columnPropertyDF;
	private StringDialogField hibernateTypeDF;
	private Label catalogDF;
	private Label schemaDF;
	private StringDialogField classNameDF;
	private Label columnName;
	private Label tableName;
	private ComboDialogField generatorTypeDF;
	
	/**
	 * Maps TableNode and ColumnNode keys to the IRevEngTable and IRevEngColumn entries of the
	 * current definition; cleared in refreshPage when a different definition arrives, because old
	 * entries belong to the old model.
	 */
	private HashMap reItems = new HashMap();
	private DOMReverseEngineeringDefinition treDefinition;
	
	private IDatabaseModelElement activeNode;
	/**
	 * Set by field edits and cleared after each panel load, so saveDetails writes back only nodes
	 * the user actually changed.
	 */
	private boolean activeNodeChanged;
	private Composite infoComposite;
	
	private NewHibernateRETypeMappingWizardPage reMappingPage;
	
	/**
	 * Catalog and schema of the table last loaded by initTableDetails, with empty strings turned
	 * into null; saveDetails(TableNode) writes them into that table.
	 */
	private String catalogName;
	private String schemaName;
	
	private SelectionButtonDialogField includeImportedDF;
	private SelectionButtonDialogField includeExportedDF;
	/**
	 * Ensures the force checkboxes are loaded from preferences only on the first refreshPage, so
	 * later refreshes keep the user's current choice.
	 */
	private boolean pageRefreshed;
	/**
	 * Include flags that closedTables was built for; both start false, and that pair never reaches
	 * the cache check because getRelatedTables returns the listed tables first.
	 */
	private boolean cachedImported;
	private boolean cachedExported;
	private SelectionButtonDialogField forceForeignDF;
	private SelectionButtonDialogField forcePrimaryDF;
	
	/**
	 * True for any mode other than 0; it hides the id generator combo and relabels the type field
	 * as a Java type.
	 */
	private boolean ejb3Mode;


	/**
	 * Constructor for NewHibernateREWizardPage.
	 */
	public NewHibernateREWizardPage(HibernateProject project, TableNode[] tables,
			NewHibernateRETypeMappingWizardPage reMappingPage, int mode) {
		super(PAGE_NAME, project);
		this.tables = tables;
		this.reMappingPage = reMappingPage;
		// Mode 0 gives the Hibernate mapping title, 1 the EJB3 title, and any other value such as
		// 2 the JPA title; modes 1 and 2 both set ejb3Mode.
		if(mode == 0) {
			setTitle(Messages.NewHibernateArtifactWizardPage_dialog_title_hibernate_mapping_artifact_generation);
		} else if(mode == 1){
			setTitle(Messages.NewHibernateArtifactWizardPage_dialog_title_ejb3_artifact_generation);
		} else {
			setTitle(Messages.NewHibernateREWizardPage_dialog_title_jpa_generation);
		}
		setDescription(Messages.NewHibernateREWizardPage_dialog_description_configure_re_details);
		this.ejb3Mode = mode != 0;
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite container = new Composite(parent, SWT.NULL);

		GridLayout gl = new GridLayout(2, false);
		container.setLayout(gl);

		Label label = new Label(container, SWT.NONE);
		label.setText(Messages.NewHibernateREWizardPage_label_generate_artifacts_for); 
		DialogField.createEmptySpace(container);
		
		// Tree on the left and the stacked details panel on the right, the two columns of the
		// container's grid.
		dbTree = new TreeViewer(container, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		dbTree.setContentProvider(new DatabaseContentProvider());
		dbTree.setLabelProvider(new DatabaseLabelProvider(
				SQLExplorerPlugin.getDefault().getExtensionManager()) {
			// Identity lookup in closureTables picks the closure icon; every other node keeps the
			// provider's usual image.
			public Image getImage(Object obj) {
				if (closureTables.contains(obj)) 
					return closureTableImage;
				else
					return super.getImage(obj);
			}
		});
		dbTree.setInput(tables);
		dbTree.addSelectionChangedListener(this);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL);
		gd.heightHint = 200;
		dbTree.getTree().setLayoutData(gd);
		
		// StackLayout shows one of three children at a time: the column panel, the table panel, or
		// the info panel. selectionChanged and typePageDialogFieldChanged switch between them
		// through topControl.
		detailsComposite = new Composite(container, SWT.NONE);
		detailsLayout = new StackLayout();
		detailsComposite.setLayout(detailsLayout);
		gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL);
		detailsComposite.setLayoutData(gd);

		columnDetail  = new Composite(detailsComposite, SWT.NONE);
		columnDetail.setLayout(new GridLayout(2, false));
		
		label = new Label(columnDetail, SWT.NONE);
		label.setText(Messages.NewHibernateREWizardPage_label_column_details); 
		DialogField.createEmptySpace(columnDetail);
		
		Separator separator= new Separator(SWT.SEPARATOR | SWT.HORIZONTAL );
		separator.doFillIntoGrid(columnDetail, 2);
		
		label = new Label(columnDetail, SWT.NONE);
		label.setText(Messages.NewHibernateREWizardPage_label_name); 

		
		columnName = new Label(columnDetail, SWT.NONE);
		columnName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		excludeColumnDF = new SelectionButtonDialogField(SWT.CHECK);
		excludeColumnDF.setLabelText(Messages.NewHibernateREWizardPage_label_exclude_column); 
		excludeColumnDF.doFillIntoGrid(columnDetail, 2);
		excludeColumnDF.setDialogFieldListener(getAdapter());
		
		jdbcTypeDF = new StringDialogField();
		jdbcTypeDF.setLabelText(Messages.NewHibernateREWizardPage_label_jdbc_type); 
		jdbcTypeDF.doFillIntoGrid(columnDetail, 2);
		jdbcTypeDF.setDialogFieldListener(getAdapter());
		
		columnPropertyDF = new StringDialogField();
		columnPropertyDF.setLabelText(Messages.NewHibernateREWizardPage_label_property_name); 
		columnPropertyDF.doFillIntoGrid(columnDetail, 2);
		columnPropertyDF.setDialogFieldListener(getAdapter());
		
		// The same field holds a Hibernate type in mapping mode and a Java type in the other
		// modes; saveDetails stores it with setType either way.
		hibernateTypeDF = new StringDialogField();
		hibernateTypeDF.setLabelText(
				!ejb3Mode ? Messages.NewHibernateREWizardPage_label_hibernate_type
				: Messages.NewHibernateREWizardPage_label_java_type); 
		hibernateTypeDF.doFillIntoGrid(columnDetail, 2);
		hibernateTypeDF.setDialogFieldListener(getAdapter());
		
		tableDetail  = new Composite(detailsComposite, SWT.NONE);
		tableDetail.setLayout(new GridLayout(2, false));

		label = new Label(tableDetail, SWT.NONE);
		label.setText(Messages.NewHibernateREWizardPage_label_table_details); 
		DialogField.createEmptySpace(tableDetail);
		
		separator= new Separator(SWT.SEPARATOR | SWT.HORIZONTAL );
		separator.doFillIntoGrid(tableDetail, 2);
		
		label = new Label(tableDetail, SWT.NONE);
		label.setText(Messages.NewHibernateREWizardPage_label_name); 

		tableName = new Label(tableDetail, SWT.NONE);
		tableName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(tableDetail, SWT.NONE);
		label.setText(Messages.NewHibernateREWizardPage_label_catalog);
		
		catalogDF = new Label(tableDetail, SWT.NONE);
		catalogDF.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(tableDetail, SWT.NONE);
		label.setText(Messages.NewHibernateREWizardPage_label_schema); 
		
		schemaDF = new Label(tableDetail, SWT.NONE);
		schemaDF.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		classNameDF = new StringDialogField();
		classNameDF.setLabelText(Messages.NewHibernateREWizardPage_label_class_name); 
		classNameDF.doFillIntoGrid(tableDetail, 2);
		classNameDF.setDialogFieldListener(getAdapter());
		
		// In ejb3Mode generatorTypeDF stays null. The code that uses it checks ejb3Mode or tests
		// it for null.
		if(!ejb3Mode) {
			generatorTypeDF = new ComboDialogField(SWT.DROP_DOWN);
			generatorTypeDF.setLabelText(Messages.NewHibernateREWizardPage_label_id_generator); 
			generatorTypeDF.setItems(HibernateUtils.IDENTIFIER_GENERATOR_TYPES);
			generatorTypeDF.doFillIntoGrid(tableDetail, 2);
			generatorTypeDF.setDialogFieldListener(getAdapter());
		}
		
		infoComposite = new Composite(detailsComposite, SWT.NONE);
		infoComposite.setLayout(new FillLayout());
		
		label = new Label(infoComposite, SWT.NONE);
		label.setText(Messages.NewHibernateREWizardPage_label_select_column); 

		// Include checkboxes span both columns under the tree and panel; toggling one rebuilds the
		// tree input.
		includeImportedDF = new SelectionButtonDialogField(SWT.CHECK);
		includeImportedDF.setLabelText(Messages.NewHibernateREWizardPage_check_include_referenced_tables);
		includeImportedDF.doFillIntoGrid(container, 2);
		includeImportedDF.setDialogFieldListener(getAdapter());
		
		includeExportedDF = new SelectionButtonDialogField(SWT.CHECK);
		includeExportedDF.setLabelText(Messages.NewHibernateREWizardPage_label_include_referencing_tables);
		includeExportedDF.doFillIntoGrid(container, 2);
		includeExportedDF.setDialogFieldListener(getAdapter());

		// Nothing is selected yet, so the hint panel is shown first.
		detailsLayout.topControl = infoComposite;

		separator= new Separator(SWT.SEPARATOR | SWT.HORIZONTAL );
		separator.doFillIntoGrid(container, 2);
		
		label = new Label(container, SWT.WRAP);
		label.setText(Messages.NewHibernateREWizardPage_label_mapping_strategy_unlisted_tables); 
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.widthHint = 300;
		label.setLayoutData(gd);
		
		// Force checkboxes get no field listener; their state is read only in
		// getTableSetsForConfiguration and save, and set from preferences in refreshPage.
		forceForeignDF = new SelectionButtonDialogField(SWT.CHECK);
		forceForeignDF.setLabelText(Messages.NewHibernateREWizardPage_label_generate_support_listed_to_unlisted);
		forceForeignDF.doFillIntoGrid(container, 2);

		forcePrimaryDF = new SelectionButtonDialogField(SWT.CHECK);
		forcePrimaryDF.setLabelText(Messages.NewHibernateREWizardPage_label_generate_support_unlisted_to_listed);
		forcePrimaryDF.doFillIntoGrid(container, 2);		

		setControl(container);
	}

	public void selectionChanged(final SelectionChangedEvent event) {
		// The detail fields are shared by all nodes, so the previous node's edits must be saved
		// before they are overwritten by the new node's values.
		saveDetails();

		ISelection selection = event.getSelection();
		if(selection instanceof IStructuredSelection) {
			Object selected = ((IStructuredSelection)selection).getFirstElement();
			// For any other selection, such as an empty one, the panel stays as it was, but
			// activeNode still becomes that element or null.
			if(selected instanceof ColumnNode) {
				initColumnDetails((ColumnNode)selected);
				detailsLayout.topControl = columnDetail;
			} else if(selected instanceof TableNode) {
				initTableDetails((TableNode)selected);
				detailsLayout.topControl = tableDetail;
			}
			activeNode = (IDatabaseModelElement)selected;
			// Reset after the panel is filled, so loading values does not count as an edit and the
			// node stays unsaved until the user changes a field.
			activeNodeChanged = false;
			detailsComposite.layout();
		}

	}

	/**
	 * Three helpers turn a null model value into an empty string before it reaches the widget.
	 */
	private void setLabelText(Label label, String text) {
		if(text == null) {
			text = "";
		}
		label.setText(text);
	}
	
	private void setFieldText(StringDialogField field, String text) {
		if(text == null) {
			text = "";
		}
		field.setTextWithoutUpdate(text);
	}

	private void setComboText(ComboDialogField field, String text) {
		if(text == null) {
			text = "";
		}
		field.setTextWithoutUpdate(text);
	}

	/**
	 * Dispatches on the kind of active node, and only when a listened field was edited since the
	 * last load.
	 */
	void saveDetails() {
		if(activeNodeChanged) {
			if(activeNode instanceof TableNode)
				saveDetails((TableNode)activeNode);
			else if(activeNode instanceof ColumnNode)
				saveDetails((ColumnNode)activeNode);
		}
	}

	public void save() {
		// Runs first so the definition holds the panel's pending edits before reMappingPage.save
		// is called.
		saveDetails();
		reMappingPage.save();

		IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
		store.setValue(HIBERNATE_RE_FORCE_FOREIGN, forceForeignDF.isSelected());
		store.setValue(HIBERNATE_RE_FORCE_PRIMARY, forcePrimaryDF.isSelected());
	}

	private void saveDetails(ColumnNode columnNode) {
		boolean exclude = excludeColumnDF.isSelected();
		String jdbcType = jdbcTypeDF.getText();
		String propertyName = columnPropertyDF.getText();
		String hibernateType = hibernateTypeDF.getText();

		// Passes create as true, so a column entry is found or added even when the user only
		// edited one field; the name comes from the node's toString.
		IRevEngColumn column = getRevEngColumn(columnNode, columnNode.toString(), true);
		
		// make sure the exclusion flag is reset since otherwise
		// other changes will be ignored...
		column.setExcluded(false);

		column.setJDBCType(jdbcType);
		column.setPropertyName(propertyName);
		column.setType(hibernateType);

		// now reset the exclusion flag
		column.setExcluded(exclude);
	}

	private void saveDetails(TableNode tableNode) {
		// In ejb3Mode there is no combo, so the empty string becomes null below, and any existing
		// generator on the primary key is removed.
		String generatorType = !ejb3Mode ? generatorTypeDF.getText() : "";
		String className = classNameDF.getText();

		if (Util.isNullOrEmpty(generatorType))
			generatorType = null;
		if (Util.isNullOrEmpty(className))
			className = "";
		
		IRevEngTable table = getRevEngTable(tableNode, true);
		
		table.setClassname(className);
		// Valid only because selectionChanged saves before initTableDetails loads the next node,
		// so these fields still describe this table.
		table.setCatalog(catalogName);
		table.setSchema(schemaName);
		
		// A non-empty generator text adds a primary key and a generator if either is missing, then
		// sets the class name. An empty text adds nothing, and it removes a generator only if one
		// already exists.
		IRevEngPrimaryKey rePK = table.getPrimaryKey();
		if(rePK == null) {
			if(generatorType != null) {
				table.addPrimaryKey();
				rePK = table.getPrimaryKey();
			}
		}
		if(rePK != null) {
			IRevEngGenerator generator = rePK.getGenerator();
			if(generator == null) {
				if(generatorType != null) {
					rePK.addGenerator();
					generator = rePK.getGenerator();
				}
			}
			if(generator != null) {
				if(generatorType != null) {
					generator.setGeneratorClassName(generatorType);
				} else {
					((RevEngPrimaryKeyAdapter)rePK).removeGenerator();
				}
			}
		}
	}

	/**
	 * Looks up the column with create as false, so merely viewing a column never adds entries to
	 * the definition; with no entry, the fields show blank defaults.
	 */
	private void initColumnDetails(ColumnNode node) {
		String columnName = node.toString();
		setLabelText(this.columnName, columnName);
		
		IRevEngColumn column = getRevEngColumn(node, columnName, false);
		if(column != null) {
			excludeColumnDF.setSelection(column.getExclude());
			setFieldText(jdbcTypeDF, column.getJDBCType());
			setFieldText(columnPropertyDF, column.getPropertyName());
			setFieldText(hibernateTypeDF, column.getType());
		} else {
			excludeColumnDF.setSelection(false);
			jdbcTypeDF.setTextWithoutUpdate("");
			columnPropertyDF.setTextWithoutUpdate("");
			hibernateTypeDF.setTextWithoutUpdate("");			
		}
		// Key columns cannot be excluded, so the checkbox is disabled for KeyColumnNode.
		excludeColumnDF.setEnabled(!(node instanceof KeyColumnNode));
		refreshColumnControlsEnablement();
	}

	private void refreshColumnControlsEnablement() {
		// An excluded column has its JDBC type, property and type fields disabled, matching
		// saveDetails, which clears exclusion before writing them.
		boolean enabled = !excludeColumnDF.isSelected();
		jdbcTypeDF.setEnabled(enabled);
		columnPropertyDF.setEnabled(enabled);
		hibernateTypeDF.setEnabled(enabled);
	}

	/**
	 * Tries the cache first, then searches the parent table's entry: primary key columns for key
	 * nodes, ordinary columns otherwise, matching names exactly with String.equals. When create is
	 * set and nothing is found, it adds the column. Example: key node ID with no primary key entry
	 * adds a primary key, then an ID column inside it.
	 */
	private IRevEngColumn getRevEngColumn(ColumnNode node, String columnName, boolean create) {
		IRevEngColumn column = (IRevEngColumn)reItems.get(node);
		
		IRevEngTable table = null;
		if(column == null) {
			// column has not been cached yet
			table = getRevEngTable((TableNode)node.getParent(), create);
			if(table != null) {
				IRevEngColumn[] columns = null;
				IRevEngPrimaryKey primaryKey = null;
	
				// try to find the column in the list of columns
				// for this table
				if(node instanceof KeyColumnNode) {
					primaryKey = table.getPrimaryKey();
					if(primaryKey != null) {
						columns = primaryKey.getColumns();
					}					
				} else {
					columns = table.getColumns();
				}
				if(columns != null) {
					for (int i = 0; i < columns.length; i++) {
						if(columnName.equals(columns[i].getName())) {
							column = columns[i];
							reItems.put(node, column);
							break;
						}
					}
				}
			}
		}
		// Reaching this point means the cache missed, so table was set by the lookup above; with
		// create set, getRevEngTable returns a table rather than null.
		if(column == null && create) {
			if(node instanceof KeyColumnNode) {
				// primary key, create column using primary key interface
				IRevEngPrimaryKey primaryKey = table.getPrimaryKey();
				if(primaryKey == null) {
					table.addPrimaryKey();
					primaryKey = table.getPrimaryKey();
				}
				column = primaryKey.addColumn();
				column.setName(columnName);
			} else {
				// Calling with refreshOnly false also records the returned definition in
				// treDefinition.
				DOMReverseEngineeringDefinition reDefinition = getDOMReverseEngineeringDefinition(false);
				column = reDefinition.createColumn();
				column.setName(columnName);
				table.addColumn(column);				
			}
			reItems.put(node, column);
		}
		
		return column;
	}

	private void initTableDetails(TableNode node) {
		String tableName = node.toString();
		this.tableName.setText(tableName);
		
		// sync the SQLX state with what has been found
		ITableInfo info = node.getTableInfo();
		if(info != null) {
			catalogName = info.getCatalogName();
			schemaName = info.getSchemaName();
			if(Util.isNullOrEmpty(catalogName)) {
				catalogName = null;
			}
			if(Util.isNullOrEmpty(schemaName)) {
				schemaName = null;
			}
		} else {
			catalogName = null;
			schemaName = null;
		}
		setLabelText(catalogDF, catalogName);
		setLabelText(schemaDF, schemaName);
		
		IRevEngTable table = getRevEngTable(node, false);
		if(table != null) {
			IRevEngPrimaryKey primaryKey = table.getPrimaryKey();
			String genClassName = null;
			if(primaryKey != null) {
				IRevEngGenerator generator = primaryKey.getGenerator();
				if(generator != null) {
					genClassName = generator.getGeneratorClassName();
				}
			}
			// Generator combo exists only outside ejb3Mode.
			if(generatorTypeDF != null)
				setComboText(generatorTypeDF, genClassName);
			setFieldText(classNameDF, table.getClassname());
		} else {
			if(generatorTypeDF != null)
				generatorTypeDF.setTextWithoutUpdate("");
			classNameDF.setTextWithoutUpdate("");			
		}
	}

	/**
	 * Tries the cache first, then searches the definition by name plus catalog or schema, and adds
	 * a table when create is set. A lookup fetches with refreshOnly true and may get null, giving
	 * null; a create fetches with refreshOnly false.
	 */
	private IRevEngTable getRevEngTable(TableNode node, boolean create) {
		IRevEngTable table = (IRevEngTable)reItems.get(node);
		String tableName = null;
		DOMReverseEngineeringDefinition reDefinition = getDOMReverseEngineeringDefinition(!create);
		String catalogOrSchema = null;
		boolean isCatalog = false;
		if(table == null) {
			if(reDefinition != null) {
				tableName = node.toString();
				// look the table up in the existing definition
				ISchemaCatalogNode schema = (ISchemaCatalogNode)node.getSchemaOrCatalog();
				if(schema != null) {
					catalogOrSchema = schema.getName();
					isCatalog = (schema instanceof CatalogNode);
				}
				IRevEngTable[] tables = reDefinition.getTables();
				for (int i = 0; i < tables.length; i++) {
					if(tableEquals(tables[i], tableName, catalogOrSchema, isCatalog)) {
						table = tables[i];
						reItems.put(node, table);
						break;
					}
				}
			}
		}
		
		if(table == null && create) {
			table = reDefinition.createTable();
			// tableName and catalogOrSchema were filled in by the lookup branch above, because a
			// cache hit would have made table non-null.
			table.setName(tableName);
			if(catalogOrSchema != null) {
				if(isCatalog) {
					table.setCatalog(catalogOrSchema);
				} else {
					table.setSchema(catalogOrSchema);
				}
			}
			reDefinition.addTable(table);
			reItems.put(node, table);
		}
		
		return table;
	}

	/**
	 * Names must match exactly. A null catalogOrSchema matches any entry with that name. Otherwise
	 * only the catalog or only the schema is compared: table A with schema S matches an entry A
	 * whose schema equals S, but not one whose schema is null.
	 */
	private boolean tableEquals(IRevEngTable table, String tableName,
			String catalogOrSchema, boolean isCatalog) {
		if(!tableName.equals(table.getName())) {
			return false;
		}
		if(catalogOrSchema == null) {
			return true;
		}
		return catalogOrSchema.equals(isCatalog ? table.getCatalog() : table.getSchema());
	}

	public void typePageChangeControlPressed(DialogField field) {
	}

	public void typePageCustomButtonPressed(DialogField field, int index) {
	}

	public void typePageDialogFieldChanged(DialogField field) {
		// Any listened field but the include checkboxes marks the shown node as edited. The force
		// checkboxes have no listener and never do.
		if(field != includeImportedDF && field != includeExportedDF)
			activeNodeChanged = true;
		// Toggling exclusion updates enablement immediately rather than waiting for a save.
		if(field == excludeColumnDF) {
			refreshColumnControlsEnablement();
		} else if(field == includeImportedDF || field == includeExportedDF) {
			// The tree input is about to be replaced, so pending edits on the shown node are saved
			// first and the hint panel is shown.
			saveDetails();
			// switch to info panel
			dbTree.setInput(getRelatedTables());
			detailsLayout.topControl = infoComposite;
			// Cleared so that no later saveDetails writes the hidden panel's fields into the old
			// active node.
			activeNodeChanged = false;
			detailsComposite.layout();
		}
	}
	
	public void listAdapterSelectionChanged(DialogField field) {
	}

	public void refreshPage() {
		// A different instance means the mapping page built a new model. Cached entries and the
		// shown panel refer to the old one, so both are reset.
		DOMReverseEngineeringDefinition refreshedDefinition = getDOMReverseEngineeringDefinition(true);
		if(refreshedDefinition != treDefinition) {
			detailsLayout.topControl = infoComposite;
			detailsComposite.layout();
			dbTree.setSelection(null);
			reItems.clear();
			treDefinition = refreshedDefinition;
		}
		// Preferences seed the force checkboxes only once per page instance.
		if(!pageRefreshed) {
			IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
			forceForeignDF.setSelection(store.getBoolean(HIBERNATE_RE_FORCE_FOREIGN));
			forcePrimaryDF.setSelection(store.getBoolean(HIBERNATE_RE_FORCE_PRIMARY));
			pageRefreshed = true;
		}
	}

	public DOMReverseEngineeringDefinition getDOMReverseEngineeringDefinition(
			boolean refreshOnly) {
		DOMReverseEngineeringDefinition def = 
			reMappingPage.getDOMReverseEngineeringDefinition(refreshOnly);
		// Only a non-refresh fetch is tracked, so refreshPage can compare the next refresh-only
		// result against it.
		if(!refreshOnly) {
			// keep track of the assigned definition to later detect 
			// if anything has changed between calls to refreshOnly
			// otherwise the details composite stays in an invalid
			// state assuming the table/column is still selected yet
			// the new model instance no longer contains that mapping
			treDefinition = def;
		}
		return def;
	}
	
	/**
	 * Returns two sets of table names: required holds every tree table plus tables one key step
	 * away, and related holds only those added by that step. A force option adds its direction
	 * only when the matching include box is off, since an include box already puts those tables in
	 * the tree. Example: ORDERS imports from CUSTOMER with force-foreign on and include-imported
	 * off gives required {ORDERS, CUSTOMER} and related {CUSTOMER}. Errors reading keys are
	 * swallowed.
	 */
	public HashSet[] getTableSetsForConfiguration() {
		HashSet required = new HashSet();
		HashSet related = new HashSet();
		TableNode[] all = getRelatedTables();
		for (int i = 0; i < all.length; i++) {
			required.add(all[i].toString());
		}
		for (int i = 0; i < all.length; i++) {
			if(forceForeignDF.isSelected() && !includeImportedDF.isSelected()) {
				try {
					ResultSet rs = all[i].getImportedKeys();
					while(rs != null && rs.next()) {
						// PKTABLE_NAME and FKTABLE_NAME are the standard JDBC DatabaseMetaData
						// result columns naming the referenced and the referencing table.
						String childTable = rs.getString("PKTABLE_NAME"); //$NON-NLS-1$
						// add returns false for names already present, so a table already in the
						// tree or already found is never put in related.
						if(required.add(childTable)) {
							related.add(childTable);
						}
					}
				} catch (Exception e) {
				}
			}
			if(forcePrimaryDF.isSelected() && !includeExportedDF.isSelected()) {
				try {
					ResultSet rs = all[i].getExportedKeys();
					while(rs != null && rs.next()) {
						String fkTable = rs.getString("FKTABLE_NAME"); //$NON-NLS-1$
						if(required.add(fkTable)) {
							related.add(fkTable);
						}
					}
				} catch (Exception e) {
				}
			}
		}
		
		return new HashSet[] { required, related };
	}
	
	/**
	 * Returns the listed tables when both include boxes are off, the cached closure when the flags
	 * are unchanged, and otherwise searches again.
	 */
	private TableNode[] getRelatedTables() {
		final boolean includeImported = includeImportedDF.isSelected();
		final boolean includeExported = includeExportedDF.isSelected();
		
		if(!includeImported && !includeExported) {
			return tables;
		}
		if(includeImported == cachedImported && includeExported == cachedExported) {
			return closedTables;
		}
		
		closureTables.clear();
		
		final List closure = new ArrayList();
		final HashSet tablesInList = new HashSet();
		// The name set prevents a table from being added twice, even when several keys point to
		// it.
		for (int i = 0; i < tables.length; i++) {
			closure.add(tables[i]);
			tablesInList.add(tables[i].toString());
		}
		
		// Related tables are looked up only among the children of the first listed table's parent
		// node, so tables under another parent are not found.
		final TableObjectTypeNode objects = (TableObjectTypeNode)tables[0].getParent();
		
		try {
			// Runs forked in a progress dialog that cannot be cancelled.
			new ProgressMonitorDialog(getShell()).run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.NewHibernateREWizardPage_taskname_searching_for_related_tables,IProgressMonitor.UNKNOWN);
					// closure.size() is re-read on each pass, so tables appended by processTable
					// are visited in turn, giving a transitive closure. Example: A imports from B,
					// and B from C, gives A, B, C.
					for (int i = 0; i < closure.size(); i++) {
						TableNode tableNode = (TableNode)closure.get(i);
						try {
							ResultSet childKeys;	
							if(includeImported) {
								childKeys = tableNode.getImportedKeys();
								while(childKeys != null && childKeys.next()) {
									String childTable = childKeys.getString("PKTABLE_NAME");
									processTable(objects, childTable, closure, tablesInList, monitor);
								}
							}
							if(includeExported) {
								childKeys = tableNode.getExportedKeys();
								while(childKeys != null && childKeys.next()) {
									String partTable = childKeys.getString("FKTABLE_NAME");
									processTable(objects, partTable, closure, tablesInList, monitor);
								}
							}
						} catch (Exception e) {
							HibernateCore.getDefault().log("Could not find all related tables", e);
						}
					}
					// Cache flags change only when the search finishes; a failed run leaves them,
					// so the next call searches again.
					cachedImported = includeImported;
					cachedExported = includeExported;
				}
			});
		} catch (InvocationTargetException e) {
			HibernateCore.getDefault().log(e);
		} catch (InterruptedException e) {
			HibernateCore.getDefault().log(e);
		}
		
		// Built from whatever was collected, even if the dialog threw.
		closedTables = (TableNode[])closure.toArray(new TableNode[closure.size()]);
		
		return closedTables;
	}

	/**
	 * Skips empty names and names already in the closure, then adds every child node whose
	 * toString equals the name. A name with no matching child is not recorded, so it is looked up
	 * again if another key names it.
	 */
	private void processTable(TableObjectTypeNode objects, String childTable, List closure, HashSet closureSet, IProgressMonitor monitor) {
		if(Util.isNullOrEmpty(childTable) || closureSet.contains(childTable))
			return;
		Object[] children = objects.getChildren();
		if(children != null) {
			for (int i = 0; i < children.length; i++) {
				TableNode child = (TableNode)children[i];
				if(childTable.equals(child.toString())) {
					closure.add(child);
					closureSet.add(childTable);
					closureTables.add(child);
					monitor.subTask(MessageFormat.format(Messages.NewHibernateREWizardPage_taskname_found_table, childTable));
				}
			}
		}
	}
}
