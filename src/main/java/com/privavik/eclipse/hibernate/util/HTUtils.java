/*
 * Builds Hibernate console configurations and their class paths from Eclipse Java projects, and
 * looks up database profiles and drivers for the SQL explorer tree. Project configurations start
 * from HibernateCore's project wrapper and collect paths from the resolved JDT classpath. They
 * then pass a name, the Hibernate config file path and those paths to
 * EclipseConsoleConfigurationPreferences, which MEConsoleConfiguration wraps. Library jars can be
 * dropped by file-name prefix, using a shared static list filled once at class load. Other helpers
 * configure Hibernate Configuration objects straight from a config file, logging instead of
 * throwing on failure.
 */
package com.privavik.eclipse.hibernate.util;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.wizards.MEConsoleConfiguration;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.DatabaseNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.squirrel_sql.fw.sql.ISQLDriver;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.JDBCMetaDataConfiguration;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.KnownConfigurations;
import org.hibernate.console.execution.DefaultExecutionContext;
import org.hibernate.console.execution.ExecutionContext.Command;
import org.hibernate.eclipse.console.EclipseConsoleConfigurationPreferences;

@SuppressWarnings({"unchecked", "rawtypes" })
public class HTUtils {
	
	// File-name prefixes matched case-sensitively by filterFile; an entry matches any name that
	// starts with it, so "ant" also covers names beginning with "antlr", and the repeated entries
	// change nothing.
	private static final ArrayList libFilterList = new ArrayList();
	
	
	static{
		 libFilterList.add("ehcache");
		 libFilterList.add("versioncheck");
		 libFilterList.add("swarmcache");
		 libFilterList.add("jboss-cache");
		 libFilterList.add("jboss-common");
		 libFilterList.add("jboss-jmx");
		 libFilterList.add("jboss-system");
		 libFilterList.add("jgroups");
		 libFilterList.add("jta");
		 libFilterList.add("jcs");
		 libFilterList.add("junit");
		 libFilterList.add("odmg");
		 libFilterList.add("optional");
		 libFilterList.add("xalan");
		 libFilterList.add("xml-apis");
		 libFilterList.add("commons");
		 libFilterList.add("c3p0");
		 libFilterList.add("connector");
		 libFilterList.add("jboss-system");
		 libFilterList.add("asm-attrs");
		 libFilterList.add("jacc");
		 libFilterList.add("checkstyle");
		 libFilterList.add("log4j");
		 libFilterList.add("junit");
		 libFilterList.add("dom4j");
		 libFilterList.add("antlr");
		 libFilterList.add("cglib");
		 libFilterList.add("oscache");
		 libFilterList.add("asm");
		 libFilterList.add("ant-launcher");
		 libFilterList.add("jaas");
		 libFilterList.add("ant");
		 libFilterList.add("ant-antlr");
		 libFilterList.add("ant-junit");
		 libFilterList.add("ant-swing");
		 libFilterList.add("cleanimports");
		 libFilterList.add("xerces");
		 libFilterList.add("jaxen");
		 libFilterList.add("proxool");
		 libFilterList.add("concurrent");
		 libFilterList.add("jdbc2_0-stdext.jar");
	}
	
	
	
	public static ConsoleConfiguration findConsoleConfiguration(String name){
		return KnownConfigurations.getInstance().find(name);
	}
	
	// Returns null, after logging, when HibernateCore has no Hibernate project for the given one.
	public static ConsoleConfiguration getConsoleConfiguration(IProject project) {
		HibernateProject hibernateProject = HibernateCore.getHibernateProject(project);
		if(hibernateProject == null) {
			HibernateCore.getDefault().log("Hibernate context not available, this is not a hibernate project");
			return null;
		}
		return getConsoleConfiguration(hibernateProject);
	}
	
	public static ConsoleConfiguration getConsoleConfiguration(HibernateProject project){
		EclipseConsoleConfigurationPreferences preferences = getConsoleConfigurationPreferences(project);
		return new MEConsoleConfiguration(preferences);
	}
	
	// Passing true means the project's own library jars are left out; see getClassPaths.
	public static EclipseConsoleConfigurationPreferences getConsoleConfigurationPreferences(HibernateProject project){
		List classPaths = getClassPaths(project.getProject(), true);		
		IPath[] paths = (IPath[])classPaths.toArray(new IPath[classPaths.size()]);
		return getConsoleConfigurationPreferences(project, paths);
	}

	
	// Path order is source folders, then driver jars, then the output folder in the last slot when
	// outputPathFirst is true; e.g. two source folders, one jar and true give [src1, src2, jar,
	// out]. If the output location can't be read, that last slot stays null. A null driver adds no
	// jars.
	public static ConsoleConfiguration getConsoleConfiguration(HibernateProject project, ISQLDriver driver, boolean outputPathFirst){
		String[] jarFileNames = driver!=null ? driver.getJarFileNames() : new String[0];
		IPath[] driverPathList = new IPath[jarFileNames.length];
		for(int i=0; i<driverPathList.length; i++){
			driverPathList[i] = new Path(jarFileNames[i]);
		}
		IPath[] sourcePaths = getSrcClassPaths(project.getProject());
		IPath[] array = new IPath[sourcePaths.length + driverPathList.length + (outputPathFirst ? 1 : 0)];
		System.arraycopy(sourcePaths, 0, array, 0, sourcePaths.length);
		System.arraycopy(driverPathList, 0, array, sourcePaths.length, driverPathList.length);
		
		if(outputPathFirst) {
			//add output path
			IJavaProject jp = Util.getJavaProject(project.getProject());
			try {
				IPath outLoc = jp.getOutputLocation();
				array[array.length-1] = outLoc; 
			} catch (JavaModelException e) {
				HibernateCore.getDefault().log("Could not obtain output folder location", e);
			}
		}
		return getConsoleConfiguration(project, array);
	}
	
	private static ConsoleConfiguration getConsoleConfiguration(HibernateProject project, IPath[] paths) {
		EclipseConsoleConfigurationPreferences preferences = getConsoleConfigurationPreferences(project, paths);
		return new MEConsoleConfiguration(preferences);
	}
	
	// Uses the project name as the configuration name and the config file's workspace path, or
	// null when HibernateUtils finds none, together with an empty path array and the given class
	// path.
	private static EclipseConsoleConfigurationPreferences getConsoleConfigurationPreferences(HibernateProject project, IPath[] paths){
		String name = project.getName();
		IFile configFile = HibernateUtils.getConfigFile(project);
		return new EclipseConsoleConfigurationPreferences(name, false, "org.hibernate.eclipse.MEEntityResolver", configFile!=null ? configFile.getFullPath() : null, null, new IPath[0], paths);
	}

	// Climbs parents from the table node to the first DatabaseNode, then casts that node's parent
	// to SessionTreeNode to read its profile.
	public static ConnectionProfile getProfile(TableNode tNode) {
		IDatabaseModelElement parent = tNode;
		while(!(parent instanceof DatabaseNode)) {
			parent = parent.getParent();
		}
		IDatabaseModelElement sessionNode = parent.getParent();
		return (ConnectionProfile) ((SessionTreeNode)sessionNode).getProfile();
	}
	
	// Looks the driver up in SQL Explorer's driver model by the profile's driver identifier.
	public static ISQLDriver getDriver(ConnectionProfile cp){
		return SQLExplorerPlugin.getDefault().getDriverModel().getDriver(cp.getDriverIdentifier());
	}
	
	
	
	// Configuration errors are logged and swallowed, so the returned object may be unconfigured.
	private static Configuration getJDBCConfiguration(IFile configFile){
		Configuration cfg = new JDBCMetaDataConfiguration();
		try{
			cfg.configure(new File(configFile.getLocation().toString()));
		}catch(Exception e){
			HibernateCore.getDefault().log("Could not build configuration from config file");
		}
		return cfg;
	}
	
	// Runs configure inside an execution context built on a URLClassLoader over the project's
	// source folder locations; cfg is final so the anonymous Command can fill it, and failures are
	// only logged.
	private static Configuration getCompleteConfiguration(final IProject project, final IFile configFile) {
		final Configuration cfg = new Configuration();
		DefaultExecutionContext context = new DefaultExecutionContext(
				new URLClassLoader(getURLs(project)));
		context.execute(new Command() {
			public Object execute() {
				try{
					File f = new File(configFile.getLocation().toString());
					cfg.configure(f);
				}catch(Exception e){
					HibernateCore.getDefault().log("Could not build configuration from config file");
				}
				return null;					
			}								
		});		
		return cfg;		
	}
	
	
	
	// An entry whose portable string isn't a valid URL leaves null in its slot, so the result
	// always has the input's length.
	private static URL[] getURLsFromPaths(IPath[] paths){
		URL[] urls = new URL[paths.length];
		for(int i=0; i<paths.length; i++){
			try{
				urls[i] = new URL(paths[i].toPortableString());
			}catch(MalformedURLException e){
			}
		}
		return urls;
	}
	
	
	// Turns each source folder's workspace path into its file-system location and then a URL,
	// skipping other entry kinds. On a JDT or URL error the stack trace is printed and the URLs
	// collected so far are returned.
	private static URL[] getURLs(IProject project){

		IJavaProject jp = Util.getJavaProject(project);
		
		ArrayList resultList = new ArrayList();
		try{

            // With false, JDT throws JavaModelException instead of quietly skipping entries it
            // cannot resolve.
            IClasspathEntry[] cp = jp.getResolvedClasspath(false);
            for(int i=0; i<cp.length; i++){

                if(cp[i].getEntryKind() == IClasspathEntry.CPE_SOURCE){
                	IFile f = Util.getWorkspaceRoot().getFile(cp[i].getPath());
                    File lib = f.getLocation().toFile();
                    if(lib != null){
                            URL url = lib.toURL();
                            resultList.add(url);
                    }
                }
			}
		}catch(JavaModelException e){
			e.printStackTrace();
		}catch(MalformedURLException e){
			e.printStackTrace();
		}
		return (URL[])resultList.toArray(new URL[resultList.size()]);
	}


	// Returns the workspace-relative paths of the source folders only; if the classpath can't be
	// resolved the failure is logged and an empty array is returned.
	public static IPath[] getSrcClassPaths(IProject project) {
		IJavaProject jp = Util.getJavaProject(project);
		ArrayList resultList = new ArrayList();
        try{
            IClasspathEntry[] cp = jp.getResolvedClasspath(false);
            for(int i=0; i<cp.length; i++){
                if(cp[i].getEntryKind() == IClasspathEntry.CPE_SOURCE){
                        resultList.add(cp[i].getPath());
                }
            }
        }catch(JavaModelException e){
        	HibernateCore.getDefault().log("Cannot obtain project's classpath");
        }
        return (IPath[])resultList.toArray(new IPath[resultList.size()]);
	}

    // Collects, in classpath order, each source folder with its own output folder if set,
    // unfiltered library jars only when includeJavaProjectDeps is false, and everything a required
    // project yields, then appends this project's default output folder. Example: one source
    // folder with no own output, a required project P and default output /app/bin give [/app/src,
    // P's paths..., /app/bin].
    private static List getClassPaths(IProject project, boolean includeJavaProjectDeps){

		IJavaProject jp = Util.getJavaProject(project);
		ArrayList resultList = new ArrayList();
        try{
            IClasspathEntry[] cp = jp.getResolvedClasspath(false);
            for(int i=0; i<cp.length; i++){
                if(cp[i].getEntryKind() == IClasspathEntry.CPE_SOURCE){
                        resultList.add(cp[i].getPath());
                        IPath loc = cp[i].getOutputLocation();
                        if(loc != null) {
                            resultList.add(loc);
                        }
                }else if(!includeJavaProjectDeps && cp[i].getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
                    String fileName = cp[i].getPath().lastSegment();
                    if(!Util.isNullOrEmpty(fileName)) {
                        if(!filterFile(fileName)) {
                            resultList.add(cp[i].getPath());
                        }
                    }
                }

                if(cp[i].getEntryKind() == IClasspathEntry.CPE_PROJECT){
                    String projectName = cp[i].getPath().segment(0);
                	IProject depProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                	if (depProject.exists()) {
						// Dependency projects are walked with true, so their library jars are
						// never added; a required project that doesn't exist is skipped.
						resultList.addAll(getClassPaths(depProject, true));
                	}
                }
             }

            // Appended after all entries, so each recursion level adds its own project's default
            // output last.
            resultList.add(Util.getJavaProject(project).getOutputLocation());
            
        }catch(JavaModelException e){
        	HibernateCore.getDefault().log("Cannot obtain project's classpath");
        }
        return resultList;

    }
    
    // Returns true when fileName starts with any listed prefix; e.g. "commons-logging.jar" matches
    // "commons" and is dropped, while "hibernate3.jar" matches none and is kept.
    private static boolean filterFile(String fileName) {
        boolean filter = false;
        Iterator it = libFilterList.iterator();
        while(it.hasNext()) {
            String prefix = (String) it.next();
            if(fileName.startsWith(prefix)) {
                filter = true;
                break;
            }
        }
        return filter;
    }
       

	
}
