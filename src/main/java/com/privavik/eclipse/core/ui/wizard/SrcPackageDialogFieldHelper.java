package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.IDialogFieldListener;
import com.privavik.eclipse.core.portability.wizard.IStringButtonAdapter;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.util.JavaMetaUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * The "Source folder" and "Package" fields of a page, each with a Browse button that picks from
 * the project's source folders or the folder's packages. Their changes go to the page's listener.
 * The source folder is shown as a workspace path such as "Project/src".
 */
public class SrcPackageDialogFieldHelper {

  private final StringButtonDialogField folderDF;
  private final StringButtonDialogField packageDF;
  private IJavaProject javaProject;

  public SrcPackageDialogFieldHelper(IDialogFieldListener listener) {
    IStringButtonAdapter browse = new IStringButtonAdapter() {
      public void changeControlPressed(DialogField field) {
        if (field == folderDF) {
          chooseSourceFolder();
        } else {
          choosePackage();
        }
      }
    };
    folderDF = new StringButtonDialogField(browse);
    folderDF.setLabelText("Source folder:");
    folderDF.setButtonLabel("Browse...");
    folderDF.setDialogFieldListener(listener);
    packageDF = new StringButtonDialogField(browse);
    packageDF.setLabelText("Package:");
    packageDF.setButtonLabel("Browse...");
    packageDF.setDialogFieldListener(listener);
  }

  /**
   * Creates both rows in a parent with a three-column GridLayout.
   */
  public void doFillIntoGrid(Composite parent) {
    folderDF.doFillIntoGrid(parent, 3);
    LayoutUtil.setHorizontalGrabbing(folderDF.getTextControl(parent));
    packageDF.doFillIntoGrid(parent, 3);
    LayoutUtil.setHorizontalGrabbing(packageDF.getTextControl(parent));
  }

  /**
   * Sets the project and puts its first source folder into the folder field.
   */
  public void setJavaProject(IJavaProject javaProject) {
    this.javaProject = javaProject;
    IPackageFragmentRoot[] roots = getSourceFolders();
    folderDF.setText(roots.length > 0 ? roots[0].getPath().makeRelative().toString() : "");
  }

  private IPackageFragmentRoot[] getSourceFolders() {
    return javaProject == null ? new IPackageFragmentRoot[0]
        : JavaMetaUtils.getSourcePackageFragmentRoots(javaProject);
  }

  public List<DialogField> getAllDialogFields() {
    List<DialogField> fields = new ArrayList<DialogField>();
    fields.add(folderDF);
    fields.add(packageDF);
    return fields;
  }

  /**
   * Enables or disables both fields with their labels.
   */
  public void enableLabel(boolean enabled) {
    folderDF.setEnabled(enabled);
    packageDF.setEnabled(enabled);
  }

  public String getPackage() {
    return packageDF.getText().trim();
  }

  /**
   * The source folder named in the folder field, or null if it names no folder.
   */
  public IPackageFragmentRoot getPackageFragmentRoot() {
    String folder = folderDF.getText().trim();
    if (folder.length() == 0) {
      return null;
    }
    IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(folder));
    if (res == null || res.getType() == IResource.FILE) {
      return null;
    }
    return JavaCore.create(res.getProject()).getPackageFragmentRoot(res);
  }

  /**
   * Workspace path of the package's folder, e.g. /Project/src/com/example.
   */
  public IPath getPackageFragmentPath() {
    return new Path(folderDF.getText().trim()).makeAbsolute().append(
        getPackage().replace('.', '/'));
  }

  /**
   * Whether the package already has a compilation unit of that class name.
   */
  public boolean classExists(String className) {
    IPackageFragmentRoot root = getPackageFragmentRoot();
    return root != null
        && root.getPackageFragment(getPackage()).getCompilationUnit(className + ".java").exists();
  }

  public IStatus validate() {
    return validate(true);
  }

  /**
   * Checks that the folder is a source folder and the package name is valid. An empty package
   * (the default package) gives a warning if allowed, else an error.
   */
  public IStatus validate(boolean defaultPackageAllowed) {
    String folder = folderDF.getText().trim();
    if (folder.length() == 0) {
      return new StatusInfo(IStatus.ERROR, "Source folder name is empty.");
    }
    IPackageFragmentRoot root = getPackageFragmentRoot();
    try {
      if (root == null || !root.exists() || root.getKind() != IPackageFragmentRoot.K_SOURCE) {
        return new StatusInfo(IStatus.ERROR, "'" + folder + "' is not a source folder.");
      }
    } catch (JavaModelException e) {
      return e.getStatus();
    }
    String pkg = getPackage();
    if (pkg.length() == 0) {
      return defaultPackageAllowed ? new StatusInfo(IStatus.WARNING,
          "The use of the default package is discouraged.") : new StatusInfo(IStatus.ERROR,
          "Package name is empty.");
    }
    IJavaProject project = root.getJavaProject();
    return JavaConventions.validatePackageName(pkg, project.getOption(JavaCore.COMPILER_SOURCE,
        true), project.getOption(JavaCore.COMPILER_COMPLIANCE, true));
  }

  private Shell getShell() {
    return folderDF.getChangeControl(null).getShell();
  }

  private void chooseSourceFolder() {
    ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(),
        new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT));
    dialog.setTitle("Source Folder Selection");
    dialog.setMessage("Choose a source folder:");
    dialog.setElements(getSourceFolders());
    if (dialog.open() == Window.OK) {
      IPackageFragmentRoot root = (IPackageFragmentRoot) dialog.getFirstResult();
      folderDF.setText(root.getPath().makeRelative().toString());
    }
  }

  private void choosePackage() {
    IPackageFragmentRoot root = getPackageFragmentRoot();
    if (root == null || !root.exists()) {
      return;
    }
    try {
      SelectionDialog dialog = JavaUI.createPackageDialog(getShell(), root);
      dialog.setTitle("Package Selection");
      dialog.setMessage("Choose a package:");
      if (dialog.open() == Window.OK) {
        packageDF.setText(((IPackageFragment) dialog.getResult()[0]).getElementName());
      }
    } catch (JavaModelException e) {
      ExceptionHandler.handle(e, getShell(), "Package Selection", e.getMessage());
    }
  }
}
