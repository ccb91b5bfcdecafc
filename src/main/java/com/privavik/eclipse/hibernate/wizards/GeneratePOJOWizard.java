/*
 * Generates Java classes from a list of Hibernate mapping files. addPages works out a default
 * output source folder from the first mapping file and adds a GeneratePOJOWizardPage.
 * createPageControls loads that page's saved settings once its controls exist. finishPage saves
 * the settings and reads the chosen options. It then runs a workspace operation that builds a
 * Hibernate Configuration from the mapping files and starts one or two exporters. That operation
 * runs under a class loader that adds the console configuration's custom classpath. The output
 * folder is refreshed afterwards so the written files show up in the workspace.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.HTUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.hibernate.MappingException;
import org.hibernate.cfg.Configuration;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.execution.DefaultExecutionContext;
import org.hibernate.console.execution.ExecutionContext;

public class GeneratePOJOWizard extends NewHibernateWizard {

	private GeneratePOJOWizardPage genPOJOPage;
	/**
	 * Raw list of IFile mapping files; addPages reads index 0, so it must not be empty.
	 */
	private List/*IFile*/ mappingFiles;
	
	public GeneratePOJOWizard(HibernateProject hProj, List/*IFile*/ mappings) {
		super(hProj);
		this.mappingFiles = mappings;
		setDefaultPageImageDescriptor(HibernateCore.getDefault().
				getImageDescriptor("mapping_wizard_image"));//$NON-NLS-1$
		setWindowTitle(Messages.GeneratePOJOWizard_title_hibernate_forward_engineering);
	}

	public void addPages() {
		super.addPages();
		// the source path is taken from the first mapping file only
		IFile file = (IFile) mappingFiles.get(0);
		String sourcePath = null;
		IPath[] paths = HTUtils.getSrcClassPaths(file.getProject());
		// The first source path that is a prefix of the file's path wins. Dropping its first
		// segment (the project name) makes it project-relative, e.g. /proj/src for
		// /proj/src/a/B.hbm.xml gives "src". If no path matches, sourcePath stays null, the output
		// field stays empty, and output goes to the project root.
		for (int i=0;i<paths.length;i++) { 
			if (paths[i].isPrefixOf(file.getFullPath())) {
				sourcePath = paths[i].removeFirstSegments(1).toString(); 
				break;
			}
		}
		genPOJOPage = new GeneratePOJOWizardPage(hibernateProject,sourcePath);
		addPage(genPOJOPage);
		
	}

	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		// init fills fields that only exist after createControl, so it must run after
		// super.createPageControls.
		genPOJOPage.init();
	}

	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
		// Settings are saved before generation starts, so they are kept even if generation later
		// fails.
		genPOJOPage.savePageSettings();
		final IContainer outputFolder = genPOJOPage.getOutputFolder();
		final String baseClass = genPOJOPage.getBasePersistenceClass();
		final boolean genAbstract = genPOJOPage.generateAbstractClasses();
		final List templates = new ArrayList();
		String templateDir = genPOJOPage.getTemplatesPath();
		// The list holds at most one entry: getTemplatesPath returns null when custom templates
		// are off or blank, which leaves templatePaths as an empty array.
		if (templateDir!=null) templates.add(templateDir);
		final String templatePaths[] =
			(String[])templates.toArray(new String[templates.size()]);
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {

			// Each call builds a fresh exporter that shares the base class, output directory,
			// configuration and template paths; only the mode differs between calls.
			private MEPOJOExporter getPOJOExporter(org.hibernate.cfg.Configuration cfg,int pojoMode) {
				MEPOJOExporter exporter = new MEPOJOExporter(baseClass, pojoMode, null);
				exporter.setOutputDirectory(outputFolder.getLocation().toFile());
                exporter.setConfiguration(cfg);
                exporter.setTemplatePath(templatePaths);
                return exporter;
			}
			
			
			protected void execute(IProgressMonitor monitor)
					throws CoreException, InvocationTargetException,
					InterruptedException {
				monitor.beginTask(Messages.GeneratePOJOWizard_taskname_generating_pojos, IProgressMonitor.UNKNOWN);
				Configuration cfg = new Configuration();
				Iterator it = mappingFiles.iterator();
				while(it.hasNext()) {
					IFile file = (IFile) it.next();
					try {
						// A file that fails to map is logged and skipped, and the remaining files
						// are still added.
						cfg.addFile(file.getLocation().toFile());
					} catch (MappingException exception) {
						HibernateCore.getDefault().log("Skipping " + file + ": Please check file for errors.", exception); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				
				try {
					cfg.buildMappings();
				}
				catch(Exception e) {
					MessageDialog.openWarning(
							null,
							Messages.GeneratePOJOWizard_dialog_warning_title_mapping_error,
							Messages.GeneratePOJOWizard_dialog_warning_message_cc_not_built);
				}
				// Without abstract classes there is one SINGLE_CLASS_MODE pass; with them there
				// are two passes, concrete first and then abstract.
				if (!genAbstract) {
					getPOJOExporter(cfg, MEPOJOExporter.SINGLE_CLASS_MODE).start();
				}
				else {
					getPOJOExporter(cfg, MEPOJOExporter.CONCRETE_CLASS_MODE).start();
					getPOJOExporter(cfg, MEPOJOExporter.ABSTRACT_CLASS_MODE).start();
				}
			}
		};
		
		// run the generation with the console configuration's custom classpath
		ConsoleConfiguration consoleConfig = HTUtils.getConsoleConfiguration(getHibernateProject(), null, true);
		// The context class loader is the parent, so the custom classpath entries are added on top
		// of what is already visible.
		URLClassLoader urlc = new URLClassLoader(consoleConfig.getPreferences().getCustomClassPathURLS(), Thread.currentThread().getContextClassLoader() );
		DefaultExecutionContext ec = new DefaultExecutionContext( urlc );
		ec.execute( new ExecutionContext.Command() {
			public Object execute() {
				try {
					// Failures are logged rather than rethrown, so finishPage still closes the
					// loader and refreshes the output folder.
					op.run(monitor);
				} catch (InvocationTargetException e) {
					HibernateCore.getDefault().log("Error generating POJOs", e);
				} catch (InterruptedException e) {
					HibernateCore.getDefault().log("Error generating POJOs", e);
				}
				return null;
			}
		} );
		try {
			// Closing the loader after generation releases any files it opened from the custom
			// classpath.
			urlc.close();
		} catch (IOException e) {
			HibernateCore.getDefault().log(e);
		}
		// The exporters write through java.io, so a deep refresh is needed before the workspace
		// sees the new files.
		outputFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		monitor.done();
		
	}

	
	
}
