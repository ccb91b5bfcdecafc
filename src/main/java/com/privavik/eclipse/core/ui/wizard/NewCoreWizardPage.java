package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.IDialogFieldListener;
import com.privavik.eclipse.core.portability.wizard.IListAdapter;
import com.privavik.eclipse.core.portability.wizard.IStringButtonAdapter;
import com.privavik.eclipse.core.portability.wizard.ListDialogField;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StatusUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Base of the wizard pages built from dialog fields. The page's adapter (getAdapter) is given to
 * its fields and passes their events to the dialogField* methods.
 */
public abstract class NewCoreWizardPage extends WizardPage {

  public static final IStatus OK_STATUS = new StatusInfo();

  /**
   * Input of a resource tree that shows one project as its only root.
   */
  public static class ProjectHolderAdapter {
    private final IProject project;

    public ProjectHolderAdapter(IProject project) {
      this.project = project;
    }

    public IProject getProject() {
      return project;
    }
  }

  /**
   * Shows the holder's project as the root, and the members of each container below it.
   */
  public static class ProjectHolderContentProvider implements ITreeContentProvider {
    private final ProjectHolderAdapter holder;

    public ProjectHolderContentProvider(ProjectHolderAdapter holder) {
      this.holder = holder;
    }

    public Object[] getElements(Object input) {
      return new Object[] { holder.getProject() };
    }

    public Object[] getChildren(Object parent) {
      if (parent instanceof IContainer && ((IContainer) parent).isAccessible()) {
        try {
          return ((IContainer) parent).members();
        } catch (CoreException e) {
          // unreadable folder: shown without children
        }
      }
      return new Object[0];
    }

    public Object getParent(Object element) {
      return element instanceof IResource ? ((IResource) element).getParent() : null;
    }

    public boolean hasChildren(Object element) {
      return getChildren(element).length > 0;
    }
  }

  /**
   * Passes every field event of the page to the page.
   */
  public class FieldsAdapter implements IDialogFieldListener, IStringButtonAdapter, IListAdapter {
    public void dialogFieldChanged(DialogField field) {
      NewCoreWizardPage.this.dialogFieldChanged(field);
    }

    public void changeControlPressed(DialogField field) {
      dialogFieldControlPressed(field);
    }

    public void customButtonPressed(ListDialogField field, int index) {
      dialogFieldCustomButtonPressed(field, index);
    }

    public void selectionChanged(ListDialogField field) {
      dialogFieldListSelectionChanged(field);
    }

    public void doubleClicked(ListDialogField field) {
      dialogFieldDoubleClicked(field);
    }
  }

  private final FieldsAdapter adapter = new FieldsAdapter();

  public NewCoreWizardPage(String pageName) {
    super(pageName);
  }

  public FieldsAdapter getAdapter() {
    return adapter;
  }

  /**
   * Completes the page unless the status is an error, and shows the status as the page's message.
   */
  protected void updateStatus(IStatus status) {
    setPageComplete(!status.matches(IStatus.ERROR));
    StatusUtil.applyToStatusLine(this, status);
  }

  protected abstract void dialogFieldChanged(DialogField field);

  protected abstract void dialogFieldControlPressed(DialogField field);

  protected abstract void dialogFieldCustomButtonPressed(DialogField field, int index);

  protected abstract void dialogFieldListSelectionChanged(DialogField field);

  protected abstract void dialogFieldDoubleClicked(DialogField field);
}
