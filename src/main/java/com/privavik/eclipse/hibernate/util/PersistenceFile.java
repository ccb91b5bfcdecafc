/*
 * Wraps a JPA persistence.xml file on top of the inherited Spring config file and its DOM model. A
 * static lookup finds the file under META-INF in the project's source roots, and the instance
 * methods then read the unit name and listed entity classes from xmlModel or add class entries to
 * it. Entity reading and adding use only the first persistence-unit element.
 */
package com.privavik.eclipse.hibernate.util;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springhibernate.configuration.SpringBeansConfigFile;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PersistenceFile extends SpringBeansConfigFile
{
	public PersistenceFile(IFile file, boolean readOnly)
	{
		super(file, false, readOnly);
	}
	
	/**
	 * Source roots are tried in the order given, and the first existing META-INF/persistence.xml
	 * wins. Returns null if no root has one.
	 */
	public static IFile locatePersistenceFile(IProject project)
	{
		IJavaProject javaProject = Util.getJavaProject(project);
		IPath sourceRoots[] = JavaMetaUtils.getSourcePackageFragmentRootPaths(javaProject);
		for(int i=0;i<sourceRoots.length;i++)
		{
			IFile jpaPropFile = project.getFile(sourceRoots[i].append(new Path("META-INF/persistence.xml")));
			if(jpaPropFile!=null && jpaPropFile.exists())
				return jpaPropFile;
		}
		return null;				
	}
	
	/**
	 * In DOM, element nodes always return an attribute map, so this returns the name of the first
	 * persistence-unit element. Returns null when the document has no persistence-unit element.
	 */
	public String getPUName()
	{
		Document doc = xmlModel.getDocument();
		NodeList puNodes = doc.getElementsByTagName("persistence-unit");
		for(int i=0;i<puNodes.getLength();i++)
		{
			Node puNode = puNodes.item(i);
			NamedNodeMap puAttributes = puNode.getAttributes();
			if(puAttributes!=null)
			{
				Node nameNode = puAttributes.getNamedItem("name");
				return nameNode.getNodeValue(); 
			}
		}
		return null;
	}

	/**
	 * A class element counts only when its first child is a text node, and that text is taken as
	 * is. The set drops duplicate names, and the result is empty when there is no persistence
	 * unit.
	 */
	public Set getEntityClasses()
	{
		Element puEl = (Element)this.xmlModel.getDocument().getElementsByTagName("persistence-unit").item(0);
		Set classes = new HashSet();
		if(puEl!=null)
		{
			NodeList entities = puEl.getElementsByTagName("class");
			for(int i = 0;i<entities.getLength();i++)
			{
				Node entityNode = entities.item(i);
				Node classNameNode = entityNode.getFirstChild();
				if(classNameNode!=null && classNameNode.getNodeType()==Node.TEXT_NODE)
				{
					classes.add(classNameNode.getNodeValue());
				}
			}
			return classes;
		}
		else
			return classes;
	}

	/**
	 * New class elements go before exclude-unlisted-classes, or else before properties. When
	 * neither exists, the reference node stays null and insertBefore appends at the end of the
	 * unit. Either way, the classes land ahead of those later elements. No check is made against
	 * classes already listed, and nothing happens when there is no persistence unit.
	 */
	public void addEntities(List newMappingFiles)
	{
		if(newMappingFiles.size()==0)
			return ;
		Document doc = xmlModel.getDocument();
		Element puEl = (Element)doc.getElementsByTagName("persistence-unit").item(0);

		if(puEl!=null)
		{
			Node refNode = null;
			NodeList excludeUnlistedClasses = puEl.getElementsByTagName("exclude-unlisted-classes");
			NodeList properties = puEl.getElementsByTagName("properties");
			if(excludeUnlistedClasses.getLength()>0)
				refNode = excludeUnlistedClasses.item(0);
			else if(properties.getLength()>0)
				refNode = properties.item(0);
			for(Iterator it = newMappingFiles.iterator();it.hasNext();)
			{
				Element mappingNode = doc.createElement("class");
					mappingNode.appendChild(doc.createTextNode((String)it.next()));
					puEl.insertBefore(mappingNode, refNode);
			}
			format(puEl);
		}
	}

}
