/*
 * Enables a project command only for an open Java project that has neither the Hibernate nor the
 * JPA nature, and runs the Hibernate support wizard on that project. selectionChanged records the
 * action and selection and resolves the Java project. run checks the license, and then basicRun
 * opens the wizard for the resolved project. The stored part, action and selection are shared
 * between these calls, so nothing happens in run until selectionChanged has accepted a project.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.core.ui.action.LicenseValidatingActionDelegate;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.wizards.NewHibernateSupportCreationWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AddHibernateCapabilitiesActionDelegate extends
        LicenseValidatingActionDelegate implements IObjectActionDelegate,
        IWorkbenchWindowActionDelegate {

    /**
     * Java project of the current selection, or null when the selection does not qualify; basicRun
     * returns at once while it is null.
     */
    protected IJavaProject javaProject;

    protected IAction action;

    /**
     * Set only through setActivePart; when it is null, basicRun uses Util.getActiveShell as the
     * dialog parent.
     */
    protected IWorkbenchPart part;

    protected ISelection selection;

    public AddHibernateCapabilitiesActionDelegate() {
        super();
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        part = targetPart;
    }

    public void run(IAction action) {
        preRunValidate();
        basicRun();
    }
    
    public void basicRun() {
        if (javaProject == null) {
            return;
        }

        // A part supplies its own shell when one was set; a window delegate gets no part, so the
        // active shell is used instead.
        final Shell shell = part != null ? part.getSite().getShell() : Util
                .getActiveShell();

        NewHibernateSupportCreationWizard wiz = new NewHibernateSupportCreationWizard(
                new HibernateProject(javaProject.getProject()));

        WizardDialog dlg = new WizardDialog(shell, wiz);

        int retVal = dlg.open();
        // Only on Finish is the action disabled and the project reselected with the stored part,
        // action and selection; a cancelled wizard leaves all state unchanged.
        if (retVal == Window.OK)
        {
            setActionEnabled(action, false);
            Util.reselectProject(part, action, selection);
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {

        this.action = action;
        this.selection = selection;

        if (!(selection instanceof IStructuredSelection)) {
            setActionEnabled(this.action, false);
            return;
        }

        // Cleared before resolving, so an exception or a rejected project leaves no project from
        // an earlier selection.
        javaProject = null;
        try {
            IResource projectResource = Util.extractSelection(selection);
            if (projectResource == null) {
                setActionEnabled(this.action, false);
                return;
            }

            IProject proj = projectResource.getProject();
            javaProject = Util.getJavaProject(proj);

            // A missing or closed project is rejected before testProjectNature queries its
            // natures.
            if (proj == null || !proj.isOpen()) {
                javaProject = null;
            } else {
                if (!testProjectNature(proj)) {
                    javaProject = null;
                }
            }

            setActionEnabled(this.action, javaProject != null);

        } catch (Exception e) {
            HibernateCore.error("Error:", e);
            setActionEnabled(this.action, false);
        }
    }

    /**
     * True only when the Java nature is present and both the Hibernate and the JPA natures are
     * absent, so projects that already have either capability are excluded.
     */
    protected boolean testProjectNature(IProject proj) throws CoreException {
        return proj.hasNature(JavaCore.NATURE_ID) && 
               !proj.hasNature("com.privavik.eclipse.hibernate.hibernatenature") &&
               !proj.hasNature("com.privavik.eclipse.persistence.jpa.jpanature");
    }

    /**
     * The window hooks do nothing; selectionChanged alone drives the action state.
     */
    public void init(IWorkbenchWindow window) {
    }

    public void dispose() {
    }
}
