/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: a wizard creating an empty
 * reverse-engineering file (hibernate.reveng.xml, or jpa.reveng.xml for JPA) in the workspace.
 */
package org.hibernate.eclipse.console.wizards;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.hibernate.console.HibernateConsoleRuntimeException;

public class NewReverseEngineeringFileWizard extends Wizard implements INewWizard {

  private final String fileName;
  private IStructuredSelection selection;
  private WizardNewFileCreationPage page;
  private IPath createdFilePath;

  public NewReverseEngineeringFileWizard(boolean jpa) {
    fileName = jpa ? "jpa.reveng.xml" : "hibernate.reveng.xml";
    setWindowTitle("New Reverse Engineering File");
  }

  public void init(IWorkbench workbench, IStructuredSelection selection) {
    this.selection = selection;
  }

  public void addPages() {
    page = new WizardNewFileCreationPage("reveng", selection) {
      protected InputStream getInitialContents() {
        return openContentStream(ResourcesPlugin.getEncoding());
      }
    };
    page.setTitle("Reverse Engineering File");
    page.setDescription("Create a hibernate.reveng.xml file with settings for reverse engineering.");
    page.setFileName(fileName);
    addPage(page);
  }

  public boolean performFinish() {
    IFile file = page.createNewFile();
    if (file == null) {
      return false;
    }
    createdFilePath = file.getFullPath();
    return true;
  }

  /** Workspace path of the file created on Finish, or null. */
  public IPath getCreatedFilePath() {
    return createdFilePath;
  }

  /** An empty reverse-engineering document in the given encoding (UTF-8 for null). */
  public static InputStream openContentStream(String encoding) {
    if (encoding == null) {
      encoding = "UTF-8";
    }
    String content = "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n"
        + "<!DOCTYPE hibernate-reverse-engineering PUBLIC \"-//Hibernate/Hibernate Reverse Engineering DTD 3.0//EN\" "
        + "\"http://hibernate.sourceforge.net/hibernate-reverse-engineering-3.0.dtd\">\n\n"
        + "<hibernate-reverse-engineering>\n</hibernate-reverse-engineering>\n";
    try {
      return new ByteArrayInputStream(content.getBytes(encoding));
    } catch (UnsupportedEncodingException e) {
      throw new HibernateConsoleRuntimeException(e);
    }
  }
}
