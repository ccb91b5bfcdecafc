/*
 * Adds Hibernate support to an Eclipse project through a wizard whose page sequence depends on
 * whether the project already has the Spring nature. Plain projects get a config page, a
 * connection page and a details page. Spring projects get a choice page that leads to either a
 * Hibernate-config or a Spring-config page, each optionally followed by a datasource page and then
 * the details page. On finish, one workspace operation installs the nature, adds libraries, writes
 * the configuration or Spring session factory, optionally creates a session factory and commits
 * the project. canFinish walks the same getNextPage chain used for navigation, and pageChanged
 * feeds main-page choices into any datasource page shown.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.portability.ProblemDialog;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.builder.HibernateConfigurationInstaller;
import com.privavik.eclipse.hibernate.builder.HibernateProjectInstaller;
import com.privavik.eclipse.hibernate.core.HibernateConfiguration;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.DriverDetailsPage;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.springhibernate.configuration.SpringConfigurationInstaller;
import com.privavik.eclipse.springhibernate.configuration.SpringHibernateUtils;
import com.privavik.eclipse.springhibernate.wizard.NewSpringDatasourceWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.UserLibrary;
import org.eclipse.jdt.internal.core.JavaModelManager;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.part.FileEditorInput;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansConfig;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

@SuppressWarnings("restriction")
public class NewHibernateSupportCreationWizard extends NewHibernateWizard
    implements IPageChangedListener {

  /**
   * Created for both project kinds; it supplies the checked libraries, install method, install
   * location, Spring version and Hibernate 3 flag read later.
   */
  private NewHibernateSupportMainWizardPage _mainPage;
  /**
   * Set only for non-Spring projects; openEditorIfRequired treats a non-null value as the signal
   * to use the Hibernate XML editor.
   */
  private NewHibernateSupportNewConfigWizardPage _configPage;
  private NewHibernateSupportDetailsWizardPage _detailsPage;
  /**
   * Set only for Spring projects; at finish its next page tells which kind of configuration the
   * user picked.
   */
  private NewHibernateConfigFileChoicePage _configChoicePage;
  /**
   * Fixed once in the constructor; it decides which page fields addPages fills, so the fields for
   * the other branch stay null.
   */
  private boolean isSpringProject;
  /**
   * Non-Spring connection page; the two fields below are its Spring-project counterparts, one per
   * chosen config kind.
   */
  private NewSpringDatasourceWizardPage _connectionDetailsPage;
  private NewSpringDatasourceWizardPage _connectionDetailsHibernatePage;
  private NewSpringDatasourceWizardPage _connectionDetailsSpringPage;

  public NewHibernateSupportCreationWizard(HibernateProject project) {
    super(project);
    setDefaultPageImageDescriptor(HibernateCore.getDefault().getImageDescriptor(
        "enable_wizard_image"));
    setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
    setWindowTitle(Messages.NewHibernateSupportCreationWizard_dialog_title_new_hibernate_project);
    setNeedsProgressMonitor(true);

    // prevent any autoloading of config
    project.disableLoadPolicy();

    // Evaluated after super(project), since hasSpringNature reads getProject().
    isSpringProject = hasSpringNature();
  }

  @Override
  public final boolean performFinish() {
    try {
      // Runs unforked and not cancelable; any early return inside execute still lets performFinish
      // return true.
      getContainer().run(false, false, new WorkspaceModifyOperation() {

        protected void execute(IProgressMonitor monitor) throws CoreException,
            InvocationTargetException, InterruptedException {
          // Of the 100 units, nature, explicit worked, libraries, config and session factory take
          // 10, 10, 50, 10 and 10.
          monitor.beginTask(Messages.NewHibernateSupportCreationWizard_taskname_adding_hibernate_support, 100);
          IStatus status = installNature(new SubProgressMonitor(monitor, 10));
          // Only ERROR severity stops here; warnings and info carry on to library installation.
          if (status.getSeverity() == IStatus.ERROR && !status.isOK()) {
            ErrorDialog.openError(
                null,
                Messages.NewHibernateSupportCreationWizard_dialog_error_title_hibernate_install_problems,
                Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_install_hibernate_nature,
                status);
            // Returning here skips enableLoadPolicy and commitChanges at the end, so nothing set
            // on the project is committed.
            return;
          }
          monitor.worked(10);
          status = installSupportLibraries(new SubProgressMonitor(monitor, 50));
          // A cancelled library install removes the nature added above before leaving.
          if (status.getSeverity() == IStatus.CANCEL) {
            HibernateProjectInstaller.uninstallNature(getProject());
            return;
          }
          // Other library problems are reported but do not stop the wizard.
          if (!status.isOK()) {
            ProblemDialog.openError(
                null,
                Messages.NewHibernateSupportCreationWizard_dialog_error_title_hibernate_install_problems,
                Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_install_hibernate_libraries,
                status);
            // Reset so the later checks react only to config or session-factory results, not to an
            // already reported library problem.
            status = Util.getOKStatus();
          }

          // deal with configuration
          if (!isSpringProject) {
            // When no config file is wanted, status stays OK from the reset above.
            if (getHibernateProject().isCreateConfigFile())
              status = createConfiguration(new SubProgressMonitor(monitor, 10),
                  null, _connectionDetailsPage, getHibernateProject());
            // Drivers are copied before the config result is checked, so they are installed even
            // if config creation failed.
            installJdbcDrivers(_connectionDetailsPage);
            if (status.getSeverity() == IStatus.ERROR && !status.isOK()) {
              ErrorDialog.openError(
                  null,
                  Messages.NewHibernateSupportCreationWizard_dialog_error_title_hibernate_install_problems,
                  Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_create_config_file,
                  status);
              return;
            }
          } else {
            // The page after the choice page records the user's choice: the Hibernate-config page,
            // or otherwise the Spring-config page.
            IWizardPage nextPage = _configChoicePage.getNextPage();
            if (nextPage instanceof NewHibernateHibernateConfigChosenPage) {
              NewHibernateHibernateConfigChosenPage hibernatePage = (NewHibernateHibernateConfigChosenPage) nextPage;
              HibernateProject hibernateProject = getHibernateProject();
              // The path is stored on the project before the file is created, and the same path is
              // passed to createConfiguration.
              String fullPath = hibernatePage.getConfigFile().getFullPath().toString();
              hibernateProject.setConfigFile(fullPath);

              if (hibernatePage.createNewFile()) {
                status = createConfiguration(new SubProgressMonitor(monitor, 10),
                    fullPath,
                    _connectionDetailsHibernatePage,
                    hibernateProject);
                if (status.getSeverity() == IStatus.ERROR) {
                  ErrorDialog.openError(
                      null,
                      Messages.NewHibernateSupportCreationWizard_dialog_error_title_hibernate_install_problems,
                      Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_create_config_file,
                      status);
                  return;
                }
              }
              BeansConfig chosenConfig = hibernatePage.getChosenConfig();
              if (chosenConfig != null) {
                // A session factory reference is added only when the user picked a Spring beans
                // file to hold it.
                addHibernateConfigReference(hibernatePage, chosenConfig);
              }

              installJdbcDrivers(_connectionDetailsHibernatePage);
            } else {
              // Spring config path: the bean file is installed first, then becomes the project's
              // config file.
              NewHibernateSpringConfigChosenPage springPage = (NewHibernateSpringConfigChosenPage) nextPage;
              SpringConfigurationInstaller.installConfigFile(getProject(),
                  springPage.getConfigFile(),
                  springPage.createNewFile(),
                  false,
                  true,
                  _mainPage.getSpringVersion(),
                  new SubProgressMonitor(monitor, 10));
              hibernateProject.setConfigFile(springPage.getConfigFile()
                  .getFullPath()
                  .toString());
              boolean isHibernate3 = HibernateUtils.isHibernate3Project(hibernateProject);
              String sessionFactoryId = springPage.getSessionFactoryId();
              // Connection details go to the new factory only if the user chose to specify them;
              // otherwise null is passed.
              if (springPage.createNewSessionFactory()) {
                NewSpringDatasourceWizardPage connectionPage = _connectionDetailsSpringPage.specifyConnectionDetails() ? _connectionDetailsSpringPage
                    : null;
                SpringHibernateUtils.createNewSessionFactory(springPage.getConfigFile(),
                    sessionFactoryId,
                    springPage.getLocalSessionFactoryClassName(),
                    null,
                    connectionPage,
                    isHibernate3);
              }
              // Recorded whether a new factory was created or an existing id was reused.
              hibernateProject.setSessionFactoryId(sessionFactoryId);
              installJdbcDrivers(_connectionDetailsSpringPage);
            }
          }
          // Reached from both branches; when no session factory is wanted, status keeps the
          // previous stage's non-error result.
          if (getHibernateProject().isCreateSessionFactory()) {
            status = _detailsPage.createSessionFactory(new SubProgressMonitor(
                monitor,
                10));
          }
          // Same ERROR-only rule as above; a failed session factory also skips the commit.
          if (status.getSeverity() == IStatus.ERROR && !status.isOK()) {
            ErrorDialog.openError(
                null,
                Messages.NewHibernateSupportCreationWizard_dialog_error_title_hibernate_install_problems,
                Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_create_sf,
                status);
            return;
          }
          monitor.done();
          // Loading was disabled in the constructor and addPages; it is re-enabled just before
          // committing.
          getHibernateProject().enableLoadPolicy();
          getHibernateProject().commitChanges();

          // Opened after the commit, so the editor sees the committed config path.
          openEditorIfRequired();
        }
      });
    } catch (InvocationTargetException e) {
      e.printStackTrace();
      return false;
    } catch (InterruptedException e) {
      return false;
    }
    // True once the operation has run, even after an error it reported, so the wizard closes.
    return true;
  }

  /**
   * Does nothing unless the user asked for drivers to be copied; the page's profile selects which
   * driver libraries are installed.
   */
  private void installJdbcDrivers(NewSpringDatasourceWizardPage connectionPage) {
    if (!connectionPage.copyJdbcDrivers())
      return;
    HibernateProject hibernateProject = getHibernateProject();
    DriverDetailsPage.installJdbcDriverLibs(hibernateProject,
        getProject(),
        connectionPage.getProfile());
  }

  /**
   * Adds a session factory bean to the chosen Spring beans file that points at the Hibernate
   * config file. If a bean with that id already exists, it is left untouched and only a warning is
   * logged.
   */
  private void addHibernateConfigReference(NewHibernateHibernateConfigChosenPage page,
      BeansConfig selectedConfig) {
    String sessionId = page.getSessionFactoryId();
    if (selectedConfig.getBean(sessionId) == null) {
      // create a new session factory reference
      SpringHibernateUtils.createNewSessionFactory(selectedConfig.getConfigFile(),
          sessionId,
          page.getLocalSessionFactoryClassName(),
          page.getConfigFile());
    } else {
      HibernateCore.getDefault().log(
          new StatusInfo(IStatus.WARNING, "Bean with id '" + sessionId
              + "' already existed. Reference not created"));
    }
  }

  /**
   * Spring projects always open an editor; plain projects follow the config page's checkbox. The
   * decision is saved under "openconfigoncreate" either way.
   */
  private void openEditorIfRequired() {
    boolean openEditor;
    if (!isSpringProject) {
      openEditor = _configPage.openEditor();
    } else {
      openEditor = true;
    }
    IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
    store.setValue("openconfigoncreate", openEditor);

    if (openEditor) {
      // The config path set during finish is workspace-relative, so it resolves from the workspace
      // root.
      IFile file = HibernateCore.getWorkspace()
          .getRoot()
          .getFile(new Path(getHibernateProject().getConfigFile()));
      IWorkbenchPage page = HibernateCore.getDefault()
          .getWorkbench()
          .getActiveWorkbenchWindow()
          .getActivePage();
      try {
        String id;
        // The Hibernate XML editor is used for plain projects and for Spring projects that chose a
        // Hibernate config. For example, a Spring project that chose a Spring config has a null
        // _configPage and a Spring next page, so the Spring config editor opens.
        if (_configPage != null
            || _configChoicePage.getNextPage() instanceof NewHibernateHibernateConfigChosenPage) {
          id = "com.privavik.eclipse.hibernate.editors.HibernateConfigXMLEditor";
        } else {
          id = "com.privavik.eclipse.springframework.springconfigeditor";
        }
        page.openEditor(new FileEditorInput(file), id);
      } catch (PartInitException e) {
        // Failing to open the editor is only logged; the finish has already committed.
        HibernateCore.getDefault().log(
            "Unable to open Hibernate Configuration Editor",
            e);
      }
    }
  }

  @Override
  public void addPages() {
    // Parent pages come first, so _mainPage follows them in the dialog's page order.
    super.addPages();

    // never load config files for new projects
    getHibernateProject().disableLoadPolicy();

    // For plain projects the pages are added in navigation order, so super.getNextPage can step
    // through them except where getNextPage overrides it.
    _mainPage = new NewHibernateSupportMainWizardPage(getHibernateProject());
    addPage(_mainPage);
    if (!isSpringProject) {
      _configPage = new NewHibernateSupportNewConfigWizardPage(
          getHibernateProject(),
          false);
      addPage(_configPage);
      _connectionDetailsPage = new NewSpringDatasourceWizardPage(
          getJavaProject(),
          NewSpringDatasourceWizardPage.MODE_HIBERNATE);
      addPage(_connectionDetailsPage);
      _detailsPage = new NewHibernateSupportDetailsWizardPage(
          getHibernateProject(),
          false);
      addPage(_detailsPage);
    } else {
      // For Spring projects only the choice page is added. The remaining pages just get setWizard,
      // so they are reachable only through the overridden getNextPage.
      _configChoicePage = new NewHibernateConfigFileChoicePage(
          getHibernateProject());
      addPage(_configChoicePage);

      _connectionDetailsHibernatePage = new NewSpringDatasourceWizardPage(
          getJavaProject(),
          NewSpringDatasourceWizardPage.MODE_HIBERNATE);
      _connectionDetailsHibernatePage.setWizard(this);

      _connectionDetailsSpringPage = new NewSpringDatasourceWizardPage(
          getJavaProject(),
          NewSpringDatasourceWizardPage.MODE_SPRING);
      _connectionDetailsSpringPage.setWizard(this);

      _detailsPage = new NewHibernateSupportDetailsWizardPage(
          getHibernateProject(),
          false);
      _detailsPage.setWizard(this);
    }
    // Lets pageChanged refresh datasource pages each time the dialog switches pages.
    getWizardDialog().addPageChangedListener(this);
  }

  private boolean hasSpringNature() {
    return SpringCoreUtils.isSpringProject(getProject());
  }

  protected IStatus installNature(IProgressMonitor monitor) {
    return HibernateProjectInstaller.installNature(getProject(), monitor);
  }

  protected IStatus installSupportLibraries(IProgressMonitor monitor) {
    IStatus status = Util.getOKStatus();
    // An empty or null selection leaves the classpath untouched and returns OK.
    List libraries = _mainPage.getCheckedLibraries();
    if (libraries != null && !libraries.isEmpty()) {
      // Copying puts the jar files into the project; otherwise classpath container entries are
      // added.
      if (_mainPage.isCopyInstallMethod()) {
        status = installExplodedLibraryContainers(monitor);
      } else {
        status = installLibraryContainers(monitor);
      }
    }
    return status;
  }

  /**
   * Appends one container entry per checked library to the existing raw classpath. A Module
   * becomes an ME classpath container and a String names a user library; other objects are
   * ignored.
   */
  protected IStatus installLibraryContainers(IProgressMonitor monitor) {
    IStatus status = Util.getOKStatus();
    List libraries = _mainPage.getCheckedLibraries();
    List newEntries = new ArrayList(libraries.size());
    IClasspathEntry[] rawClasspath = null;
    try {
      rawClasspath = getJavaProject().getRawClasspath();
    } catch (JavaModelException e) {
      HibernateCore.getDefault().log("error", e, IStatus.ERROR);
      status = new StatusInfo(
          IStatus.ERROR,
          Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_access_build_path);
      // Without the current classpath nothing can be merged, so no entries are written.
      return status;
    }
    newEntries.addAll(Arrays.asList(rawClasspath));
    for (Iterator iter = libraries.iterator(); iter.hasNext();) {
      Object library = iter.next();
      if (library instanceof Module) {
        Module module = (Module) library;
        try {
          IClasspathEntry cpe = MEClasspathContainerManager.newMEClasspathContainer(module.getMeLibraryId())
              .asIClasspathEntry();
          newEntries.add(cpe);
        } catch (Exception e) {
          e.printStackTrace();
          HibernateCore.getDefault().log(e);
        }
      } else if (library instanceof String) {
        newEntries.add(JavaCore.newContainerEntry(JavaMetaUtils.getUserLibraryPath((String) library)));
      }
    }
    // Written only if something was appended. For example, 5 raw entries plus 2 libraries gives 7
    // > 5, so the classpath is written; if both modules failed, the size stays 5 and nothing is
    // written.
    if (!newEntries.isEmpty() && newEntries.size() > rawClasspath.length) {
      rawClasspath = (IClasspathEntry[]) newEntries.toArray(new IClasspathEntry[newEntries.size()]);
      try {
        getJavaProject().setRawClasspath(rawClasspath, monitor);
      } catch (JavaModelException e) {
        HibernateCore.getDefault().log(e);
        status = new StatusInfo(
            IStatus.ERROR,
            Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_access_build_path);
      }
    }
    return status;
  }

  /**
   * Resolves the checked libraries into the paths of their individual classpath entries. Modules
   * are expanded through their ME container and user libraries through the user library manager.
   * Also called on each datasource page change, so it reflects the main page's current selection.
   */
  public ArrayList getExplodedLibPaths() {
    List libraries = _mainPage.getCheckedLibraries();
    ArrayList newPaths = new ArrayList(libraries.size());
    for (Iterator iter = libraries.iterator(); iter.hasNext();) {
      IClasspathEntry[] libEntries = null;
      Object library = iter.next();
      if (library instanceof Module) {
        Module module = (Module) library;
        try {
          libEntries = MEClasspathContainerManager.newMEClasspathContainer(module.getMeLibraryId())
              .getClasspathEntries();
        } catch (Exception e) {
          e.printStackTrace();
          HibernateCore.getDefault().log(e);
        }
      } else if (library instanceof String) {
        UserLibrary userLib = JavaModelManager.getUserLibraryManager().getUserLibrary((String) library);
        if (userLib != null) {
          libEntries = userLib.getEntries();
        }
      }
      if (libEntries != null) {
        for (int i = 0; i < libEntries.length; ++i) {
          IClasspathEntry cpe = libEntries[i].getResolvedEntry();
          // Entries that resolve to null are skipped rather than added as null paths.
          if (cpe != null) {
            newPaths.add(cpe.getPath());
          }
        }
      }
    }
    return newPaths;
  }

  /**
   * Copies the resolved library files into the chosen project folder, asking the user first when
   * files with those names already exist there.
   */
  protected IStatus installExplodedLibraryContainers(IProgressMonitor monitor) {
    IStatus status = Util.getOKStatus();

    ArrayList newPaths = getExplodedLibPaths();
    // If nothing resolves to files, the user is told and OK is returned, so finish continues
    // without copying anything.
    if (newPaths.isEmpty()) {
      SWTUtil.invokeOnDisplayThread(new Runnable() {

        public void run() {
          MessageDialog.openInformation(
              null,
              Messages.NewHibernateSupportCreationWizard_dialog_title_add_hibenate_capabilities,
              Messages.NewHibernateSupportCreationWizard_dialog_message_cannot_resolve_libraries_to_jars);
        }
      });
      return status;
    }

    boolean overwrite = false;
    Path targetFolderPath = new Path(_mainPage.getLibraryInstallLocation());
    // Collisions are checked by comparing the source paths against files already in the target
    // folder.
    IFile[] existingFiles = SpringConfigurationInstaller.findPathCollisions(getJavaProject().getProject(),
        targetFolderPath,
        (IPath[]) newPaths.toArray(new IPath[newPaths.size()]));
    if (existingFiles != null && existingFiles.length > 0) {
      final StringBuffer buf = new StringBuffer(512);
      for (int i = 0; i < existingFiles.length; ++i) {
        buf.append("    ");
        buf.append(existingFiles[i].getName()).append("\n");
      }
      buf.append(Messages.NewHibernateSupportCreationWizard_dialog_message_keep_replace_resources);
      final String msg = Util.format(Messages.NewHibernateSupportCreationWizard_message_files_already_exist,
          buf.toString());

      // The one-element array lets the anonymous Runnable pass the pressed button index back to
      // this method.
      final int[] dialogResultHolder = new int[1];
      SWTUtil.invokeOnDisplayThread(new Runnable() {
        public void run() {
          MessageDialog dialog = new MessageDialog(
              null,
              Messages.NewHibernateSupportCreationWizard_dialog_title_confliciting_resources,
              null,
              msg,
              MessageDialog.QUESTION,
              new String[] {
                  Messages.DriverDetailsPage_button_keep_existing,
                  Messages.DriverDetailsPage_button_replace,
                  IDialogConstants.CANCEL_LABEL },
              0);
          dialog.open();
          dialogResultHolder[0] = dialog.getReturnCode();
        };
      });

      int resultCode = dialogResultHolder[0];
      // Cancel skips copying but still returns OK, so finish continues without these libraries.
      if (resultCode == 2)
        return status;
      overwrite = (resultCode == 1);
    }

    // overwrite is true only when Replace was pressed; Keep or no collisions leave existing files
    // in place.
    status = SpringConfigurationInstaller.installLibraries(getJavaProject().getProject(),
        targetFolderPath,
        (IPath[]) newPaths.toArray(new IPath[newPaths.size()]),
        overwrite,
        true,
        monitor);
    if (!status.isOK()) {
      // Copied into a final local so the Runnable can show it on the display thread.
      final IStatus localStatus = status;
      SWTUtil.invokeOnDisplayThread(new Runnable() {
        public void run() {
          ErrorDialog.openError(
              null,
              Messages.NewHibernateSupportCreationWizard_dialog_error_title_hibernate_install_problems,
              Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_install_hibernate_libraries,
              localStatus);
        }
      });
    }

    return status;
  }

  /**
   * Builds connection settings only when a page is given and the user chose to specify details;
   * otherwise a null configuration is passed to the installer. With a JDBC driver, the class name
   * is the driver. Without one, the datasource name and factory class are used instead. configPath
   * is null for plain projects.
   */
  protected static IStatus createConfiguration(IProgressMonitor monitor,
      String configPath, NewSpringDatasourceWizardPage connectionPage,
      HibernateProject hibernateProject) {
    HibernateConfiguration config = null;
    if (connectionPage != null && connectionPage.specifyConnectionDetails()) {
      config = new HibernateConfiguration(hibernateProject);
      config.setUsername(connectionPage.getUsername());
      config.setPassword(connectionPage.getPassword());
      config.setUrl(connectionPage.getURL());
      config.setDialect(connectionPage.getDialect());
      config.setMEProfile(connectionPage.getProfile());
      if (connectionPage.isJDBCDriverChosen()) {
        config.setUseDriver(true);
        config.setClassName(connectionPage.getDriver());
      } else {
        config.setUseDriver(false);
        config.setName(connectionPage.getDataSource());
        config.setClassName(connectionPage.getFactoryClass());
      }
    }
    return HibernateConfigurationInstaller.installConfigFile(config,
        hibernateProject,
        configPath,
        true,
        monitor);
  }

  @Override
  public IWizardPage getNextPage(IWizardPage page) {
    // Plain projects: the config page jumps to the connection page only when a new config file is
    // created, else straight to details; other pages follow addPage order.
    if (!isSpringProject) {
      if (page == _configPage) {
        if (_configPage.createNewConfigFile()) {
          return _connectionDetailsPage;
        }
        return _detailsPage;
      } else
        return super.getNextPage(page);
    }

    // The choice page decides between the Hibernate-config and Spring-config pages itself.
    if (page instanceof NewHibernateConfigFileChoicePage) {
      NewHibernateConfigFileChoicePage choicePage = (NewHibernateConfigFileChoicePage) page;
      return choicePage.getNextWizardPage();
    } else if (page instanceof NewHibernateSpringConfigChosenPage) {
      NewHibernateSpringConfigChosenPage springPage = (NewHibernateSpringConfigChosenPage) page;
      // A new datasource needs connection details; otherwise those are skipped.
      if (springPage.createNewDataSource()) {
        return _connectionDetailsSpringPage;
      }
      return _detailsPage;

    } else if (page instanceof NewHibernateHibernateConfigChosenPage) {
      NewHibernateHibernateConfigChosenPage hibernatePage = (NewHibernateHibernateConfigChosenPage) page;
      // Connection details are asked for only when a new Hibernate config file is created.
      if (hibernatePage.createNewFile()) {
        return _connectionDetailsHibernatePage;
      }
      return _detailsPage;
    } else if (page instanceof NewSpringDatasourceWizardPage) {
      // Both Spring-branch datasource pages lead straight to the details page.
      return _detailsPage;
    } else {
      // Covers the pages added with addPage, for example moving from the main page to the choice
      // page.
      return super.getNextPage(page);
    }
  }

  @Override
  public boolean canFinish() {
    // Walks the actual path from the main page, ANDing page completion until the chain ends or a
    // page is incomplete. Pages skipped by a choice never block finishing; for example, a plain
    // project not creating a config file checks main, config and details, but not the connection
    // page.
    boolean finishable = true;
    IWizardPage page = _mainPage;
    while (page != null && finishable) {
      finishable &= page.isPageComplete();
      page = getNextPage(page);
    }
    return finishable;
  }

  // IPageChangedListener
  public void pageChanged(PageChangedEvent event) {
    // Each time a datasource page is shown, it receives the main page's Hibernate 3 flag, the Java
    // project and freshly resolved library paths, so edits made on the main page after the first
    // visit are reflected.
    Object page = event.getSelectedPage();
    if (page instanceof NewSpringDatasourceWizardPage) {
      ((NewSpringDatasourceWizardPage) page).updateProjectDetails(_mainPage.isHibernate3(),
          getJavaProject());
      ((NewSpringDatasourceWizardPage) page).setSupportLibPaths(getExplodedLibPaths());
    }
  }

}
