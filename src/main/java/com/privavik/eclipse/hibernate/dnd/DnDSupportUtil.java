/*
 * Adds dropped workspace files as mapping entries of a Hibernate configuration. addFiles collects
 * the resource paths already mapped and looks for a lone placeholder mapping. It then passes each
 * resource to addMapping, which rejects non-files, files without a mapping content type and files
 * off the Java classpath, and otherwise adds the classpath-relative path if it is new. The
 * rejection messages are joined and shown in a single warning dialog handed to
 * SWTUtil.postOnDisplayQueue.
 */
package com.privavik.eclipse.hibernate.dnd;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HibernateConfigProvider;
import com.privavik.eclipse.hibernate.util.JavaUtils;
import com.privavik.eclipse.integration.Integrator;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Node;

public class DnDSupportUtil {

	/**
	 * Two content types are checked; isMappingFile tests the second one for null before using it.
	 */
	public static final IContentType MAPPING_CONTENT_TYPE =
	  Platform.getContentTypeManager().getContentType(
			  Integrator.decoratePluginId_3271("org.hibernate.eclipse.mapper.content-type.hbm.xml")); //$NON-NLS-1$
	
	public static final IContentType MAPPING_CONTENT_TYPE_HT =
	  Platform.getContentTypeManager().getContentType(
			  "org.hibernate.eclipse.mapper.content-type.hbm.xml"); //$NON-NLS-1$
	
	public static void addFiles(IResource[] resources,
			                   IHibernateConfiguration config, final Shell shell, IProject project) throws CoreException {
		List mappings = config.getMappings();
		// A TreeSet of path strings gives exact-match lookups when deciding whether a file is
		// already mapped.
		Set existingMappings = new TreeSet();
		// the node for the dummy mapping
		Object dummyNode = findDummyMapping(mappings);
		// extract the mappings paths
		Iterator nodeIt = mappings.iterator();
		while(nodeIt.hasNext()) {
			// Mappings are handled as DOM nodes; entries without a resource attribute are left out
			// of the set.
			Node mappingNode = (Node)nodeIt.next();
			String mappingPath = extractMappingPath(mappingNode);
			if(mappingPath != null) {
				existingMappings.add(mappingPath);
			}
		}
		
		IJavaProject jproject = JavaCore.create(project);
		
		final StringBuffer warningMessage = new StringBuffer();
		for(int i = 0; i < resources.length; i++) {
			final String msg = addMapping(config, dummyNode, jproject, resources[i], existingMappings);
			if(msg != null) {
				// Messages are separated by newlines, so three rejected files give three lines in
				// one dialog.
				if(warningMessage.length() > 0) warningMessage.append('\n');
				warningMessage.append(msg);
			}
		}
		
		if(warningMessage.length() > 0) {
			SWTUtil.postOnDisplayQueue(new Runnable() {
				public void run() {
					MessageDialog.openWarning(shell, 
							Messages.DnDSupportUtil_dialog_warning_title_hibernate,
							warningMessage.toString());
				}
			});
		}
	}

	private static String addMapping(IHibernateConfiguration config, 
			                         Object dummyMapping,
			                         IJavaProject jproject,
			                         IResource resource, 
			                         Set existingMappings) throws CoreException {
		// Each rejection returns a message naming the resource by its project-relative path; null
		// means the file was added or was already present.
		if(resource.getType() != IResource.FILE) {
			return MessageFormat.format(Messages.DnDSupportUtil_message_resource_not_mapping_file,
					resource.getProjectRelativePath().toOSString());
		}
		IFile file = (IFile)resource; 
		// files of unknown content type have no content description
		IContentDescription description = file.getContentDescription();
		if(description == null || !isMappingFile(description.getContentType())) {
			return MessageFormat.format(Messages.DnDSupportUtil_message_resource_not_mapping_file,
					resource.getProjectRelativePath().toOSString());
		}
		if(!jproject.isOnClasspath(file)) {
			return MessageFormat.format(Messages.DnDSupportUtil_message_resource_not_on_cp, 
					resource.getProjectRelativePath().toOSString());
		}
		
		String relPath = JavaUtils.getClassPathRelativePath(jproject, file).toString();
		// A path already in existingMappings is accepted without adding a duplicate entry.
		if(!existingMappings.contains(relPath)) {
			// The placeholder is removed before the real mapping is created, so the configuration
			// does not keep it next to real paths.
			if(dummyMapping != null) {
				config.removeMapping(dummyMapping);
			}
			config.createMapping(relPath);
		}
		return null;
	}
	
	private static boolean isMappingFile(IContentType contentType) {
		if(contentType != null && (contentType.isKindOf(MAPPING_CONTENT_TYPE)
				|| MAPPING_CONTENT_TYPE_HT != null && contentType.isKindOf( MAPPING_CONTENT_TYPE_HT))) {
			return true;
		}
		return false;
	}
	
	private static String extractMappingPath(Node mappingNode) {
		Node resNode = mappingNode.getAttributes().getNamedItem(HibernateConfigProvider.RESOURCE);
		return resNode != null ? resNode.getNodeValue() : null;
	}
	
	/**
	 * The placeholder counts only when it is the sole mapping; with zero or two or more mappings,
	 * null is returned.
	 */
	private static Object findDummyMapping(List mappings) {
		Object result = null;
		if(mappings.size() == 1) {
			Node mappingNode = (Node)mappings.get(0);
			if(IHibernateConfiguration.DUMMY_MAPPING_PATH.equalsIgnoreCase(extractMappingPath(mappingNode))) {
				result = mappingNode;
			}
		}
		return result;
	}
}
