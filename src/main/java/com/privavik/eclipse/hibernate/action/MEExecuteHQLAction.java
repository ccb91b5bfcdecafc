/*
 * Runs the query typed in a query editor against the editor's Hibernate console configuration. The
 * constructor decides once whether the editor is an HQL editor. That flag selects the tooltip, the
 * command id, the job name, and whether the query runs as HQL or as a Criteria script. run makes
 * sure a session factory exists, using MERefreshCCAction to build the configuration or the
 * factory. It then schedules a background job that executes the query and afterwards opens the
 * query results view on the UI thread.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.MEHQLEditor;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.eclipse.console.AbstractQueryEditor;
import org.hibernate.eclipse.console.HibernateConsolePlugin;
import org.hibernate.eclipse.console.utils.EclipseImages;

/**
 * Executes the HQL or Criteria query of a query editor.
 */
public class MEExecuteHQLAction extends Action
{

    /**
     * Source of the console configuration, the query text and its parameters; the inner job reads
     * it when the job runs.
     */
    private AbstractQueryEditor editor;
    private boolean executingHQL;

    public MEExecuteHQLAction(AbstractQueryEditor editor)
    {
        this.editor = editor;
        
        // Any editor other than MEHQLEditor is treated as a Criteria editor.
        executingHQL = editor instanceof MEHQLEditor;
        
        setImageDescriptor(EclipseImages.getImageDescriptor("EXECUTE"));
        if (executingHQL)
        {
            setToolTipText(Messages.MEExecuteHQLAction_taskname_execute_hql);
            // The definition id links this action to its command, and through the command to its
            // key binding.
            setActionDefinitionId("com.privavik.org.hibernate.eclipse.console.actions.ExecuteHQLActionCommand");
        }
        else
        {
            setToolTipText(Messages.MEExecuteHQLAction_taskname_execute_criteria);
            setActionDefinitionId("com.privavik.org.hibernate.eclipse.console.actions.ExecuteCriteriaActionCommand");
        }
    }

    public void run()
    {
        ConsoleConfiguration consoleConfiguration = editor.getConsoleConfiguration();
        // No configuration means the editor has no Hibernate project context, so an error dialog
        // is shown and nothing runs.
        if (consoleConfiguration == null)
        {
            MessageDialog.openError(null, executingHQL ? 
                    Messages.MEExecuteHQLAction_dialog_error_title_cannot_execute_hql : 
                        Messages.MEExecuteHQLAction_dialog_error_title_cannot_execuite_criteria,  
                    executingHQL ? 
                            Messages.MEExecuteHQLAction_dialog_error_message_hibernate_project_context_not_found : 
                                Messages.MEExecuteHQLAction_error_criteria_editor_cannot_execuite);
            return;
        }
        if (!consoleConfiguration.isSessionFactoryCreated())
        {
            // Without a built configuration, the whole context is rebuilt under a progress dialog,
            // including the session factory. With a configuration already built, only the factory
            // is built here, and a failure is shown as an error dialog.
            if (!consoleConfiguration.hasConfiguration())
            {
                MERefreshCCAction.refreshConsoleConfiguration(consoleConfiguration, true, true);
            } else 
            {
                try
                {
                    MERefreshCCAction.buildSessionFactory(consoleConfiguration);
                }
                catch (MERefreshCCAction.InProgressException e)
                {
                    e.showError();
                }
            }
        }
        // Checked again because the build above may have failed, in which case nothing is
        // scheduled.
        if (consoleConfiguration.isSessionFactoryCreated())
        {
            ExecuteHQLJob executeJob = new ExecuteHQLJob(consoleConfiguration);
            executeJob.schedule();
        }
    }
    
    /**
     * An inner class, so it reads the enclosing action's flag and editor at the moment it runs.
     */
    public class ExecuteHQLJob extends Job
    {
        
        private ConsoleConfiguration cc;

        public ExecuteHQLJob(ConsoleConfiguration cc)
        {
            super (executingHQL ? 
                    Messages.MEExecuteHQLAction_taskname_execute_hql : 
                        Messages.MEExecuteHQLAction_taskname_executing_criteria);
            this.cc = cc;
            // Marks this as a user job, so the platform shows its progress to the user.
            setUser(true);
        }

        protected IStatus run(IProgressMonitor monitor)
        {
            // IProgressMonitor.UNKNOWN gives indeterminate progress.
            monitor.beginTask(executingHQL ? 
                    Messages.MEExecuteHQLAction_taksname_executing_hql : 
                        Messages.MEExecuteHQLAction_taskname_executing_criteria, IProgressMonitor.UNKNOWN);
            try
            {
                if (executingHQL)
                {
                    cc.executeHQLQuery(editor.getQueryString(), editor.getQueryInputModel().getQueryParametersForQuery());
                }
                else
                {
                    cc.executeBSHQuery(editor.getQueryString(), editor.getQueryInputModel().getQueryParametersForQuery());
                }
            }
            catch(Throwable e)
            {
                String message = MessageFormat.format (Messages.MEExecuteHQLAction_error_hql_editor_cannot_execute, 
                        executingHQL ? Messages.MEExecuteHQLAction_text_hql : Messages.MEExecuteHQLAction_text_criteria);
                return new Status(IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, message, e);
            }
            
            // The job runs off the UI thread, so showing the view is posted to the display thread;
            // a view that cannot be opened is only logged.
            Display.getDefault().asyncExec(new Runnable()
               {
                   public void run()
                   {
                       try
                       {
                           PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                                   .showView("com.privavik.org.hibernate.eclipse.console.views.QueryPageTabView");
                       }
                       catch (PartInitException e)
                       {
                           HibernateConsolePlugin.getDefault().logErrorMessage(
                                   "Could not activate Query Results View", e);
                       }
                   }
               });
            return Status.OK_STATUS;
        }

    }
}
