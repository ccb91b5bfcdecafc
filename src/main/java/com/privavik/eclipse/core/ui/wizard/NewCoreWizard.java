package com.privavik.eclipse.core.ui.wizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Base of the "new" wizards. Finish runs finishPage as one workspace operation under the
 * wizard's scheduling rule, with the wizard's progress monitor; a failure is shown and logged
 * and keeps the wizard open.
 */
public abstract class NewCoreWizard extends Wizard implements INewWizard {

  private IStructuredSelection selection;

  public NewCoreWizard() {
    setNeedsProgressMonitor(true);
  }

  public void init(IWorkbench workbench, IStructuredSelection selection) {
    this.selection = selection;
  }

  public IStructuredSelection getSelection() {
    return selection;
  }

  /**
   * Does the wizard's work; runs inside the workspace operation started by performFinish.
   */
  protected abstract void finishPage(IProgressMonitor monitor) throws InterruptedException,
      CoreException;

  /**
   * Whether finishPage runs in a background thread (true) or the UI thread.
   */
  protected boolean canRunForked() {
    return true;
  }

  /**
   * The resources finishPage changes; the whole workspace by default.
   */
  protected ISchedulingRule getSchedulingRule() {
    return ResourcesPlugin.getWorkspace().getRoot();
  }

  public boolean performFinish() {
    WorkspaceModifyOperation op = new WorkspaceModifyOperation(getSchedulingRule()) {
      protected void execute(IProgressMonitor monitor) throws CoreException,
          InterruptedException {
        finishPage(monitor);
      }
    };
    try {
      getContainer().run(canRunForked(), true, op);
    } catch (InvocationTargetException e) {
      ExceptionHandler.handle(e, getShell(), getWindowTitle(), "The wizard could not finish.");
      return false;
    } catch (InterruptedException e) {
      return false;
    }
    return true;
  }
}
