/*
 * Class loader that, after normal parent delegation fails, tries the loaders of classes on the
 * current call stack and an optional project loader, then defines classes directly from the class
 * files of an Eclipse Java project and its dependent projects. Resource lookups follow the same
 * stack loaders, then scan the project's classpath folders and jars, caching hits and misses by
 * name. Only the IJavaProject constructor walks the raw classpath, filling jarList and
 * dependentProjects, which loadClass and findInProject later read.
 */
package com.privavik.eclipse.hibernate.tool;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.osgi.framework.BundleReference;

/**
 * Custom ClassLoader which helps to get classes
 * 
 */
public class MEContextFinder extends ClassLoader implements PrivilegedAction {

	/**
	 * Filled as a side effect of getJarPaths; loadClass searches it in order when the main project
	 * has no matching type.
	 */
	private List dependentProjects = new ArrayList();

	/**
	 * Cache for findInProject from name to URL; a stored null is returned as is, with no new
	 * search.
	 */
	private Map foundedResources = new HashMap();

	/**
	 * Names already searched without result; nothing here removes entries, so a miss lasts for the
	 * life of the instance.
	 */
	private List notFoundedResources = new ArrayList();

	/**
	 * Tried after all stack loaders, as the last entry of the list built by basicFindClassLoaders.
	 */
	private ClassLoader projectClassLoader;

	private IJavaProject javaProject;

	/**
	 * Set only by the IJavaProject constructor, and empty otherwise. It holds library, variable and
	 * container paths plus those of dependent projects.
	 */
	private List jarList = new ArrayList();

	// ClassLoader for this class
	static ClassLoader finderClassLoader;

	// SecurityManager for access to getClassContext()
	static Finder contextFinder;

	// SecurityManager subclass
	private static final class Finder extends SecurityManager {
		/**
		 * Widens the protected stack query to public so basicFindClassLoaders can read the classes
		 * of the calling frames.
		 */
		public Class[] getClassContext() {
			return super.getClassContext();
		}
	}

	static {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				finderClassLoader = MEContextFinder.class
						.getClassLoader();
				contextFinder = new Finder();
				return null;
			}
		});
	}

	public MEContextFinder(ClassLoader parent, ClassLoader projectClassLoader) {
		super(parent);
		this.projectClassLoader = projectClassLoader;
	}

	/**
	 * The classpath is read once here, so later classpath changes are not seen by this instance.
	 */
	public MEContextFinder(ClassLoader parent, IJavaProject project) {
		super(parent);
		this.javaProject = project;
		this.jarList = getJarPaths(this.javaProject);
	}

	public MEContextFinder(ClassLoader parent) {
		super(parent);
	}

	// get the context ClassLoader
    ArrayList basicFindClassLoaders() {

		// The SecurityManager is used to get the classes on the call stack.
		Class[] classContext = contextFinder.getClassContext();
		ArrayList loaders = new ArrayList(1);
		// start at 1 to skip the Finder itself
		for (int i = 1; i < classContext.length; i++) {
			ClassLoader loader = classContext[i].getClassLoader();
			Class caller = classContext[i];
			// Skips frames of this class, bootstrap classes whose loader is null, and this loader
			// itself, so the search never calls back into itself.
			if (caller == MEContextFinder.class || loader == null
					|| loader == this)
				continue;
			if (checkClassLoader(loader)) {
				loaders.add(loader);
			}
			// The walk stops at the loader of this class or at an OSGi bundle loader, after
			// possibly adding it, so frames further out are not examined.
			if (loader == finderClassLoader
					|| loader instanceof BundleReference) {
				break;
			}
		}
		if (projectClassLoader != null)
			loaders.add(projectClassLoader);
		return loaders;
	}

	private boolean checkClassLoader(ClassLoader check) {
		// The parent was already asked by super.loadClass, and a loader whose chain of parents
		// reaches this one would delegate back here and recurse.
		if (check == null || check == getParent())
			return false;
		// Sanity check, prevent circular MEClassLoader instances
		ClassLoader p = check.getParent();
		while (p != null) {
			if (p == this)
				return false;
			p = p.getParent();
		}
		return true;
	}

	private ArrayList findClassLoaders() {
		// Under a security manager the stack walk runs through doPrivileged with this object's run
		// method.
		if (System.getSecurityManager() == null)
			return basicFindClassLoaders();
		else
			return (ArrayList) AccessController.doPrivileged(this);
	}

	public Object run() {
		return basicFindClassLoaders();
	}

    /**
     * Lookup order is the parent, then the stack and project loaders, then the Java model; the
     * method is synchronized on this loader, so loads on one instance run one at a time.
     */
    protected synchronized Class loadClass(String name, boolean resolve)
            throws ClassNotFoundException {

		Class clazz = null;
		try {
			clazz = super.loadClass(name, resolve);
		} catch (ClassNotFoundException e1) {
			// keep on
		}

		if (clazz == null) {
			ArrayList loaders = findClassLoaders();
			for (Iterator i = loaders.iterator(); i.hasNext();) {
				ClassLoader cl = (ClassLoader) i.next();
				try {
					clazz = cl.loadClass(name);
					if (clazz != null) {
						break;
					}
				} catch (ClassNotFoundException e) {
					// try the next loader
				}
			}
		}

		if (clazz == null) {
			// Any failure here, for example when no project or no type was found, is swallowed,
			// leaving clazz null so the method ends in ClassNotFoundException.
			try {
				IType type = javaProject.findType(name);
				if (type == null) {
					Iterator iterator = dependentProjects.iterator();
					while (iterator.hasNext()) {
						IJavaProject dependentProject = (IJavaProject) iterator
								.next();
						type = dependentProject.findType(name);
						if (type != null) {
							break;
						}
					}
				}
				byte[] bytes = METoolFactory
						.createDefaultClassFileReader(type.getClassFile(),
								65535);
				// A class defined here belongs to this loader, so the classes it references are
				// loaded through this method too.
				clazz = defineClass(name, bytes, 0, bytes.length);
				if (resolve) {
					resolveClass(clazz);
				}
			} catch (Exception e) {
				// ignore
			}
		}
		if (clazz == null) {
			throw new ClassNotFoundException(name);
		} else {
			return clazz;
		}
	}

	/**
	 * Stack and project loaders answer first, then the project classpath scan, then the inherited
	 * lookup.
	 */
	protected URL findResource(String resource) {
		ArrayList loaders = findClassLoaders();
		for (Iterator i = loaders.iterator(); i.hasNext();) {
			ClassLoader cl = (ClassLoader) i.next();
			URL resourceURL = cl.getResource(resource);
			if (resourceURL != null) {
				return resourceURL;
			}
		}
		URL url = findInProject(resource);
		if (url != null) {
			return url;
		}
		return super.findResource(resource);
	}

	/**
	 * Returns the first non-empty enumeration without merging results of several loaders; the
	 * project classpath is not scanned here.
	 */
	protected Enumeration findResources(String resource) throws IOException {
		ArrayList loaders = findClassLoaders();
		for (Iterator i = loaders.iterator(); i.hasNext();) {
			ClassLoader cl = (ClassLoader) i.next();
			Enumeration resources = cl.getResources(resource);
			if (resources != null) {
				if (resources.hasMoreElements())
					return resources;
			}
		}
		return super.findResources(resource);
	}

	private URL findInProject(String name) {
		if (foundedResources.containsKey(name)) {
			return (URL) foundedResources.get(name);
		}
		if (notFoundedResources.contains(name)) {
			return null;
		}
		for (Iterator iterator = jarList.iterator(); iterator.hasNext();) {
			URL url = null;
			IPath jarPath = (IPath) iterator.next();
			File jarFile = getRawLocationFile(jarPath);
			// A classpath folder is checked for the name relative to it; on Windows the URL gets a
			// slash before the drive letter, as in file:/C:\work\bin\a.xml.
			if (jarFile.exists() && jarFile.isDirectory()) {
				File targetFile = new File(jarFile, name);
				if (targetFile.exists()) {
					try {
						if (Util.isWindowsPlatform()) {
							url = new URL("file:/"
									+ targetFile.getAbsolutePath());
						} else {
							url = new URL("file:"
									+ targetFile.getAbsolutePath());
						}
						foundedResources.put(name, url);
						return url;
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
				continue;
			}
			if(!jarFile.exists()) {
				continue;
			}
			JarFile jar;
			try {
				jar = new JarFile(jarFile);
				Enumeration entries = jar.entries();
				for (; entries.hasMoreElements();) {
					JarEntry entry = (JarEntry) entries.nextElement();
					// Entry names are compared exactly, so a name with a leading slash never
					// matches.
					if (entry.getName().equals(name)) {
						url = null;
						// On Windows the entry is copied to disk and a file URL returned;
						// elsewhere a jar: URL into the archive is built, e.g.
						// jar:file:/libs/a.jar!/x/b.xml.
						if (Util.isWindowsPlatform()) {
							url = unpackResource(entry, jar, jarFile);
						} else {
							url = new URL("jar:file:"
									+ jarFile.getAbsolutePath() + "!/" + name);
						}
						jar.close();
						foundedResources.put(name, url);
						return url;
					}
				}
				jar.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Reached only when no folder or jar held the name, so the miss is remembered.
		notFoundedResources.add(name);
		return null;
	}

	private URL unpackResource(JarEntry resource, JarFile jar, File jarFile)
			throws ClassNotFoundException {

		// Extracts into root, base unpack folder, project name, then the jar name rewritten by
		// getOutputFile, and returns a file URL to the copy, or null when that folder cannot be
		// prepared or the URL is malformed.
		File rootFile = HibernateCore.getRootFile();

		File projectsDir = makeNewDirectory(rootFile, HibernateCore.getBaseUnpackFile());

		File projectDir = makeNewDirectory(rootFile, new File(projectsDir ,
				javaProject.getProject().getName()));

		File unpackingFolder = null;
		try {
			unpackingFolder = getDestination(projectDir, jarFile);
		} catch (IOException e) {
			return null;
		}

		// Throws ClassNotFoundException when the target file cannot be created.
		unpackResource(resource, unpackingFolder, jar, jarFile);

		URL url = null;
		try {
			if (Util.isWindowsPlatform()) {
				url = new URL("file:/"
						+ unpackingFolder.getAbsolutePath() + "/"
						+ resource.getName());
			} else {
				url = new URL("file:"
						+ unpackingFolder.getAbsolutePath() + "/"
						+ resource.getName());
			}
		} catch (MalformedURLException mauex) {
			return null;
		}

		return url;
	}

	private void unpackResource(JarEntry resource, File dir, JarFile jar,
			File jarFile) throws ClassNotFoundException {
		String currentDirName = "";
		File currentDir = dir;
		String separator = "/";
		String resourceName = resource.getName();
		// Creates one folder per path segment: for org/x/a.xml it makes org, then org/x, leaving
		// a.xml as the file name.
		while (resourceName.indexOf(separator) > -1) {
			currentDirName = resourceName.substring(0, resourceName
					.indexOf(separator));
			File file = new File(currentDir, currentDirName);
			file = makeNewDirectory(currentDir, file);
			resourceName = resourceName.substring(resourceName
					.indexOf(separator) + 1);
			currentDir = file;
		}

		InputStream is = null;
		OutputStream os = null;
		try {
			is = jar.getInputStream(resource);
			
			File targetFile = new File(currentDir, resourceName);
			
			// The copy is rewritten only when missing or older than the jar; a copy that is new
			// enough is left as it is and nothing is read.
			if(!targetFile.exists()
					|| targetFile.lastModified() < jarFile.lastModified()){
				targetFile.delete();
				boolean newFile = targetFile.createNewFile();
				if(!newFile) {
					throw new ClassNotFoundException(
					"Could not resolve classpaths (can't create file "
							+ jarFile.getName() + ")");  		
				}
			}else {
				return;
			}
			
			os = new FileOutputStream(targetFile);
			int b = 0;
			while ((b = is.read()) != -1) {
				os.write(b);
			}
		} catch (FileNotFoundException fnfex) {
			fnfex.printStackTrace();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignore) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	private File getDestination(File dest, File jarFile) throws IOException {
		// An existing folder is returned unchanged; otherwise the path is cleared and created with
		// its parents.
		File directory = new File(dest, getOutputFile(jarFile.getName()));
		if (directory.exists()
				|| jarFile.lastModified() < directory.lastModified())
			return directory;
		HibernateCore.deleteDirectory(directory);
		directory.mkdirs();
		return directory;
	}

	private String getOutputFile(String file) {
		if (file == null) {
			return null;
		}
		// For example lib-1.0.jar becomes lib-1_0; a null name stays null.
		if (file.endsWith(".jar")) {
			file = file.substring(0, file.length() - 4);
		}
		return file.replace('.', '_');
	}

	private File makeNewDirectory(File baseDir, File newDir) {
		// A plain file at the path is deleted first so the path can become a folder.
		if (!newDir.isDirectory()) {
			newDir.delete();
		}
		if (!newDir.exists()) {
			newDir.mkdirs();
		}
		return newDir;
	}

	private File getRawLocationFile(IPath path) {
		// A path naming a workspace member maps to that member's filesystem location; any other
		// path, such as an external jar, is used as a filesystem path directly.
		IResource jarResource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
        
		File jarFile = null;
		
		if (jarResource != null) {
			jarFile = ResourcesPlugin.getWorkspace().getRoot().findMember(
					path).getLocation().toFile();
		} else {
			jarFile = path.toFile();
		}
		return jarFile;
	}

	private List getJarPaths(IJavaProject javaProject) {
        ArrayList result = new ArrayList();
		try {
            IClasspathEntry[] classpathEntries = javaProject.getRawClasspath();
			// Library and variable entries are resolved and added, project entries add the project
			// to dependentProjects and recurse into its classpath, and source entries add nothing.
			for (int i = 0; i < classpathEntries.length; i++) {
				IClasspathEntry classpathEntry = classpathEntries[i];
				if (classpathEntry.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
					addClassPath(result, JavaCore
							.getResolvedClasspathEntry(classpathEntry));
				}
				if (classpathEntry.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
					IPath path = JavaCore.getResolvedClasspathEntry(
							classpathEntry).getPath();
					String projectName = path.segment(0);
					IProject project = ResourcesPlugin.getWorkspace().getRoot()
							.getProject(projectName);
					if (project.exists()) {
						IJavaProject dependentProject = JavaCore.create(project);
						if (dependentProject.exists()) {
							dependentProjects.add(dependentProject);
                            result.addAll(getJarPaths(dependentProject));
						}
					}
				}
				if (classpathEntry.getEntryKind() == IClasspathEntry.CPE_VARIABLE) {
					addClassPath(result, JavaCore
							.getResolvedClasspathEntry(classpathEntry));
				}
				if (classpathEntry.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
                    // Containers are expanded into their entries, except the JRE container and
                    // containers whose path contains a fixed marker string.
                    if (!classpathEntry.getPath().toString().endsWith(
                            "JRE_CONTAINER")) { //$NON-NLS-1$
						if (classpathEntry.getPath().toString().indexOf(
								"MYECLIPSE") == -1) {
							IClasspathContainer cpContainer = JavaCore
									.getClasspathContainer(classpathEntry
											.getPath(), javaProject);
							IClasspathEntry[] cpContainerEntries = cpContainer
									.getClasspathEntries();
							for (int k = 0; k < cpContainerEntries.length; k++) {
								addClassPath(result, cpContainerEntries[k]);
							}
						}
					}

				}
			}
		} catch (JavaModelException e) {
			// After this failure the paths gathered so far are returned.
			HibernateCore.getDefault().log(
					"Cannot obtain project's classpath");
		}
        return result;
	}

	private void addClassPath(ArrayList result, IClasspathEntry entry) {
        IPath path = entry.getPath();
        String lastSegment = path.lastSegment();
        // Paths without a non-empty last segment are left out.
        if(lastSegment != null && lastSegment.length() > 0)
        	result.add(path);
    }

}
