package com.privavik.eclipse.j2eedt.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;

/**
 * What the tools know of the workspace's J2EE projects. A web project is an open project with
 * WEB-INF under one of the usual web roots; an EJB 3 project is one with the WTP EJB facet at
 * version 3 or later.
 */
public class J2EECore {

  private static final J2EECore INSTANCE = new J2EECore();

  private static final String[] WEB_ROOTS = { "WebRoot", "WebContent", "src/main/webapp" };

  private J2EECore() {
  }

  public static J2EECore getDefault() {
    return INSTANCE;
  }

  /**
   * The web project view of the project, or null when it is not a web project.
   */
  public IWebProject getWebProject(final IProject project) {
    if (project == null || !project.isOpen())
      return null;
    for (int i = 0; i < WEB_ROOTS.length; i++) {
      final IPath webRoot = new Path(WEB_ROOTS[i]);
      if (project.getFolder(webRoot.append("WEB-INF")).exists()) {
        return new IWebProject() {
          public IProject getProject() {
            return project;
          }

          public IPath getWebRootPath() {
            return webRoot;
          }
        };
      }
    }
    return null;
  }

  /**
   * The web projects of the workspace, as IWebProject.
   */
  public List getWebProjectsList() {
    IProject[] projects = Util.getWorkspaceRoot().getProjects();
    List result = new ArrayList();
    for (int i = 0; i < projects.length; i++) {
      IWebProject webProject = getWebProject(projects[i]);
      if (webProject != null)
        result.add(webProject);
    }
    return result;
  }

  public IJavaProject[] getJavaProjects() {
    return JavaMetaUtils.getJavaProjects();
  }

  /**
   * True when the named project's WTP facet file lists the facet jst.ejb at version 3 or later.
   */
  public boolean isEJB3Project(String projectName) {
    IProject project = Util.getProject(projectName);
    if (project == null || !project.isOpen())
      return false;
    IFile facets = project.getFile(".settings/org.eclipse.wst.common.project.facet.core.xml");
    if (!facets.exists())
      return false;
    try {
      InputStream in = facets.getContents();
      try {
        NodeList installed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
            .getElementsByTagName("installed");
        for (int i = 0; i < installed.getLength(); i++) {
          Element facet = (Element) installed.item(i);
          if ("jst.ejb".equals(facet.getAttribute("facet"))
              && Character.getNumericValue(facet.getAttribute("version").charAt(0)) >= 3)
            return true;
        }
      } finally {
        in.close();
      }
    } catch (Exception e) {
      // unreadable facet file: not an EJB 3 project
    }
    return false;
  }
}
