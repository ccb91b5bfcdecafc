/*
 * Rebuilds a Hibernate console configuration, and optionally its session factory, for a query
 * editor. refreshConsoleConfiguration first checks the project's compiler compliance level against
 * the running JRE through Util.testJreVersion. If that check fails, it only warns and resets the
 * configuration. Otherwise it resets the configuration, builds it and opens the session factory
 * inside a progress dialog. Failures are wrapped in InProgressException, which carries a title and
 * message and shows itself as an error dialog and a log entry; MEExecuteHQLAction also calls
 * buildSessionFactory directly.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.MEHQLEditor;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.HibernateConsoleRuntimeException;
import org.hibernate.eclipse.console.AbstractQueryEditor;
import org.hibernate.eclipse.console.HibernateConsolePlugin;
import org.hibernate.eclipse.console.utils.EclipseImages;
import org.hibernate.eclipse.console.views.DynamicSQLPreviewView;
import org.hibernate.eclipse.hqleditor.HQLEditor;

public class MERefreshCCAction extends Action
{
    private AbstractQueryEditor editor;

    public MERefreshCCAction(AbstractQueryEditor editor)
    {
        this.editor = editor;
        setImageDescriptor(EclipseImages.getImageDescriptor("REFRESH"));
        setToolTipText(Messages.MERefreshCCAction_tooltip_refresh_hibernate_context);
    }

    public void run()
    {
        // Rebuilds both the configuration and the session factory of the editor's context.
        refreshConsoleConfiguration(editor.getConsoleConfiguration(), true, true);
        // For the HQL editor, an open dynamic SQL preview view is refreshed so its translation
        // matches the rebuilt context; if that view is not open, nothing more happens.
        if (this.editor instanceof MEHQLEditor)
        {
            DynamicSQLPreviewView sqlView = (DynamicSQLPreviewView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.privavik.org.hibernate.eclipse.console.views.DynamicQueryTranslatorView");
            if (sqlView != null)
            {
                sqlView.updateText((HQLEditor) this.editor);
            }
        }
    }
    
    /**
     * Returns null for a null configuration and otherwise the same instance, either rebuilt or
     * only reset. openSessionFactory implies a build even when buildConfiguration is false.
     */
    public static ConsoleConfiguration refreshConsoleConfiguration(final ConsoleConfiguration configuration, final boolean buildConfiguration, final boolean openSessionFactory)
    {
        if (configuration == null)
        {
            return null;
        }
        
        String[] complianceOut = new String[1];
        String projectName = configuration.getName();
        // The configuration name is used as a workspace project name to look up the compliance
        // level; complianceOut receives that level for the warning text.
        if (!checkCompilerCompatability(projectName, complianceOut))
        {
            String systemVersion = System.getProperty("java.version");
            MessageDialog.openWarning(null, Messages.MERefreshCCAction_dialog_warning_title_hql_compatability, MessageFormat.format(Messages.MERefreshCCAction_dialog_warning_message_jdk_not_compatible, new Object[]{systemVersion, projectName, complianceOut[0]}));
            // The configuration is reset without a rebuild, so it is left unbuilt after the
            // warning.
            configuration.reset();
            return configuration;
        }
        
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
        try
        {
            // Forked, so the build runs outside the UI thread, and not cancelable.
            dialog.run(true, false, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                    monitor.beginTask(MessageFormat.format(Messages.MERefreshCCAction_taskname_refreshing_hibernate_context, new Object[]{configuration.getName()}), IProgressMonitor.UNKNOWN);
                    // The reset comes before the build so that no state from an earlier build
                    // remains.
                    configuration.reset();
                    if (buildConfiguration || openSessionFactory)
                    {
                        try
                        {
                            configuration.build();
                        }
                        catch(Exception exception)
                        {
                            // Thrown as an InProgressException, which is an InterruptedException
                            // and so is allowed by this runnable's signature.
                            throw new InProgressException(Messages.MERefreshCCAction_error_title_error_creating_configuration, Messages.MERefreshCCAction_error_message_cc_not_built, exception);
                        }
                    }
                    if (openSessionFactory)
                    {
                        buildSessionFactory(configuration);
                    }
                }
            });
        }
        catch(Exception e)
        {
            if (e instanceof InProgressException)
            {
                ((InProgressException)e).showError();
            }
            HibernateConsolePlugin.getDefault().log("Could not refresh Hibernate project context " + e);
        }
        
        return configuration;
    }
    
    /**
     * Wraps any failure while building the factory in an InProgressException with its own title
     * and message; callers show it through showError.
     */
    public static void buildSessionFactory(ConsoleConfiguration configuration) throws InProgressException
    {
        try
        {
            configuration.buildSessionFactory();
        }
        catch(Exception exception)
        {
            throw new InProgressException(Messages.MERefreshCCAction_error_title_error_building_sf, Messages.MERefreshCCAction_error_message_sf_not_built, exception);
        }
    }

    /**
     * Looks up the compliance level in the project's JDT preferences, then in the workspace
     * preferences, then in the JDT defaults. When none is found, the check passes and
     * complianceOut is left untouched.
     */
    private static boolean checkCompilerCompatability(String projectName, String[] complianceOut)
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

        String compilerCompliance = (new ProjectScope(project)).getNode("org.eclipse.jdt.core").get("org.eclipse.jdt.core.compiler.compliance", null);
        
        if (compilerCompliance == null)
        {
            compilerCompliance = (new InstanceScope()).getNode("org.eclipse.jdt.core").get("org.eclipse.jdt.core.compiler.compliance", null);
        }
        if (compilerCompliance == null)
        {
            compilerCompliance = (String) JavaCore.getDefaultOptions().get("org.eclipse.jdt.core.compiler.compliance");
        }
        
        if (compilerCompliance == null)
        {
            return true;
        }
        complianceOut[0] = compilerCompliance;
        // Splits the level at dots: "1.6" gives major 1 and minor 6, and "11" gives 11 and 0. A
        // non-numeric part makes parseInt throw NumberFormatException.
        String[] complianceComponents = compilerCompliance.split("\\.");
        return Util.testJreVersion(Integer.parseInt(complianceComponents[0]), complianceComponents.length > 1 ? Integer.parseInt(complianceComponents[1]) : 0, 0);
    }

    /**
     * Extends InterruptedException so it can leave IRunnableWithProgress.run, which declares only
     * that and InvocationTargetException, and then be recognized in the catch block of
     * refreshConsoleConfiguration.
     */
    static class InProgressException extends InterruptedException
    {

        private String title;
        private String message;
        private Exception e;
        
        public InProgressException(String title, String message, Exception e)
        {
            this.title = title;
            this.message = message;
            this.e = e;
        }
        
        /**
         * Shows an error dialog with the stored title and message and the exception text as the
         * detail, then logs that text together with the exception.
         */
        public void showError()
        {
            String msg = e.getMessage();
            if (msg == null) msg = "";
            // For a console runtime exception, the root cause is appended after a blank line
            // unless the text already equals it. For example, "Build failed" with cause text "X"
            // gives "Build failed\n\nX".
            if(e instanceof HibernateConsoleRuntimeException) {				
				Throwable rootCause = e.getCause();				
				if(rootCause!=null && !msg.equals(rootCause.toString())) {
					msg = msg + "\n\n" + rootCause;
				}				
			}
            Status s = new Status(IStatus.ERROR, HibernateConsolePlugin.ID, 0, msg, null);
            ErrorDialog.openError(null, title, message, s);
            HibernateConsolePlugin.getDefault().logErrorMessage(msg, e);
        }
    }
    
    static class StackTraceMessageException extends Exception
    {
        
        private Exception e;

        public StackTraceMessageException(Exception e)
        {
            this.e = e;
        }
        
        /**
         * Builds the text from the wrapped exception's string, then adds one entry per element of
         * this exception's own stack trace, each prefixed with a tab and "at".
         */
        public String getMessage()
        {
            StringBuffer buf = new StringBuffer();
            buf.append(e);
            buf.append("\n");
            StackTraceElement[] stack = getStackTrace();
            for (int i = 0; i < stack.length; i++)
            {
                buf.append("\tat");
                buf.append(stack[i]);
            }
            return buf.toString();
        }
    }
    
}
