/*
 * Wraps a workspace XML file through its SpringBeansConfigFile parent, passing false to it, and
 * exposes the parsed DOM document of the parent's xmlModel.
 */
package com.privavik.eclipse.hibernate.util;

import com.privavik.eclipse.springhibernate.configuration.SpringBeansConfigFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;

public class HibernateREFile extends SpringBeansConfigFile {

	public HibernateREFile(IFile file) {
		super(file, false);
	}
	
	public IDOMDocument getXMLDocument(){
		return xmlModel.getDocument();
	}

}
