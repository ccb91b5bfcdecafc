package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * A project holding a web application: a web root folder with a WEB-INF folder.
 */
public interface IWebProject {

  IProject getProject();

  /**
   * The web root, relative to the project, e.g. WebRoot.
   */
  IPath getWebRootPath();
}
