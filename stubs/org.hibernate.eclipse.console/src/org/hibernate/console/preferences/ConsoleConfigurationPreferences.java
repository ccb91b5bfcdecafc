/*
 * Stand-in for the Hibernate Tools interface of this name: what a console configuration is built
 * from.
 */
package org.hibernate.console.preferences;

import java.io.File;
import java.net.URL;

public interface ConsoleConfigurationPreferences {

  String getName();

  /** The hibernate.cfg.xml file, or null when there is none. */
  File getConfigXMLFile();

  /** Class name of the SAX entity resolver for the XML files, or null for Hibernate's own. */
  String getEntityResolverName();

  /** Class path of the project: its output folders and jars. */
  URL[] getCustomClassPathURLS();
}
