/*
 * Reads the raw bytes of a JDT class file, either from its entry in the jar behind a
 * JarPackageFragmentRoot or from its workspace file resource. The element overload works out the
 * jar path and entry name, or opens the resource stream, and then delegates to the path or stream
 * overload. Each overload returns null rather than throwing when there is no root, the entry is
 * missing, or an I/O or CoreException occurs.
 */
package com.privavik.eclipse.hibernate.tool;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.compiler.util.SuffixConstants;
import org.eclipse.jdt.internal.core.JarPackageFragmentRoot;
import org.eclipse.jdt.internal.core.JavaModelManager;
import org.eclipse.jdt.internal.core.PackageFragment;
import org.eclipse.jdt.internal.core.util.Util;

public class METoolFactory {
	public static byte[] createDefaultClassFileReader(IClassFile classFile, int offset) {
		IPackageFragmentRoot root = (IPackageFragmentRoot) classFile.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
		if (root != null) {
			try {
				if (root instanceof JarPackageFragmentRoot) {
					String jarPath = null;
					ZipFile jar = null;
					try {
						jar = ((JarPackageFragmentRoot) root).getJar();
						// Only the jar's path is kept: the model's handle is released in finally,
						// and the path overload reopens the jar.
						jarPath = jar.getName();
					} finally {
						JavaModelManager.getJavaModelManager().closeZipFile(jar);						
					}
					PackageFragment pkg = (PackageFragment) classFile.getParent();
					String classFileName = classFile.getElementName();
					// Joins the package segments with '/' and appends the class file name, so
					// ["org","x"] and "A.class" give "org/x/A.class".
					String entryName = Util.concatWith(pkg.names, classFileName, '/');
					return createDefaultClassFileReader(jarPath, entryName, offset);
				} else {
					InputStream stream = null;
					try {
						IFile file = (IFile)classFile.getResource();
						stream = file.getContents();
						// The stream is closed in finally after its bytes are read, and any
						// failure to close is dropped.
						return createDefaultClassFileReader(stream, offset);
					} finally {
						try {
							if (stream != null)
								stream.close();
						} catch(IOException e) {
							// ignore
						}
					}
				}
			} catch (CoreException e) {
				// ignore
			}
		}
		return null;
	}

	
	/**
	 * Creates a classfile reader from a jar file name and an internal path to the class file inside the jar.
	 */
	public static byte[] createDefaultClassFileReader(String jarName, String entryPath, int offset) {
		ZipFile jar = null;
		try {
			if (JavaModelManager.ZIP_ACCESS_VERBOSE) {
				System.out.println("(" + Thread.currentThread() + ") [ToolFactory.createDefaultClassFileReader()] Creating ZipFile on " + jarName); //$NON-NLS-1$ //$NON-NLS-2$
			}
			jar = new ZipFile(jarName);
			ZipEntry entry = jar.getEntry(entryPath);
			// An entry that is present but lacks the class-file suffix still returns null.
			if (entry != null && entryPath.toLowerCase().endsWith(SuffixConstants.SUFFIX_STRING_class)) {
				return org.eclipse.jdt.internal.compiler.util.Util.getZipEntryByteContent(entry, jar);
			}
		} catch (IOException e) {
		} finally {
			if (jar != null)
				try {
					// The jar opened here is closed whether or not reading succeeded.
					jar.close();
				} catch (IOException e) {}
		}
		return null;
	}
	/**
	 * Creates a classfile reader from an inputStream
	 */
	public static byte[] createDefaultClassFileReader(InputStream stream, int offset) {
		try {
			return org.eclipse.jdt.internal.compiler.util.Util.getInputStreamAsByteArray(stream);
		} catch (IOException e) {
		}
		return null;
	}
}
