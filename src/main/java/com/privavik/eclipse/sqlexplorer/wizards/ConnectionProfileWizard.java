/*
 * A one-page wizard that collects a profile's driver class, jar files, URL and login, checks them
 * as they are typed, and saves a new ConnectionProfile into the plugin's data cache. The Text
 * fields belong to the wizard but are created by the inner page's createControl. performFinish
 * reads them, so the page control must exist before Finish.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.sqlexplorer.core.DataCache;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;

import java.io.File;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Creates a connection profile: name, driver class, driver jars, URL, user and password.
 */
public class ConnectionProfileWizard extends Wizard implements INewWizard {

  /** Create a profile. */
  public static final int NEW = 1;

  /**
   * Stays null until a Finish succeeds.
   */
  private String profileName;

  private Text name, driverClass, jars, url, user, password;

  public ConnectionProfileWizard(int mode) {
    setWindowTitle("New Connection Profile");
  }

  public void init(IWorkbench workbench, IStructuredSelection selection) {
  }

  public void addPages() {
    addPage(new ProfilePage());
  }

  /**
   * The name of the profile saved by Finish.
   */
  public String getProfileName() {
    return profileName;
  }

  public boolean performFinish() {
    ConnectionProfile saved = new ConnectionProfile();
    try {
      // The name, driver class and URL are trimmed; the user and password are kept exactly as
      // typed.
      saved.setValues(name.getText().trim(), driverClass.getText().trim(),
          DataCache.split(jars.getText()), url.getText().trim(), user.getText(),
          password.getText());
      SQLExplorerPlugin.getDefault().getDataCache().putProfile(saved);
    } catch (Exception e) {
      ((WizardPage) getStartingPage()).setErrorMessage(e.getMessage());
      // The error can come from setValues or from putProfile. It is shown on the page, and
      // returning false keeps the wizard open.
      return false;
    }
    profileName = saved.getName();
    return true;
  }

  private class ProfilePage extends WizardPage implements ModifyListener {

    ProfilePage() {
      super("profile", "New Connection Profile", null);
      setDescription("The JDBC driver (class and jar files), the database URL and the login.");
    }

    public void createControl(Composite parent) {
      Composite composite = new Composite(parent, SWT.NONE);
      // Three columns: each label takes one column and its text the other two. The jars field is
      // cut to one span so the Add Jars button fills the third.
      composite.setLayout(new GridLayout(3, false));
      name = createText(composite, "Profile name:", SWT.NONE);
      driverClass = createText(composite, "Driver class:", SWT.NONE);
      jars = createText(composite, "Driver jars:", SWT.NONE);
      ((GridData) jars.getLayoutData()).horizontalSpan = 1;
      Button add = new Button(composite, SWT.PUSH);
      add.setText("Add Jars...");
      add.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          addJars();
        }
      });
      url = createText(composite, "URL:", SWT.NONE);
      user = createText(composite, "User:", SWT.NONE);
      password = createText(composite, "Password:", SWT.PASSWORD);
      setControl(composite);
      // Runs the checks once to set the initial page-complete state, then clears the message so an
      // empty form opens without an error while Finish stays disabled.
      modifyText(null);
      setErrorMessage(null);
    }

    private Text createText(Composite composite, String label, int style) {
      new Label(composite, SWT.NONE).setText(label);
      Text text = new Text(composite, SWT.BORDER | style);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      text.setLayoutData(gd);
      // Every field reports to modifyText, so the checks run on each edit.
      text.addModifyListener(this);
      return text;
    }

    private void addJars() {
      FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
      dialog.setFilterExtensions(new String[] { "*.jar;*.zip", "*" });
      // A null result means the dialog was cancelled.
      if (dialog.open() == null)
        return;
      String[] files = dialog.getFileNames();
      // Chosen files are appended to the existing text with the platform path separator. On Unix,
      // with a.jar already there and b.jar and c.jar picked in /lib, the field becomes
      // a.jar:/lib/b.jar:/lib/c.jar.
      StringBuffer text = new StringBuffer(jars.getText().trim());
      for (int i = 0; i < files.length; i++) {
        if (text.length() > 0)
          text.append(File.pathSeparator);
        text.append(new File(dialog.getFilterPath(), files[i]).getPath());
      }
      // setText fires the modify listener, so the page is checked again.
      jars.setText(text.toString());
    }

    /**
     * Checks the fields: all but user and password must be filled, and the name free.
     */
    public void modifyText(ModifyEvent e) {
      String error = null;
      // Checks run in order and the first failure sets the message; when none fails, the message
      // is cleared and the page is complete.
      if (name.getText().trim().length() == 0)
        error = "Enter a profile name.";
      else if (isNameTaken(name.getText().trim()))
        error = "A profile with this name exists already.";
      else if (driverClass.getText().trim().length() == 0)
        error = "Enter the JDBC driver class.";
      else if (DataCache.split(jars.getText()).length == 0)
        error = "Add the jar files of the driver.";
      else if (url.getText().trim().length() == 0)
        error = "Enter the JDBC URL.";
      setErrorMessage(error);
      setPageComplete(error == null);
    }

    private boolean isNameTaken(String newName) {
      Object[] profiles = SQLExplorerPlugin.getDefault().getDataCache().getElements();
      // Names must match exactly, case included, against every cached profile.
      for (int i = 0; i < profiles.length; i++)
        if (((ConnectionProfile) profiles[i]).getName().equals(newName))
          return true;
      return false;
    }
  }
}
