/*
 * Collects the database connection settings for a new Hibernate or Spring configuration through
 * dialog fields that report their changes to this page. Each change runs dialogFieldChanged: if
 * the profile combo changed, it first copies the URL, user, password and driver class from the
 * matching DB Browser profile. It then recomputes which fields are enabled and revalidates, which
 * sets page completion and the status line. The constructor validates once already, and
 * createControl later fills the profile combo and lays out only the fields the mode uses.
 * isJDBCDriverChosen selects the JDBC or JNDI branch in enablement, validation and
 * copyJdbcDrivers.
 */
package com.privavik.eclipse.springhibernate.wizard;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.IDialogFieldListener;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StatusUtil;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.util.Collection;
import java.util.List;

import net.sourceforge.squirrel_sql.fw.sql.ISQLDriver;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page for the database connection of a new Hibernate configuration: a DB Browser profile,
 * JDBC driver, URL, user, password and dialect; in MODE_HIBERNATE a JNDI data source instead of a
 * driver may be chosen, in MODE_SPRING the id of the Spring data source bean is asked. The values
 * can be read before the page was shown.
 */
public class NewSpringDatasourceWizardPage extends WizardPage implements IDialogFieldListener {

  /** Connection of a hibernate.cfg.xml: JDBC driver or JNDI data source. */
  public static final int MODE_HIBERNATE = 0;
  /** Connection of a Spring data source bean. */
  public static final int MODE_SPRING = 2;

  /**
   * Only ever compared with MODE_SPRING, so any other value behaves like MODE_HIBERNATE.
   */
  private final int mode;
  private final SelectionButtonDialogField specifyDF = new SelectionButtonDialogField(SWT.CHECK);
  private final StringDialogField beanIdDF = new StringDialogField();
  /**
   * Button 0 is the JDBC driver choice and button 1 the JNDI one; isJDBCDriverChosen reads button
   * 0.
   */
  private final SelectionButtonDialogFieldGroup connectionTypeDF = new SelectionButtonDialogFieldGroup(SWT.RADIO,
      new String[] { "JDBC Driver", "JNDI DataSource" }, 2);
  /**
   * Read-only, and its first item is the empty entry from getProfileNames, which stands for no
   * profile.
   */
  private final ComboDialogField profileDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
  private final StringDialogField urlDF = new StringDialogField();
  private final StringDialogField driverDF = new StringDialogField();
  private final StringDialogField usernameDF = new StringDialogField();
  private final StringDialogField passwordDF = new StringDialogField();
  private final StringDialogField dataSourceDF = new StringDialogField();
  private final StringDialogField factoryClassDF = new StringDialogField();
  private final HibernateDialectDialogField dialectDF;
  private final SelectionButtonDialogField copyJarsDF = new SelectionButtonDialogField(SWT.CHECK);

  /**
   * @param mode MODE_HIBERNATE or MODE_SPRING
   */
  public NewSpringDatasourceWizardPage(IJavaProject javaProject, int mode) {
    super("NewSpringDatasourceWizardPage");
    this.mode = mode;
    setTitle("Database Connection Details");
    setDescription(mode == MODE_SPRING ? "Define the data source bean the Hibernate SessionFactory uses."
        : "Define the database connection of the Hibernate configuration.");
    specifyDF.setLabelText("Specify database connection details?");
    specifyDF.setSelection(true);
    beanIdDF.setLabelText("Bean Id:");
    beanIdDF.setText("dataSource");
    connectionTypeDF.setLabelText("Connection:");
    profileDF.setLabelText("DB Profile:");
    urlDF.setLabelText("Connect URL:");
    driverDF.setLabelText("Driver Class:");
    usernameDF.setLabelText("Username:");
    passwordDF.setLabelText("Password:");
    dataSourceDF.setLabelText("JNDI DataSource:");
    factoryClassDF.setLabelText("JNDI Context Factory:");
    dialectDF = new HibernateDialectDialogField(SWT.NONE, javaProject, true, null);
    dialectDF.setLabelText("Dialect:");
    copyJarsDF.setLabelText("Copy DB driver jar(s) to project and add to build path?");
    // dialectDF is left out, so editing the dialect neither changes enablement nor revalidates;
    // validate does not check it anyway.
    DialogField[] fields = { specifyDF, beanIdDF, connectionTypeDF, profileDF, urlDF, driverDF, usernameDF,
        passwordDF, dataSourceDF, factoryClassDF, copyJarsDF };
    for (int i = 0; i < fields.length; i++)
      fields[i].setDialogFieldListener(this);
    // Done here so page completion is right before the page is shown. In MODE_SPRING the default
    // bean id "dataSource" passes but the URL is empty, so the page starts incomplete.
    setPageComplete(validate().isOK());
  }

  public void createControl(Composite parent) {
    initializeDialogUnits(parent);
    // Each field is given the full column count, so it takes one whole row of the grid.
    int nColumns = 3;
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(nColumns, false));
    specifyDF.doFillIntoGrid(composite, nColumns);
    // In Spring mode the bean id replaces the connection type radios, since isJDBCDriverChosen
    // treats Spring as always JDBC.
    if (mode == MODE_SPRING)
      beanIdDF.doFillIntoGrid(composite, nColumns);
    else
      connectionTypeDF.doFillIntoGrid(composite, nColumns);
    // Profile names are read only when the control is built, so profiles added later are not
    // listed on this page.
    profileDF.setItems(getProfileNames());
    profileDF.doFillIntoGrid(composite, nColumns);
    urlDF.doFillIntoGrid(composite, nColumns);
    // Called after doFillIntoGrid so the text control already exists.
    LayoutUtil.setHorizontalGrabbing(urlDF.getTextControl(null));
    driverDF.doFillIntoGrid(composite, nColumns);
    usernameDF.doFillIntoGrid(composite, nColumns);
    passwordDF.doFillIntoGrid(composite, nColumns);
    passwordDF.getTextControl(null).setEchoChar('*');
    if (mode != MODE_SPRING) {
      dataSourceDF.doFillIntoGrid(composite, nColumns);
      factoryClassDF.doFillIntoGrid(composite, nColumns);
    }
    dialectDF.doFillIntoGrid(composite, nColumns);
    copyJarsDF.doFillIntoGrid(composite, nColumns);
    // Brings enablement in line with the initial values before the page first shows.
    updateEnableState();
    setControl(composite);
  }

  /**
   * Fills the connection from a chosen profile, and checks the page.
   */
  public void dialogFieldChanged(DialogField field) {
    // Only a profile choice fills other fields; every other change goes straight to enablement and
    // validation below.
    if (field == profileDF) {
      IConnectionProfile profile = getConnectionProfile(getProfile());
      if (profile != null) {
        // setTextWithoutUpdate keeps each copied value from re-entering this listener; the single
        // validate below covers them all.
        urlDF.setTextWithoutUpdate(profile.getUrl());
        usernameDF.setTextWithoutUpdate(profile.getUserName());
        passwordDF.setTextWithoutUpdate(profile.getPassword());
        // DataCache answers with the driver of the first profile, by name order, that owns this
        // driver id.
        ISQLDriver driver = SQLExplorerPlugin.getDefault().getDriverModel().getDriver(profile.getDriverIdentifier());
        if (driver != null) {
          driverDF.setTextWithoutUpdate(driver.getDriverClassName());
          // The dialect is replaced only when resolveDialect knows the driver class; otherwise the
          // current dialect is kept.
          String dialect = HibernateUtils.resolveDialect(driver.getDriverClassName());
          if (dialect != null)
            dialectDF.setText(dialect);
        }
      }
    }
    // Runs on every listened change, including the check box and the radios, which switch the JDBC
    // and JNDI fields.
    updateEnableState();
    IStatus status = validate();
    setPageComplete(status.isOK());
    StatusUtil.applyToStatusLine(this, status);
  }

  private void updateEnableState() {
    boolean specify = specifyDF.isSelected();
    // False whenever specify is off, so the JNDI fields below are then disabled too.
    boolean jdbc = specify && isJDBCDriverChosen();
    beanIdDF.setEnabled(specify);
    connectionTypeDF.setEnabled(specify);
    profileDF.setEnabled(jdbc);
    driverDF.setEnabled(jdbc);
    // Copying jars is offered only with a named profile, the same condition copyJdbcDrivers
    // checks.
    copyJarsDF.setEnabled(jdbc && getProfile().length() > 0);
    urlDF.setEnabled(specify);
    usernameDF.setEnabled(specify);
    passwordDF.setEnabled(specify);
    dialectDF.setEnabled(specify);
    dataSourceDF.setEnabled(specify && !jdbc);
    factoryClassDF.setEnabled(specify && !jdbc);
  }

  /**
   * Reports the first problem in order: bean id, then URL and driver, or the JNDI name; with the
   * box unchecked it is always OK. Values are trimmed, so whitespace alone counts as empty. For
   * example, MODE_HIBERNATE with the JNDI radio and a blank name gives "Enter the JNDI name of the
   * data source.".
   */
  private IStatus validate() {
    if (!specifyDF.isSelected())
      return new StatusInfo();
    if (mode == MODE_SPRING) {
      // A null result means the id passed; otherwise its error is returned before any connection
      // field is checked.
      IStatus status = validateRequiredBeanId(beanIdDF.getText(), null, "DataSource");
      if (status != null)
        return status;
    }
    if (isJDBCDriverChosen()) {
      if (getURL().trim().length() == 0)
        return new StatusInfo(IStatus.ERROR, "Enter the connection URL.");
      if (getDriver().trim().length() == 0)
        return new StatusInfo(IStatus.ERROR, "Enter the JDBC driver class.");
    } else if (getDataSource().trim().length() == 0) {
      return new StatusInfo(IStatus.ERROR, "Enter the JNDI name of the data source.");
    }
    return new StatusInfo();
  }

  /**
   * Checks a Spring bean id that must be given: an XML name.
   * @param takenIds null (every caller)
   * @param beanKind the kind of bean, for the message, e.g. "SessionFactory"
   * @return an error, or null when the id is fine
   */
  public static IStatus validateRequiredBeanId(String id, Collection takenIds, String beanKind) {
    // null and "" give the same message, e.g. "Enter the DataSource bean id.".
    if (id == null || id.length() == 0)
      return new StatusInfo(IStatus.ERROR, "Enter the " + beanKind + " bean id.");
    for (int i = 0; i < id.length(); i++) {
      char c = id.charAt(i);
      // The first character must be a letter or '_'; later ones may also be digits, '.' or '-'. So
      // "data-source.1" passes, while "1ds" fails at index 0 and "my ds" fails at the space;
      // takenIds is never read.
      if (!(Character.isLetter(c) || c == '_' || (i > 0 && (Character.isDigit(c) || c == '.' || c == '-'))))
        return new StatusInfo(IStatus.ERROR, "'" + id + "' is not a valid " + beanKind + " bean id.");
    }
    return null;
  }

  /**
   * Sets the Hibernate version and project the dialect field serves.
   */
  public void updateProjectDetails(boolean hibernate3, IJavaProject javaProject) {
    dialectDF.setProjectDetails(hibernate3, javaProject);
  }

  /**
   * Library jars (IPath) about to be added, searched for dialect classes too.
   */
  public void setSupportLibPaths(List paths) {
    dialectDF.setSupportLibPaths(paths);
  }

  public boolean specifyConnectionDetails() {
    return specifyDF.isSelected();
  }

  /**
   * Whether the chosen profile's driver jars are to be copied into the project.
   */
  public boolean copyJdbcDrivers() {
    // Re-checks every condition because disabling copyJarsDF for JNDI or no profile leaves its
    // check mark as it was.
    return specifyDF.isSelected() && isJDBCDriverChosen() && getProfile().length() > 0 && copyJarsDF.isSelected();
  }

  public boolean isJDBCDriverChosen() {
    // In Spring mode the radios are never shown, so JDBC is assumed.
    return mode == MODE_SPRING || connectionTypeDF.isSelected(0);
  }

  /** The DB Browser profile name, or "". */
  public String getProfile() {
    return profileDF.getText();
  }

  public String getURL() {
    return urlDF.getText();
  }

  public String getDriver() {
    return driverDF.getText();
  }

  public String getUsername() {
    return usernameDF.getText();
  }

  public String getPassword() {
    return passwordDF.getText();
  }

  /** The dialect label or class name. */
  public String getDialect() {
    return dialectDF.getText();
  }

  /** The JNDI name of the data source. */
  public String getDataSource() {
    return dataSourceDF.getText();
  }

  /** The JNDI initial context factory class. */
  public String getFactoryClass() {
    return factoryClassDF.getText();
  }

  /** The id of the Spring data source bean (MODE_SPRING). */
  public String getDataSourceBeanId() {
    return beanIdDF.getText();
  }

  private static String[] getProfileNames() {
    Object[] profiles = SQLExplorerPlugin.getDefault().getProfileModel().getElements();
    // One extra slot for the empty "no profile" entry: two profiles give {"", first, second} in
    // getElements' name order.
    String[] names = new String[profiles.length + 1];
    names[0] = "";
    for (int i = 0; i < profiles.length; i++)
      names[i + 1] = ((IConnectionProfile) profiles[i]).getName();
    return names;
  }

  /**
   * Exact name match; the empty entry matches no profile unless one is named "", so choosing it
   * leaves the fields unchanged.
   */
  private static IConnectionProfile getConnectionProfile(String name) {
    Object[] profiles = SQLExplorerPlugin.getDefault().getProfileModel().getElements();
    for (int i = 0; i < profiles.length; i++) {
      // Where names repeat, the first in getElements order wins.
      if (((IConnectionProfile) profiles[i]).getName().equals(name))
        return (IConnectionProfile) profiles[i];
    }
    return null;
  }
}
