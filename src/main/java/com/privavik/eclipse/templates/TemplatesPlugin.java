package com.privavik.eclipse.templates;

import com.privavik.eclipse.hibernate.core.HibernateCore;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps the named templates of the plug-ins' template libraries. A library is an XML file in a
 * plug-in, for example
 * <pre>
 * &lt;templates&gt;
 *   &lt;template name="hibernatecfgxml" file="templates/hibernate.cfg.xml.vm"/&gt;
 * &lt;/templates&gt;
 * </pre>
 * where each file is a Velocity template in the same plug-in.
 */
public class TemplatesPlugin {

  private static TemplatesPlugin plugin;

  /** template name -> URL of the template file */
  private final Map templates = new HashMap();

  public static synchronized TemplatesPlugin getDefault() {
    if (plugin == null)
      plugin = new TemplatesPlugin();
    return plugin;
  }

  /**
   * Reads the library at libraryPath in the plug-in pluginId. Registering a library again replaces
   * its names. Failures are logged.
   */
  public void registerTemplateLibrary(String libraryPath, String pluginId) {
    try {
      Bundle bundle = Platform.getBundle(pluginId);
      URL library = bundle == null ? null : bundle.getEntry(libraryPath);
      if (library == null)
        throw new IllegalArgumentException("No template library " + libraryPath + " in " + pluginId);
      InputStream in = library.openStream();
      NodeList list;
      try {
        list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
            .getElementsByTagName("template");
      } finally {
        in.close();
      }
      for (int i = 0; i < list.getLength(); i++) {
        Element template = (Element) list.item(i);
        URL url = bundle.getEntry(template.getAttribute("file"));
        if (url == null)
          throw new IllegalArgumentException("Missing template file " + template.getAttribute("file"));
        synchronized (templates) {
          templates.put(template.getAttribute("name"), url);
        }
      }
    } catch (Exception e) {
      HibernateCore.error("Unable to register template library " + libraryPath, e);
    }
  }

  /**
   * Returns the URL of the registered template, or null when no library names it.
   */
  public URL getTemplate(String name) {
    synchronized (templates) {
      return (URL) templates.get(name);
    }
  }
}
