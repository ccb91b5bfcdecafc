/*
 * Eclipse plugin singleton for the Hibernate tooling, also run as an early-startup hook. The
 * constructor stores itself in the static `plugin` field, and static helpers such as `error`,
 * `getRootFile` and `getBaseUnpackFile` reach the plugin through `getDefault`, so they need that
 * constructor to have run. `earlyStartup` calls `startup`, which upgrades old library-path
 * preferences, registers the template library and adds a shutdown listener that closes temporary
 * HQL and criteria editors. The path methods resolve locations under the data plugin returned by
 * `getDataPlugin` and under the `MYECLIPSE_HIBERNATE_HOME` classpath variable, which
 * `initializeDefaultPreferences` sets when it is missing. Project queries test the
 * `HIBERNATE_NATURE` id, and `stop` recursively deletes the unpack directory kept under this
 * plugin's state location.
 */
package com.privavik.eclipse.hibernate.core;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.editors.HQLTempFileEditorInput;
import com.privavik.eclipse.hibernate.editors.MEHQLEditor;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.templates.TemplatesPlugin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.hibernate.console.HibernateConsoleRuntimeException;
import org.hibernate.eclipse.HibernatePlugin;
import org.hibernate.eclipse.console.HibernateConsolePlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class HibernateCore extends PrivavikPlugin implements IStartup {
  public static final boolean DEBUG = true;
  public static String EDITOR_TREE_IMAGE = "editor_treeico";// $NON-NLS-1$
  /**
   * Name of the subdirectory of the plugin state location that `getBaseUnpackFile` resolves and
   * that `stop` deletes recursively.
   */
  public static final String BASE_UNPACK_DIR = "myeclipseUnpack";
  
  //The shared instance.
  private static HibernateCore plugin;

  public static final String PLUGIN_ID = "com.privavik.eclipse.hibernate"; //$NON-NLS-1$
  /**
   * This resolves to "com.privavik.eclipse.hibernate.hibernatenature". Project membership checks
   * throughout this class use this id.
   */
  public static final String HIBERNATE_NATURE = 
      PLUGIN_ID + ".hibernatenature"; //$NON-NLS-1$
  /**
   * Classpath variable that `getSystemDataLocation` reads. `initializeDefaultPreferences` sets it
   * to `<data plugin path>/myeclipse-data` only when it is unset.
   */
  public static final String MYECLIPSE_HIBERNATE_HOME_VAR = "MYECLIPSE_HIBERNATE_HOME"; //$NON-NLS-1$
  /**
   * In stored library paths, `upgradeME40ToME41Prefs` replaces occurrences of
   * `MYECLIPSE_HIBERNATE_HOME` with this name.
   */
  public static final String MYECLIPSE_HIBERNATE_DATA_HOME_VAR = "MYECLIPSE_HIBERNATE_DATA_HOME"; //$NON-NLS-1$
  public static final String MYECLIPSE_HIBERNATE_LIB_HOME_VAR = "MYECLIPSE_HIBERNATE_LIB_HOME"; //$NON-NLS-1$
  
  /**
   * The marker and builder ids are built by appending to `PLUGIN_ID`, so they change if the plugin
   * id changes.
   */
  public static final String HIBERNATE_CONFIG_PROBMARKER_ID = PLUGIN_ID + ".HibernateError";//$NON-NLS-1$
  public static final String HIBERNATE_BUILDER_ID = PLUGIN_ID + ".HibernateBuilder";
  public static final String ROOT_PREF_PAGE_ID = "com.privavik.eclipse.hibernate.preferencepage"; //$NON-NLS-1$

  /**
   * The constructor.
   */
  public HibernateCore() {
    super();
    // Assigned before any other work so that `getDefault`, and the static helpers that depend on
    // it, see this instance.
    plugin = this;
    try {
      // A missing bundle is swallowed so that construction still succeeds; the resource bundle is
      // then simply not set here.
      setResourceBundle(ResourceBundle.getBundle("com.privavik.eclipse.hibernate.core.configuration"));
    } catch (MissingResourceException x) {
    }
    // The returned store is discarded; the call is made only so the store is obtained while the
    // plugin is being constructed.
    getPreferenceStore();
  }

  /**
   * Returns the shared instance.
   */
  public static HibernateCore getDefault() {
    return plugin;
  }
  
  public static String getId() {
    return PLUGIN_ID;
  }
  
  public static IWorkspace getWorkspace() {
    return ResourcesPlugin.getWorkspace();
  }

  /**
   * A key missing from the bundle is returned unchanged, so callers show the raw key instead of
   * failing.
   */
  public String getResourceString(String key) {
    ResourceBundle resourceBundle = getResourceBundle();
    try {
      return resourceBundle.getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }

  /**
   * Every icon is resolved relative to the plugin install URL and stored under an all-lowercase
   * key. This matches `getImage` and `getImageDescriptor`, which lowercase the key before lookup.
   * All registrations share one try block, so a malformed URL stops every registration after it.
   */
  protected void initializeImageRegistry(ImageRegistry reg) {
    try {
      
      reg.put(
          "hibernate", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/hibernate.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put("java_hibernate_mapping_image", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/Java_Hibernate_mapping.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put("java_hibernate_property_image", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/Java_Hibernate_property.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put("error_image", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/error.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put("jproject_image",ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/jproject.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put("enable_wizard_image", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/wizban/hibernate_enable_wizban.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put("mapping_wizard_image", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/wizban/hibernate_mapping_wizban.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put("hibernate_support_page2_image", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/wizban/Hibernate_Configuration_Wizban2 .gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put("hibernate_support_page3_image", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/wizban/Hibernate_Configuration_Wizban.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put("property.wizban_image", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/wizban/property_wizban.gif"))); //$NON-NLS-1$ //$NON-NLS-2$

      reg.put(
          "package_obj", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/package_obj.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put(
          "impc_obj", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/impc_obj.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put(
          "imp_obj", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/imp_obj.gif"))); //$NON-NLS-1$ //$NON-NLS-2$

      reg.put(
          "queries", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/queries.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put(
          "query", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/query.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put(
          "query_hql", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/query_hql.gif"))); //$NON-NLS-1$ //$NON-NLS-2$

      reg.put(
          "class_obj", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/class_obj.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put(
          "nested_class_obj", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/nested_class_obj.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put(
          "field_private_obj", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/field_private_obj.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put(
          "identifier_private", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/identifier_private.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put(
          "identifier_class", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/identifier_class.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put(
          "collection", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/collection.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put(
          "collection_class_obj", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/collection_class_obj.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put(
          "many_to_one", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/many_to_one.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put(
         "discriminator", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/discriminator.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
      reg.put(
         "table_obj", ImageDescriptor.createFromURL(new URL(getDefault().getDescriptor().getInstallURL(), "icons/obj16/table_obj.gif"))); //$NON-NLS-1$ //$NON-NLS-2$

    } catch (MalformedURLException e) {
      // should not happen
    }
  }

  /**
   * The key is lowercased first, so "Hibernate" finds the entry stored as "hibernate". A null key
   * throws, and an unknown key yields null from the registry.
   */
  public Image getImage(String key) {
    return getImageRegistry().get(key.toLowerCase());
  }

  public ImageDescriptor getImageDescriptor(String key) {
    return getImageRegistry().getDescriptor(key.toLowerCase());
  }

  /**
   * This method is called upon plug-in activation
   */
  public void startup() throws CoreException {
    // The superclass startup runs before the project and preference upgrades, so the preference
    // store they use is ready.
    super.startup();

    // cleanup existing projects
    upgradeAllHibernateProjects();
    // Runs on every startup, but returns at once once the stored preference version is above 4.0.
    upgradeME40ToME41Prefs();
    
    // register templates
    TemplatesPlugin.getDefault().registerTemplateLibrary("templates.xml", "com.privavik.eclipse.hibernate"); //$NON-NLS-1$ //$NON-NLS-2$

    // A new listener is added each time `startup` runs. `preShutdown` always returns true, so it
    // never vetoes shutdown; it only closes the temporary editors first.
    PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
      public void postShutdown(IWorkbench workbench) {
      }
      public boolean preShutdown(IWorkbench workbench, boolean forced) {
        closeHQLEditorInputs();
        return true;
      }
    });

  }

  /**
   * Only editors on the active page are checked. Of those, only editors whose id is the HQL editor
   * or the criteria editor, and whose input is an `HQLTempFileEditorInput`, are closed.
   */
  private void closeHQLEditorInputs() {
    IWorkbenchPage activePage = PlatformUI
        .getWorkbench().getActiveWorkbenchWindow().getActivePage();
    IEditorReference editorReference[] = activePage.getEditorReferences();
    for (int i = 0; i < editorReference.length; i++) {
      // Passing false keeps editors that have not been restored uninstantiated; for those the
      // result is null and they are skipped.
      IEditorPart editor = editorReference[i].getEditor(false);
      if (editor != null) {
        String editorId = editorReference[i].getId();
        if(editorId.equals(MEHQLEditor.ID) || editorId.equals("com.privavik.eclipse.hibernate.editors.mecriteriaeditor")) {
          IEditorInput input = editor.getEditorInput();
          if (input instanceof HQLTempFileEditorInput) {
            // The false argument closes the editor without prompting to save its temporary input.
            activePage.closeEditor(editor, false);
          }
        }
      }
    }
  }
  
  /**
   * Activation work runs through this hook; a `CoreException` from `startup` is printed to
   * standard error instead of being propagated.
   */
  public void earlyStartup() {
    try {
      startup();
    } catch (CoreException e) {
      e.printStackTrace();
    }
  }

  /**
   * Takes the data plugin's OS path and uppercases the device on Windows. For example, "c:"
   * becomes "C:", so values derived from this path keep a stable drive-letter case.
   */
  public IPath computeMyEclipseHibernatePluginPath() {
    IPath path = Util.getPluginOSPath(getDataPlugin());
    // keep the drive letter case stable on Windows
    String device = path.getDevice();
    if( device != null && Util.isWindowsPlatform() )
      path = path.setDevice(device.toUpperCase());
    return path;
  }

  public IPath computeMyEclipseHibernateVarPath() {
    // For example, a plugin path of C:/x/plugin yields C:/x/plugin/myeclipse-data. This is the
    // value given to the `MYECLIPSE_HIBERNATE_HOME` variable by default.
    return computeMyEclipseHibernatePluginPath().append("myeclipse-data"); //$NON-NLS-1$
  }

  public IPath computeMyEclipseHibernateLibPath() {
    return computeMyEclipseHibernatePluginPath().append("lib"); //$NON-NLS-1$
  }

  /**
   * Every computed path starts from this plugin; a subclass can override it to use a different
   * data plugin.
   */
  protected Plugin getDataPlugin() {
    return HibernatePlugin.getDefault();
  }
  
  /**
   * Returns null while the variable is unset. The library methods call `toString` on this result,
   * so they depend on the variable having been set.
   */
  public IPath getSystemDataLocation() {
    return JavaCore.getClasspathVariable(MYECLIPSE_HIBERNATE_HOME_VAR); 
  }
  
  /**
   * The jar list comes from `getSystemLibraryData`, so a key without a lib directory passes an
   * empty array to `createPathString`.
   */
  public String getSystemLibraryDataString(String key) {
    return ClasspathUtil.createPathString( 
      getSystemLibraryData(key),
      getSystemDataLocation().toString(),
      MYECLIPSE_HIBERNATE_HOME_VAR );
  }

  /**
   * Lists the archive files in `<home>/<key>/lib`. For example, key "k" with a.jar present yields
   * "<home>/k/lib/a.jar". Returns an empty array when that path is not a directory.
   */
  protected String[] getSystemLibraryData(String key) {
    IPath libPath = getSystemDataLocation().append(key).append("lib"); //$NON-NLS-1$
    String libPathString = libPath.toString();    
    File libDir = null;
    if (libPathString != null && libPathString.trim().length() > 0) {
      File temp = new File(libPathString);
      if (!temp.isDirectory())
        return new String[0];
      libDir = temp.getAbsoluteFile();
    }
    // `File.list` returns bare names accepted by the filter, so each name is appended to
    // `libPath`. The results keep the variable-based location instead of the absolute file path.
    String libs[] = libDir.list(Util.getJarZipFilenameFilter());
    ArrayList finalPaths = new ArrayList(libs.length);
    for (int i = 0; i < libs.length; i += 1) {
      IPath finalPath = libPath.append(libs[i]);
      finalPaths.add(finalPath.toString());
    }
    // Entries follow the order returned by `File.list`, which the platform does not specify.
    return (String[]) finalPaths.toArray(new String[libs.length]);
  }

  /**
   * A null string yields an empty array. Otherwise the string is parsed with ';' as the separator,
   * together with the variable name and its current location.
   */
  public String[] getExpandedSystemDataStrings(String persisted) {
    return persisted != null ? ClasspathUtil
        .parseClasspathString(persisted,
            MYECLIPSE_HIBERNATE_HOME_VAR,
            getSystemDataLocation().toString(), ';') : new String[0];
  }
  
  public void initializeDefaultPreferences(IPreferenceStore store) {
    super.initializeDefaultPreferences(store);
    store.setDefault(PLUGIN_ID + ".installHTNature", false); //$NON-NLS-1$
    store.setDefault("openconfigoncreate", true); //$NON-NLS-1$
    store.setDefault("setactiveconfigoncreate", true); //$NON-NLS-1$
    store.setDefault("classpathwarning", true); //$NON-NLS-1$
    store.setDefault("me.copyHibernateLibs", true); //$NON-NLS-1$

    store.setDefault("startmode", "configuration"); //$NON-NLS-1$ //$NON-NLS-2$
    store.setDefault("switchperspective", "prompt"); //$NON-NLS-1$ //$NON-NLS-2$
    // These two defaults go into the Hibernate console plugin's store, not into the store passed
    // in.
    HibernateConsolePlugin.getDefault().getPreferenceStore().
    	setDefault("switchperspective_hql", "prompt"); //$NON-NLS-1$ //$NON-NLS-2$
    HibernateConsolePlugin.getDefault().getPreferenceStore().
		setDefault("switchperspective_criteria", "prompt"); //$NON-NLS-1$ //$NON-NLS-2$

    store.setDefault("com.privavik.eclipse.hibernate.GEN_MAPPING", true); //$NON-NLS-1$
    store.setDefault("com.privavik.eclipse.hibernate.UPDATE_CONFIG", true); //$NON-NLS-1$
    store.setDefault("com.privavik.eclipse.hibernate.GEN_POJO", true); //$NON-NLS-1$
    store.setDefault("com.privavik.eclipse.hibernate.GEN_ABSTRACT", true); //$NON-NLS-1$
    store.setDefault("com.privavik.eclipse.hibernate.FORCE_FOREIGN", true); //$NON-NLS-1$
    store.setDefault("com.privavik.eclipse.hibernate.FORCE_PRIMARY", true); //$NON-NLS-1$
    store.setDefault("com.privavik.eclipse.hibernate.GEN_PRECISE_FINDBY_DAO", true); //$NON-NLS-1$
    
    store.setDefault("JPA_com.privavik.eclipse.hibernate.UPDATE_CONFIG", true); //$NON-NLS-1$
    store.setDefault("JPA_com.privavik.eclipse.hibernate.GEN_PRECISE_FINDBY_DAO", true); //$NON-NLS-1$
    store.setDefault("EJB3_com.privavik.eclipse.hibernate.GEN_PRECISE_FINDBY_DAO", true); //$NON-NLS-1$
    // The variable is set only when it is absent, so an existing user value survives. A failure is
    // logged through `error` and does not stop preference initialisation.
    if( JavaCore.getClasspathVariable(MYECLIPSE_HIBERNATE_HOME_VAR) == null ) {
      try {
        JavaCore.setClasspathVariable(MYECLIPSE_HIBERNATE_HOME_VAR, computeMyEclipseHibernateVarPath());
      } catch ( JavaModelException e ) {
        error("Error initializing MYECLIPSE_HIBERNATE_HOME_VAR classpath variable.", e);
      }
    }
  }

  /**
   * Returns Java projects that lack the Hibernate nature, the opposite set of
   * `getHibernateJavaProjects`.
   */
  public static IJavaProject[] getCandidateHibernateProjects() {
    return JavaMetaUtils.getJavaProjectsWithoutNature(HIBERNATE_NATURE);
  }
  
  public static IJavaProject[] getHibernateJavaProjects() {
    return JavaMetaUtils.getJavaProjectsWithNature(HIBERNATE_NATURE);
  }
  
  /**
   * A `CoreException`, thrown for example when the project is closed or missing, is reported as
   * "not a Hibernate project".
   */
  public static boolean isHibernateProject(IProject prj) {
    try {
      return prj.hasNature(HIBERNATE_NATURE);
    } catch(CoreException e) {
      return false;      
    }
  }
  
  /**
   * Builds a new `HibernateProject` wrapper on each call. Returns null when the project lacks the
   * nature, when `hasNature` throws, or when a null project causes a `NullPointerException`.
   * Callers must check for null.
   */
  public static HibernateProject getHibernateProject(IProject prj) {
    HibernateProject result = null;
    try {
      result = prj.hasNature(HIBERNATE_NATURE) ? new HibernateProject(prj) : null;
    } catch(CoreException e) {
      result = null;            
    } catch(NullPointerException e) {
      result = null;
    }
    return result;
  }
  
  public static HibernateProject getHibernateProject(IJavaProject prj) {
    return getHibernateProject(prj.getProject());
  }

  /**
   * Unknown names resolve to a null project and therefore to a null result.
   */
  public static HibernateProject getHibernateProject(String projectName) {
    IProject prj = Util.getProject(projectName);
    return prj != null ? getHibernateProject(prj) : null;
  }

  /**
   * Only version "2.1" maps to DTD "2.0". Any other version, a null version or a null project maps
   * to "3.0".
   */
  public static String getHibernateDTDVersionString(HibernateProject hProject) {
    String version = null;
    if (hProject != null)
      version = hProject.getVersion();
    
    return "2.1".equals(version) ? "2.0"  : "3.0"; 
  }

  /**
   * Maps "2.1" to "2" and "3.0" to "3". Any other non-null version maps to "3.1"; for example,
   * "3.2" gives "3.1". A null project or null version gives "".
   */
  public static String getHibernateMajorVersionString(HibernateProject hProject) {
    String version = null;
    if (hProject != null)
      version = hProject.getVersion();
    
    return version != null
        ? "2.1".equals(version)
            ? "2"
            : "3.0".equals(version)
                ? "3" 
                : "3.1"
        : "";  
  }

  /**
   * Keeps the web projects whose underlying project has the nature, in their original list order.
   * A null project is simply excluded by `hasHibernateNature`.
   */
  public static IWebProject[] getHibernateEnabledWebProjects() {
     List allWebProjects = J2EECore.getDefault().getWebProjectsList();
     if ( allWebProjects.isEmpty() ) {
        return new IWebProject[0];
     }
     
     ArrayList webProjects = new ArrayList(allWebProjects.size());
     
     for ( int i = 0; i < allWebProjects.size(); i++ ) {
        IWebProject webProject = (IWebProject)allWebProjects.get( i );
        if( HibernateCore.hasHibernateNature( webProject.getProject() ) ) {
           webProjects.add( webProject );  
        }
     }
     return (IWebProject[]) webProjects.toArray(new IWebProject[webProjects.size()]);
  }
  
  public static IProject[] getHibernateEnabledProjects() {
    IJavaProject[] projectList = J2EECore.getDefault().getJavaProjects();

    List allProjects = Arrays.asList(projectList);
    ArrayList projects = new ArrayList();
    // Only get those projects that are open as well as those that have
    // the hibernate nature.
    for (Iterator iter = allProjects.iterator(); iter.hasNext();) {
       IProject project;
       try {
          project = ((IJavaProject) iter.next()).getProject();
          // first test for open, as hasNature throws CoreException on closed projects
          if ( project.isOpen() && project.hasNature( HIBERNATE_NATURE ) ) {
             projects.add(project);
          }
       } catch (CoreException e) {
          //ignore if crashed on one of them
       }
    }

    // The result holds only open projects with the nature. A project whose check throws is left
    // out without stopping the loop.
    return (IProject[]) projects.toArray(new IProject[projects.size()]);
  }

  /**
   * Unlike `isHibernateProject`, this accepts null and returns false for it.
   */
  public static boolean hasHibernateNature(IProject prj) {
    boolean result;
    try {
      result = prj != null && prj.hasNature(HibernateCore.HIBERNATE_NATURE);
    } catch (CoreException e) {
      result = false;
    }
    return result;
  }

  /**
   * `String.valueOf` turns a null message into "null". The log belongs to the shared instance, so
   * this must not be called before the plugin is constructed.
   */
  public static void error(String logMessage,Throwable t) {
    HibernateCore plugin = getDefault();
    plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, 
      String.valueOf(logMessage), t));
  }

  private void upgradeAllHibernateProjects() {
  }

  private void upgradeME40ToME41Prefs() {
    // this is to handle upgrade of archived myelibpath variable to appropriate
    // myelibpath container rooted at MYECLIPSE_HIBERNATE_DATA_HOME
    IPreferenceStore preferenceStore = getPreferenceStore();
    // An unset float preference reads as 0, so a fresh store runs the upgrade. Once "4.1" is
    // stored, 4.1 > 4.0 and the method returns early.
    float version = preferenceStore.getFloat("me.pref.version");
    if (version > 4.0) {
        return;
    }
    
    String currentLibPath = preferenceStore.getString("me.libpath");
    if (!Util.isNullOrEmpty(currentLibPath)) {
        // Rewrites the home variable to the data-home variable. For example,
        // "MYECLIPSE_HIBERNATE_HOME/lib/a.jar" becomes "MYECLIPSE_HIBERNATE_DATA_HOME/lib/a.jar".
        // The same string is stored for both the core and the extras library entries.
        currentLibPath  = currentLibPath.replaceAll(HibernateCore.MYECLIPSE_HIBERNATE_HOME_VAR, HibernateCore.MYECLIPSE_HIBERNATE_DATA_HOME_VAR);
        preferenceStore.setValue("melibrary.com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE2_1_CORE.classpath", currentLibPath);
        preferenceStore.setValue("melibrary.com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE2_1_EXTRAS.classpath", currentLibPath);
    }
    // The Hibernate 3 path is handled the same way, independently of whether the 2.1 path was
    // empty.
    currentLibPath = preferenceStore.getString("me.libpath3");
    if (!Util.isNullOrEmpty(currentLibPath)) {
        currentLibPath  = currentLibPath.replaceAll(HibernateCore.MYECLIPSE_HIBERNATE_HOME_VAR, HibernateCore.MYECLIPSE_HIBERNATE_DATA_HOME_VAR);    	
        preferenceStore.setValue("melibrary.com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE3_CORE.classpath", currentLibPath);
        preferenceStore.setValue("melibrary.com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE3_EXTRAS.classpath", currentLibPath);
    }
    // Recording the version and saving right away ensures the upgrade runs only until the first
    // successful save.
    preferenceStore.setValue("me.pref.version", "4.1");
    savePluginPreferences();
  }

  /**
   * Deletes the contents depth-first, then the directory itself. Only the final delete decides the
   * return value; failures inside are ignored. A directory that does not exist returns false.
   */
  public static boolean deleteDirectory(File dir) {
    if (dir.exists()) {
      File[] files = dir.listFiles();
      for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory()) {
        deleteDirectory(files[i]);
      } else {
          files[i].delete();
      }
      }
    }
    return (dir.delete());
  }

  public static File getBaseUnpackFile() {
    File rootFile = getRootFile();
    return new File(rootFile, BASE_UNPACK_DIR);
  }

  /**
   * Throws a `HibernateConsoleRuntimeException` when the plugin state location does not exist on
   * disk, so callers get either an existing directory or an exception.
   */
  public static File getRootFile() {
    File file = HibernateCore.getDefault()
        .getStateLocation().toFile();
    if (!file.exists()) {
      throw new HibernateConsoleRuntimeException(
          "Could not resolve classpaths (can't determine workspace) ");
    }
    return file;
  }

  /**
   * This method is called when the plug-in is stopped
   */
  public void stop(BundleContext context) throws Exception {
    // The superclass stop runs first; the unpack directory is then removed. Because
    // `getBaseUnpackFile` goes through `getRootFile`, this throws if the state location is gone.
    super.stop(context);
    HibernateCore.deleteDirectory(getBaseUnpackFile());   
  }

}
