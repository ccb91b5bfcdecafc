/*
 * Reverse-engineers database tables reached from a selected table node and generates Hibernate
 * mapping files, entity or POJO classes and DAO or facade classes into a chosen output folder, as
 * a background job. willOverwrite must run before the job is scheduled, because it alone fills
 * outputPackage, outputIFolder and outputFolder, which run depends on. run saves the wizard
 * choices, builds a reverse-engineering strategy chain, and has buildConfiguration read JDBC
 * metadata into a Configuration. It then exports mapping files, then classes, then DAOs inside the
 * console configuration's execution context, collecting generated class names. Afterwards it
 * refreshes the folder, formats those classes and offers a perspective switch; mode picks
 * Hibernate (0), EJB3 (1) or JPA (2) behaviour.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.builder.HibernateConfigurationInstaller;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.tool.MEReverseEngineeringStrategy;
import com.privavik.eclipse.hibernate.tool.MESingleClassExporter;
import com.privavik.eclipse.hibernate.util.HTUtils;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.hibernate.util.PersistenceFile;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.sourceforge.squirrel_sql.fw.sql.ISQLDriver;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.util.Resources;
import org.eclipse.jdt.ui.actions.FormatAllAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.StructuredModelManager;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.reveng.DefaultReverseEngineeringStrategy;
import org.hibernate.cfg.reveng.DelegatingReverseEngineeringStrategy;
import org.hibernate.cfg.reveng.OverrideRepository;
import org.hibernate.cfg.reveng.ReverseEngineeringSettings;
import org.hibernate.cfg.reveng.ReverseEngineeringStrategy;
import org.hibernate.cfg.reveng.TableIdentifier;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.HibernateConsoleRuntimeException;
import org.hibernate.console.execution.ExecutionContext;
import org.hibernate.util.ReflectHelper;

/**
 * A platform Job that gathers its inputs from three wizard pages; every page read happens on the
 * job thread when run starts.
 */
public class GenerateArtifactsJob extends Job {
	private NewHibernateArtifactWizardPage _reArtifactPage;
	private NewHibernateRETypeMappingWizardPage _reMappingPage;
	private NewHibernateREWizardPage _reSettingsPage;
	private HibernateProject hProject;
	private TableNode _node;
	private String outputPackage;
	private IContainer outputIFolder;
	private File outputFolder;
	/**
	 * Relative mapping file names filled by the mapping exporter, and only when the configuration
	 * is to be updated; formatMappingFiles returns early while this is null.
	 */
	private List mappingFiles;
	/**
	 * Set by checkRESettingsFile; it stays null when no settings file is chosen, and is reset to
	 * null when the file fails to load.
	 */
	private OverrideRepository overrideRepository;
	/**
	 * Derived from mode and true for both EJB3 (1) and JPA (2); most Hibernate-only steps are
	 * gated on its being false.
	 */
	private boolean ejb3Mode;
	// 0: Hibernate, 1: EJB3, 2: JPA
	private int mode;

	/**
	 * setUser(true) marks the job as user-initiated, so the platform shows its progress to the
	 * user rather than running it silently.
	 */
	public GenerateArtifactsJob(NewHibernateArtifactWizardPage artifactPage,
								NewHibernateRETypeMappingWizardPage mappingPage,
								NewHibernateREWizardPage settingsPage, 
								HibernateProject hProject, 
								TableNode node,
								int mode) {
		super(Messages.GenerateArtifactsJob_title_generating_artifacts);
		_reArtifactPage = artifactPage;
		_reMappingPage = mappingPage;
		_reSettingsPage = settingsPage;
		this.hProject = hProject;
		_node = node;
		this.mode = mode;
		this.ejb3Mode = (mode != 0);
		setUser(true);
	}

	/**
	 * Returns true when the package folder under the output folder already exists and holds at
	 * least one resource. As a side effect it caches the package and output folder in fields and
	 * saves the page settings. For example, output folder /proj/src with package com.acme checks
	 * /proj/src/com/acme.
	 */
	protected boolean willOverwrite() {
		outputPackage = _reArtifactPage.getPackage();
		outputIFolder = _reArtifactPage.getOutputFolder();
		outputFolder = outputIFolder.getLocation().toFile();
		_reArtifactPage.savePageSettings();
		String dataFolder = outputIFolder.getFullPath() + "/"   //$NON-NLS-1$
			+ outputPackage.replace('.', '/');
		IContainer folder;
		IPath path = new Path(dataFolder);
		// A one-segment path names a project rather than a folder, because workspace folders need
		// at least two segments.
		if (path.segmentCount() > 1)
			folder = Util.getWorkspaceRoot().getFolder(path);
		else
			folder = Util.getWorkspaceRoot().getProject(dataFolder);
		if (folder.exists()) {
			// If the members cannot be listed, members stays null and the folder is treated as not
			// overwriting anything.
			IResource[] members = null;
			try {
				members = folder.members();
			} catch (CoreException e) {
			}
			if (members != null && members.length > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads the chosen reverse-engineering settings file into overrideRepository. If loading
	 * fails, it warns the user, who can continue without the overrides (OK) or stop (Cancel), and
	 * the method then returns false. The result sits in a one-element array so the anonymous
	 * Runnable can write to it.
	 */
	protected boolean checkRESettingsFile() {
		final boolean[] settingsOK = new boolean[] {true};
		IPath reSettingsPath = _reMappingPage.getReverseEngineeringSettingsFile();
		File reSettings = null;
		if (reSettingsPath != null) {
			IFile reSettingsFile = Util.getWorkspaceRoot().getFile(reSettingsPath);
			if (reSettingsFile != null) {
				// The raw location gives a file-system path, which OverrideRepository needs as a
				// java.io.File.
				reSettings = reSettingsFile.getRawLocation().toFile();
			} 
		}
		if (reSettings != null) {
			try {
				overrideRepository = new OverrideRepository();
				overrideRepository.addFile(reSettings);
			} catch (Exception e) {
				// Dropped so that run never builds a strategy from a repository that only partly
				// loaded.
				overrideRepository = null;
				HibernateCore.getDefault().log("Error processing rev-eng settings file", e, IStatus.WARNING);  //$NON-NLS-1$
				SWTUtil.invokeOnDisplayThread(new Runnable() {
					public void run() {
						MessageDialog dlg = new MessageDialog(
								null,
								Messages.GenerateArtifactsJob_warning_title_invalid_re_settings, 
								null,
								MessageFormat.format(
										Messages.GenerateArtifactsJob_warning_message_invalid_re_settings,
										new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL } ), 
										MessageDialog.WARNING, 
										new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 
										0);
						// Index 1 in the button array is Cancel; index 0, OK, is also the default
						// button.
						if (dlg.open() == 1)
							settingsOK[0] = false;
					}
				});
			}
		}
		return settingsOK[0]; 
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IStatus run(final IProgressMonitor monitor) {
		// Every wizard option is copied into final locals up front, because the anonymous Command
		// and Runnables below capture them.
		final boolean genHBM = _reArtifactPage.generateHBM();
		final boolean genPOJO = _reArtifactPage.generatePOJO();
		final boolean genAbstract = _reArtifactPage.generateAbstractClasses();
		final boolean genDAO = _reArtifactPage.getDAO();
		final boolean updateConfiguration = _reArtifactPage.updateConfiguration();
		
		// These DAO settings apply to Hibernate mode only and stay null for EJB3 and JPA.
		String jndiPath = null, baseDaoClass = null, daoSFId = null;
		IFile daoBeanFile = null;
		if (!ejb3Mode) {
			jndiPath = _reArtifactPage.getJNDIPath();
			baseDaoClass = _reArtifactPage.getBaseDaoClass();
			daoBeanFile = _reArtifactPage.getDaoBeanFile();
			daoSFId = _reArtifactPage.getSessionFactoryId();
		}
		final String f_jndiPath = jndiPath;
		final String f_daoSFId = daoSFId;
		final IFile f_daoBeanFile = daoBeanFile;
		final IType existingBasicDAOIF = _reArtifactPage.getExistingBasicDAOIF();
		
		final boolean useJavaTypes = _reMappingPage.useJavaTypes();
		final String idGeneratorType = _reMappingPage.getIdGeneratorType();
		final String baseClass = _reArtifactPage.getBaseClass();
		final boolean basicTypeId = _reMappingPage.getBasicTypeId();
		final boolean generateVersionAndTimestamp = _reMappingPage.generateVersionAndTimestamp();
		final boolean detectM2M = _reMappingPage.detectM2M();
		
		// Element 0 holds the table names to include in the configuration; element 1 holds the
		// names the exporters must skip.
		HashSet[] tableSets = _reSettingsPage.getTableSetsForConfiguration();
		final HashSet configTableNames = tableSets[0];
		final HashSet skipTableNames = tableSets[1];
		final ArrayList generatedClassList = new ArrayList();
		final IPath reSettingsFile = _reMappingPage.getReverseEngineeringSettingsFile();
		final String customREStrategy = _reMappingPage.getREStrategy();
		
		// The list holds only the user's template path, if one was given, so exporters may receive
		// an empty array.
		List templatePathList = new ArrayList();
		
		String userTemplatePath = _reArtifactPage.getTemplatesPath();
		if (userTemplatePath != null)
			templatePathList.add(userTemplatePath);
		
		final String[] templatePaths = (String[])templatePathList.toArray(new String[templatePathList.size()]);
		
		// Four base units, two for each selected artifact kind and two per configured table. For
		// example, HBM plus POJO with 3 tables gives 4 + 2 + 2 + 6 = 14.
		int totalWork = 4;
		if (genHBM)
			totalWork += 2;
		if (genPOJO)
			totalWork += 2;
		if (genDAO)
			totalWork += 2;
		totalWork += 2 * configTableNames.size();
		monitor.beginTask(Messages.GenerateArtifactsJob_title_generating_artifacts, totalWork);
		final HibernateProject project = hProject;
		final boolean fDefaultDaoChosen;
		final String fBaseDaoClass;
		final String hibernateVersion;
		
		// In Hibernate mode the choices are stored on the HibernateProject and committed before
		// any generation starts.
		if (!ejb3Mode) {
			project.setKeyGenerator(idGeneratorType);
			project.setBasePersistenceClass(baseClass);
			project.setUseJavaTypes(useJavaTypes);
			if (reSettingsFile != null)
				project.setReSettingsFile(reSettingsFile.toString());
			if (customREStrategy != null)
				project.setReStrategyClass(customREStrategy);
			project.setGenBasicCompId(basicTypeId);
			project.setGenVersionTag(generateVersionAndTimestamp);
			project.setDetectM2M(detectM2M);
			project.setJndiPath(jndiPath);
			// Without a DAO bean file, both Spring settings are written as empty strings, which
			// clears any earlier values.
			if (daoBeanFile != null) {
				project.setSpringDaoFile(daoBeanFile.getProjectRelativePath().toString());
				project.setDaoSFId(daoSFId);
			} else {
				project.setSpringDaoFile(""); //$NON-NLS-1$
				project.setDaoSFId(""); //$NON-NLS-1$
			}
			boolean defaultDaoChosen = false;
			// Choosing the default label stands for generating a class named BaseHibernateDAO. The
			// flag makes the DAO step emit that class together with its interface.
			if (baseDaoClass != null && baseDaoClass.equals(Messages.NewHibernateArtifactWizardPage_text_default_base_dao)) {
				baseDaoClass = "BaseHibernateDAO"; //$NON-NLS-1$
				defaultDaoChosen = true;
			}
			project.setBaseDaoClass(baseDaoClass);
			project.commitChanges();
			fDefaultDaoChosen = defaultDaoChosen;
			fBaseDaoClass = baseDaoClass;
			hibernateVersion = project.getVersion();
		} else {
			// EJB3 and JPA use a fixed Hibernate version and store their options in project
			// preferences; JPA (mode 2) writes to its own preference node.
			hibernateVersion = "3.1"; //$NON-NLS-1$
			fBaseDaoClass = null;
			fDefaultDaoChosen = false;
			
			IEclipsePreferences settings = getProjectSettings(project.getProject(), mode == 2);
			if (settings != null) {
				settings.putBoolean("generate.version", generateVersionAndTimestamp);  //$NON-NLS-1$
				settings.putBoolean("detect.m2m", detectM2M);  //$NON-NLS-1$
				settings.put("re.strategy", customREStrategy != null ? customREStrategy : "");  //$NON-NLS-1$//$NON-NLS-2$
				settings.put("re.settings", reSettingsFile != null ? reSettingsFile.toString() : "");   //$NON-NLS-1$//$NON-NLS-2$
				J2EEProjectUtil.flushProjectSettings(settings);
			}
		}
		
		// The same profile and driver feed both the console configuration and the JDBC metadata
		// configuration built later.
		ConnectionProfile profile = HTUtils.getProfile(_node);
		ISQLDriver driver = HTUtils.getDriver(profile);
		
		final ConsoleConfiguration consoleConfiguration = 
			HTUtils.getConsoleConfiguration(hProject, driver, true);
		
		// Strategy chain: this default strategy, possibly wrapped by the settings-file overrides,
		// then wrapped again by the table filter below.
		DefaultReverseEngineeringStrategy defaultStrategy = new MEReverseEngineeringStrategy(
				useJavaTypes, idGeneratorType);
		
		ReverseEngineeringSettings res = new ReverseEngineeringSettings(defaultStrategy);
		res.setDefaultPackageName(outputPackage);
		res.setDetectManyToMany(detectM2M);
		res.setDetectOptimisticLock(generateVersionAndTimestamp);
		// The settings object and the strategy each refer to the other, so options such as
		// many-to-many detection take effect during reading.
		defaultStrategy.setSettings(res);
		
		ReverseEngineeringStrategy strategy = defaultStrategy;
		
		// The settings file is checked only after the project settings are committed, so a Cancel
		// here still leaves them saved.
		if (!checkRESettingsFile())
			return Status.CANCEL_STATUS;
		if (overrideRepository != null) {
			try {
				// If the override strategy cannot be built, strategy keeps the plain
				// MEReverseEngineeringStrategy.
				strategy = overrideRepository.getReverseEngineeringStrategy(strategy);
			} catch (Exception e) {
				HibernateCore.getDefault().log("Error processing rev-eng settings file", e, IStatus.WARNING);  //$NON-NLS-1$
			}
		}
		
		// Excludes every table whose name is not in configTableNames. HashSet lookup is exact, so
		// a table read as ORDERS is excluded when the set holds only orders.
		DelegatingReverseEngineeringStrategy strat = new DelegatingReverseEngineeringStrategy(strategy) {

			public boolean excludeTable(TableIdentifier ti) {
				if (!configTableNames.contains(ti.getName()))
					return true;					
				return false;
			}

		};
		if (monitor.isCanceled())
			return Status.CANCEL_STATUS;
		monitor.subTask(Messages.GenerateArtifactsJob_taskname_building_configuration);
		Configuration cfg;
		
		// buildConfiguration can abort with a dedicated exception, which ends the job as cancelled
		// before anything is exported.
		try {
			cfg = buildConfiguration(consoleConfiguration, customREStrategy, strat, basicTypeId, profile, driver, monitor);
		} catch (NewHibernateMappingWizard.AbortArtifactGenerationException e) {
			return Status.CANCEL_STATUS;
		}
		monitor.worked(2);
		// The export runs inside the console configuration's execution context. Its returned
		// IStatus, which may be CANCEL_STATUS after a cancel check, becomes the job's result.
		IStatus status = (IStatus) consoleConfiguration.execute(new ExecutionContext.Command() {
			// An empty property set, handed to the mapping exporter.
			Properties props = new Properties();

			// Builds a class exporter with the shared output folder, configuration, templates and
			// skip list. EJB3 and JPA switch on both annotation output and JDK 5 syntax.
			private MEPOJOExporter getPOJOExporter(int outputMode) {
				MEPOJOExporter exporter = new MEPOJOExporter(baseClass,
						outputMode, skipTableNames);
				exporter.setOutputDirectory(outputFolder);
				exporter.setConfiguration(cfg);
				exporter.setTemplatePath(templatePaths);
				exporter.setEjb3(ejb3Mode);
				exporter.setJdk5(ejb3Mode);
				return exporter;
			}

			public Object execute() {
				if (genHBM) {
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					monitor.subTask(Messages.GenerateArtifactsJob_taskname_generating_mapping_files);
					// The first argument is true only for versions that isHibernate3 rejects.
					MEHibernateMappingExporter hbmExporter = new MEHibernateMappingExporter(
						!HibernateUtils.isHibernate3(hibernateVersion), 
						skipTableNames);

					hbmExporter.setProperties(props);
					hbmExporter.setOutputDirectory(outputFolder);
					hbmExporter.setConfiguration(cfg);
					hbmExporter.setTemplatePath(templatePaths);
					hbmExporter.start();
					
					if (updateConfiguration) {
						mappingFiles = hbmExporter.getMappingFiles();
						// Registering mappings runs on the UI thread through syncExec, which
						// blocks this job until it finishes.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								HibernateConfigurationInstaller.updateMappings(hProject, mappingFiles, monitor);
							}
						});
					}
					
					monitor.worked(2);
				}
				String puName = null;
				PersistenceFile pu = null;
				// A persistence file is opened only in EJB3/JPA mode, and only when an
				// EntityManagerHelper will be generated or entities are to be registered. Its
				// second argument is true only when entities are both generated and registered.
				// With no file found, a placeholder unit name goes into the helper.
				if (ejb3Mode && 
					((genDAO && existingBasicDAOIF == null) || (genPOJO && updateConfiguration))) {
						IFile puFile = PersistenceFile.locatePersistenceFile(project.getProject());
						if (puFile != null) {
							pu = new PersistenceFile(puFile, genPOJO & updateConfiguration);
							puName = pu.getPUName();
						} else {
							puName = Messages.MEDAOExporter_text_pu_name_na;
						}
				}
				// The finally block releases the persistence file even when a cancel check returns
				// early.
				try {
					if (genPOJO) {
						if (monitor.isCanceled())
							return Status.CANCEL_STATUS;
						monitor.subTask(ejb3Mode?Messages.GenerateArtifactsJob_taskname_generating_entities
								:Messages.GenerateArtifactsJob_taskname_generating_pojos);
						// Without abstract classes, one pass writes single classes. With them, a
						// concrete pass and then an abstract pass run, and both add their classes
						// to the list.
						if (!genAbstract) {
							MEPOJOExporter pojoExporter = getPOJOExporter(MEPOJOExporter.SINGLE_CLASS_MODE);
							
							if (updateConfiguration)
								pojoExporter.setPersistenceModel(pu);
							pojoExporter.start();
							generatedClassList.addAll(pojoExporter.getClassList());
						} else {
							MEPOJOExporter pojoExporter = getPOJOExporter(MEPOJOExporter.CONCRETE_CLASS_MODE);
							
							if (updateConfiguration)
								pojoExporter.setPersistenceModel(pu);
							pojoExporter.start();
							generatedClassList.addAll(pojoExporter.getClassList());
							pojoExporter = getPOJOExporter(MEPOJOExporter.ABSTRACT_CLASS_MODE);
							
							if (updateConfiguration)
								pojoExporter.setPersistenceModel(pu);
							pojoExporter.start();
							generatedClassList.addAll(pojoExporter.getClassList());
						}
						monitor.worked(2);
					}
				} finally {
					if (pu != null) {
						pu.release();
					}
				}
				
				if (genDAO) {
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					// In mode 1 the DAOs are labelled as facades.
					monitor.subTask(mode == 1?
									Messages.GenerateArtifactsJob_taskname_generating_facades:
									Messages.GenerateArtifactsJob_taskname_generating_daos);
					
					String emHelperFQN = null;
					if (!ejb3Mode) {
						String sfName = null;
						// The page's raw base DAO value is re-read here, so a session factory is
						// generated for any non-empty choice, the default label included.
						if (!Util.isNullOrEmpty(_reArtifactPage.getBaseDaoClass())) {
							sfName = generateSFIfNeeded(monitor, project); 
						}
						// The same exporter first writes IBaseHibernateDAO, unless an existing
						// interface was chosen, in which case it is imported instead. It then
						// writes the base DAO class using the session factory name.
						if (fDefaultDaoChosen) {	
							MESingleClassExporter basicDAOExp = new MESingleClassExporter();
							basicDAOExp.setOutputDirectory(outputFolder);
							basicDAOExp.setConfiguration(cfg);
							basicDAOExp.addToContext("importDeclaration", ""); //$NON-NLS-1$ //$NON-NLS-2$
							if (existingBasicDAOIF == null) {
								basicDAOExp.setAttributes("dao/IBaseHibernateDAO", "IBaseHibernateDAO", false);  //$NON-NLS-1$ //$NON-NLS-2$
								basicDAOExp.start();
							} else {
								basicDAOExp.addToContext("importDeclaration", "import " + existingBasicDAOIF.getFullyQualifiedName() + ";\n");  //$NON-NLS-1$//$NON-NLS-2$
							}
							basicDAOExp.setAttributes("dao/BaseHibernateDAO", fBaseDaoClass, false); //$NON-NLS-1$
							basicDAOExp.addToContext("sessionFactoryClass", sfName);  //$NON-NLS-1$
							basicDAOExp.start();
							generatedClassList.addAll(basicDAOExp.getClassList());
						}
						
					} else {
						// EJB3/JPA: an EntityManagerHelper is generated in the output package
						// unless an existing type was chosen; that type's name is then passed to
						// the DAOs.
						if (existingBasicDAOIF == null) {	
							MESingleClassExporter emHelperExp = new MESingleClassExporter();
							emHelperExp.setOutputDirectory(outputFolder);
							emHelperExp.setConfiguration(cfg);		
							emHelperExp.setAttributes("dao/EntityManagerHelper", "EntityManagerHelper", false);  //$NON-NLS-1$ //$NON-NLS-2$
							emHelperExp.addToContext("puName", puName);	 //$NON-NLS-1$					
							emHelperExp.start();
							generatedClassList.addAll(emHelperExp.getClassList());
							emHelperFQN = getFQN("EntityManagerHelper"); //$NON-NLS-1$
						} else {
							emHelperFQN = existingBasicDAOIF.getFullyQualifiedName();
						}
					}

					// The first argument is true for versions that isHibernate3 rejects. The skip
					// list keeps excluded tables from getting DAOs.
					MEDAOExporter daoExp = new MEDAOExporter(
							!HibernateUtils.isHibernate3(hibernateVersion), 
							skipTableNames);					
					daoExp.setEjb3(mode == 1);
					daoExp.setOutputDirectory(outputFolder);
					daoExp.setConfiguration(cfg);
					daoExp.addToContext("generatePreciseFindBy", _reArtifactPage.getGeneratePreciseFindBy()?Boolean.TRUE:Boolean.FALSE); //$NON-NLS-1$				 
					// Hibernate DAOs get the JNDI session factory name and the Spring settings;
					// EJB3 and JPA DAOs get the entity manager helper, and JPA also sets a jpa
					// flag.
					if (mode == 0) {
						daoExp.setSessionFactoryName(f_jndiPath); 
						daoExp.addToContext("hibernateDaoSupport", _reArtifactPage.getHibernateDaoImport()); //$NON-NLS-1$ 
						daoExp.addToContext("baseDaoClass", fBaseDaoClass); //$NON-NLS-1$
						daoExp.setDaoBeanFile(f_daoBeanFile);
						daoExp.setSessionFactoryId(f_daoSFId);
					} else {
						daoExp.addToContext("emHelperFQN", emHelperFQN); //$NON-NLS-1$ 
						if (mode == 2) {
							daoExp.addToContext("jpa", "true");  //$NON-NLS-1$//$NON-NLS-2$
						}
					}
					
					boolean genLocalInterface = _reArtifactPage.generateLocalIF();
					boolean genRemoteInterface = _reArtifactPage.generateRemoteIF();
					daoExp.setGenerateLocalInterface(genLocalInterface);
					daoExp.setGenerateRemoteInterface(genRemoteInterface);
					daoExp.setTemplatePath(templatePaths);
					daoExp.setJdk5(ejb3Mode);
					daoExp.start();

					// In EJB3 mode the same exporter runs again for each requested manager
					// interface, once local and once remote.
					if (mode == 1) {
						if (genLocalInterface) {
							daoExp.genManagerIF(true);
							daoExp.start();							
						}
						if (genRemoteInterface) {
							daoExp.genManagerIF(false);
							daoExp.start();							
						}
					}
					generatedClassList.addAll(daoExp.getClassList());
					monitor.worked(2);
				}
				return Status.OK_STATUS;
			}

		    // Resolves the session factory class name, defaulting to the output package plus
		    // HibernateSessionFactory; for example, com.acme gives
		    // com.acme.HibernateSessionFactory. If the project has no such type, it creates one in
		    // the source root that matches the output folder. It then stores the project's load
		    // policy and reveals the new file on the UI thread.
		    private String generateSFIfNeeded(final IProgressMonitor monitor, final HibernateProject p) {
		        String sfName = hProject.getSessionFactoryName();		        
		        if (Util.isNullOrEmpty(sfName)) {
		            sfName = getFQN( "HibernateSessionFactory" ); //$NON-NLS-1$
		            hProject.setSessionFactoryName(sfName);
		        }
		        
		        boolean exists = false;
		        // A failed lookup leaves exists false, so the session factory is generated.
		        try {
		            IType type = Util.getJavaProject(hProject.getProject()).findType(sfName);
		            exists = type != null && type.exists();
		        } catch (JavaModelException e) {		        
		        }
		        
		        if (!exists) {
		            try {
		                // The output folder is refreshed first so that files written by earlier
		                // exporters are visible to the workspace.
		                outputIFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		            } catch (CoreException e) {
		                HibernateCore.getDefault().log("Error refreshing resources (SF)", e);             //$NON-NLS-1$
		            }
		            IPackageFragmentRoot pfr = findPackageFragmentRoot();
		            HibernateConfigurationInstaller.createSessionFactory(
		            		monitor, 
		            		pfr,
		            		p, 
		            		!HibernateUtils.isJava5OrGreater( JavaCore.create(p.getProject()) ) );
		            hProject.enableLoadPolicy();
		            hProject.commitChanges();
					final IFile sfFile = HibernateConfigurationInstaller.getSessionFactoryFile(p, pfr);
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                        public void run() {
							BasicNewResourceWizard.selectAndReveal(sfFile, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
                        }
                    });
		        }
		        
		        return sfName;
		    }
		    
		    // Returns the source root whose resource is the output folder itself, or null when
		    // none matches or a lookup fails.
		    private IPackageFragmentRoot findPackageFragmentRoot() {
		        IPackageFragmentRoot[] pfrs = JavaMetaUtils.getSourcePackageFragmentRoots( Util.getJavaProject(hProject.getProject()) );
		        
		        for (int i = 0; i < pfrs.length; i++) {
		            IPackageFragmentRoot fragmentRoot = pfrs[i];
		            IResource resource = null;
		            try {
		                resource = fragmentRoot.getCorrespondingResource();
                    } catch (JavaModelException e) {
                        e.printStackTrace();
                        return null;
                    }
		            
		            if (outputIFolder.equals( resource ))
		                return pfrs[i];
		        }
		        
		        return null;
		    }
		   
		});	
		// These steps run whatever status the export returned. The refresh comes first so findType
		// can see the newly written classes before formatting.
		try {
			outputIFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			formatClassFiles(generatedClassList);
			monitor.worked(2);
			switchToMEPerspective();
		} catch (CoreException e) {
			HibernateCore.getDefault().log("Error refreshing resources", e);			 //$NON-NLS-1$
		}
		monitor.done();
		return status;
	}
	
	/**
	 * JPA settings live in a dedicated project-scope node; all other modes use the shared project
	 * settings.
	 */
	public static IEclipsePreferences getProjectSettings(IProject project, boolean jpa) {
		if (jpa)
			return new ProjectScope(project).getNode("com.privavik.eclipse.persistence.jpa"); //$NON-NLS-1$
		return J2EEProjectUtil.getProjectSettings(project);
	}	
	
	/**
	 * Turns the generated simple class names into fully qualified names, finds the types and
	 * formats their compilation units on the UI thread. Types whose lookup throws are logged and
	 * skipped.
	 */
	private void formatClassFiles(List fqns) {
		IJavaProject javaProject = _reArtifactPage.getJavaProject();
		List classes = new ArrayList();
		for (Iterator it = fqns.iterator(); it.hasNext();) {
			String fqn = getFQN((String) it.next());
			try {
				IType javaClass = javaProject.findType(fqn);
				classes.add(javaClass);
			} catch (JavaModelException e) {
				HibernateCore.getDefault().log("Could not find type " + fqn, e); //$NON-NLS-1$
			}
		}
		final StructuredSelection selection = new StructuredSelection(classes);
		// The subclass maps the selected types to compilation units and formats them only once
		// they are made committable; otherwise the failing status is logged.
		final FormatAllAction action = new FormatAllAction(UIUtil.getActivePart().getSite()) {
			public void run(IStructuredSelection selection) {
				ICompilationUnit[] cus = getCompilationUnits(selection);
				IStatus status= Resources.makeCommittable(getResources(cus), getShell());
				if (status.isOK())
					runOnMultiple(cus);
				else
					HibernateCore.getDefault().log(status);
			}

			private ICompilationUnit[] getCompilationUnits(IStructuredSelection selection) {
				// A set, so two types in the same source file cause that file to be formatted only
				// once.
				Set cus= new HashSet();
				Object[] selected= selection.toArray();
				for (int i= 0; i < selected.length; i++) {
					IJavaElement element= (IJavaElement)selected[i];
					if (element.exists()) {
						// Only types whose parent is a compilation unit count, so nested types add
						// nothing.
						if (element.getParent().getElementType() == IJavaElement.COMPILATION_UNIT)
							cus.add(element.getParent());
					}
				}
				return (ICompilationUnit[]) cus.toArray(new ICompilationUnit[cus.size()]);
			}

			private IResource[] getResources(ICompilationUnit[] cus) {
				IResource[] result= new IResource[cus.length];
				for (int i= 0; i < result.length; i++)
					result[i]= cus[i].getResource();
				return result;
			}			
		};
		SWTUtil.invokeOnDisplayThread(new Runnable() {
			public void run() {
				action.run(selection);
			}
		});
	}
	
	/**
	 * Reformats each mapping file, resolved relative to the output folder, through the structured
	 * XML model. Failures are ignored file by file.
	 */
	private void formatMappingFiles() {
		if (mappingFiles == null)
			return;
		FormatProcessorXML formatProcessor = new FormatProcessorXML() {
			public void formatFile(IFile xmlFile) throws IOException, CoreException {
				if (xmlFile == null)
					return;
				IStructuredModel model = null;
				try {
					// The edit model must be released in the finally block even if formatting or
					// saving throws.
					model = StructuredModelManager.getModelManager().getModelForEdit(xmlFile);
					formatModel(model);
					model.save();
				} finally {
					if (model != null)
						model.releaseFromEdit();
				}
			}
		};
		for (Iterator it = mappingFiles.iterator(); it.hasNext();) {
			String mappingFile = (String) it.next();
			IFile xmlFile = this.outputIFolder.getFile(new Path(mappingFile));
			try {
				formatProcessor.formatFile(xmlFile);
			} catch (IOException e1) {
			} catch (CoreException e) {
			}
		}
	}
	
	/**
	 * With package com.acme, Order becomes com.acme.Order; with an empty or null package the name
	 * is returned as is.
	 */
	private String getFQN(String className) {
		return Util.isNullOrEmpty(outputPackage) ? 
				className :
					outputPackage + "." + className; //$NON-NLS-1$
	}
	
    /**
     * Builds a JDBC metadata configuration for the node's connection. In Hibernate mode it builds
     * from the console configuration and falls back to overriding it only when that throws. EJB3
     * and JPA always override. Any override also registers the driver. The JDBC read and mapping
     * build run inside the console execution context.
     */
    private Configuration buildConfiguration(final ConsoleConfiguration consoleConfig, 
    										   final String customREStrategy,
    										   final ReverseEngineeringStrategy revEngStrategy,
    										   final boolean preferBasicCompositeIds,
    										   final ConnectionProfile profile,
    										   final ISQLDriver driver,
    										   final IProgressMonitor monitor) {
    	final MEJDBCMetaDataConfiguration cfg = new MEJDBCMetaDataConfiguration(_node, profile, driver, monitor);
    	((MEConsoleConfiguration)consoleConfig).setSQLDriver(driver);
    	boolean registerDriver = false;
    	if (!ejb3Mode) {
    		try {
				consoleConfig.buildWith(cfg, false);
			} catch (Exception e) {
				cfg.overrideConfiguration();
				registerDriver = true;
			}
    	} else {
    		consoleConfig.buildWith(cfg, false);
			cfg.overrideConfiguration();
			registerDriver = true;
    	}
    	// Dialect, strategy and composite-id preference are set before the read below, which
    	// depends on them.
    	cfg.checkDialect();
    	cfg.setReverseEngineeringStrategy(revEngStrategy);
    	cfg.setPreferBasicCompositeIds( preferBasicCompositeIds );
    	final boolean fRegisterDriver = registerDriver;
        consoleConfig.execute(new ExecutionContext.Command() {
            
            public Object execute() {
                if (fRegisterDriver) {
                	// Registers the driver class named by the configuration's
                	// hibernate.connection.driver_class property.
                	consoleConfig.registerFakeDriver(cfg.getProperty("hibernate.connection.driver_class")); //$NON-NLS-1$
                }
                // A custom strategy replaces the filtering strategy. It receives that strategy as
                // a delegate only through a one-argument constructor; a no-argument one drops it,
                // and the table filter with it. A load failure is logged and the filtering
                // strategy kept.
                if (!Util.isNullOrEmpty(customREStrategy)) {
                    try {                                 
                        ReverseEngineeringStrategy reverseEngineeringStrategy = loadreverseEngineeringStrategy(customREStrategy, revEngStrategy);
                        cfg.setReverseEngineeringStrategy(reverseEngineeringStrategy);
                    } catch (HibernateConsoleRuntimeException e1) {
                        HibernateCore.getDefault().log("Unable to load custom reverse engineering strategy", e1); //$NON-NLS-1$
                    }
                }
                cfg.readFromJDBC();
                cfg.buildMappings();
                return null;
            }
        });
        return cfg;
    }
    
    /**
     * Tries a constructor taking a ReverseEngineeringStrategy first, and the no-argument
     * constructor only when that one does not exist. Every other failure is wrapped in a
     * HibernateConsoleRuntimeException naming the class.
     */
    private ReverseEngineeringStrategy loadreverseEngineeringStrategy(String classNameFromUI,
                                                                        ReverseEngineeringStrategy delegate) {
        try {
            Class strategyClass = ReflectHelper.classForName(classNameFromUI);
            Constructor constructor = strategyClass.getConstructor(new Class[] { ReverseEngineeringStrategy.class });
            return (ReverseEngineeringStrategy) constructor.newInstance(new Object[] { delegate });
        } catch (NoSuchMethodException me) {
            try {
                return (ReverseEngineeringStrategy) ReflectHelper.classForName(classNameFromUI).newInstance();
            } catch (Exception e) {
                throw new HibernateConsoleRuntimeException("Could not create or find " + classNameFromUI + " with default no-arg constructor", e); //$NON-NLS-2$//$NON-NLS-1$
            }
        } catch (Exception e) {
            throw new HibernateConsoleRuntimeException("Could not create or find " + classNameFromUI + " with one argument delegate constructor", e); //$NON-NLS-2$//$NON-NLS-1$
        }
    }

    /**
     * Chooses the persistence or the Hibernate perspective by mode and runs on the UI thread
     * through syncExec. It does nothing when that perspective is already active.
     */
    public void switchToMEPerspective() {
    	final String targetPerspective = ejb3Mode?
    			"com.privavik.dali.adapter.persistencePerspective":
    			"com.privavik.eclipse.hibernate.perspective.HibernatePerspective";	 //$NON-NLS-1$//$NON-NLS-2$
    	Display.getDefault().syncExec(new Runnable() {
    		public void run() {
    			//check if the target perspective is open now
    			IPerspectiveDescriptor perspective = Util.getActivePage().getPerspective();
    			if (perspective != null && targetPerspective.equals(perspective.getId()))
    				return;
    			IPreferenceStore preferenceStore = HibernateCore.getDefault().getPreferenceStore();
    			String switchPerspective = preferenceStore.getString("switchperspective"); //$NON-NLS-1$
    			boolean doit = false;
    			// A stored always or never decides without asking; any other value, including an
    			// unset one, shows the question dialog.
    			if ("always".equals(switchPerspective)) //$NON-NLS-1$
    				doit = true;
    			else if ("never".equals(switchPerspective)) //$NON-NLS-1$
    				doit = false;
    			else {
    				MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(
    						null,
    						ejb3Mode? 
    								Messages.GenerateArtifactsJob_dialog_title_open_me_persistence_perspective:
    									Messages.MEHQLEditor_dialog_title_open_me_hibernate_persepective,
									ejb3Mode?
    								Messages.GenerateArtifactsJob_dialog_message_entities_associated_persistence_perspective:
    									Messages.GenerateArtifactsJob_dialog_message_hbm_files_associated_hibernate_perspective,
									Messages.MEHQLEditor_dialog_question_remember_decision,
									false, null, null);
    				// With the toggle checked, the answer is saved, so later runs stop asking.
    				doit = dialog.getReturnCode() == IDialogConstants.YES_ID;
    				// Only a checked toggle stores the answer, as always for Yes and never for No.
    				String switchMode = doit?"always":"never"; //$NON-NLS-1$//$NON-NLS-2$
    				if(dialog.getToggleState())
    					preferenceStore.setValue("switchperspective", switchMode); //$NON-NLS-1$
    			}
    			if (!doit)
    				return;
    			try {
    				Util.getWorkbench().showPerspective(targetPerspective, Util.getWorkbench().getActiveWorkbenchWindow());
    			} catch (WorkbenchException e) {
    				HibernateCore.getDefault().log("Error switching perspective", e); //$NON-NLS-1$					
    			}
    		}
    	});
    }
}
