/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: images of the console bundle by
 * key, from icons/<key in lower case>.gif.
 */
package org.hibernate.eclipse.console.utils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.hibernate.eclipse.console.HibernateConsolePlugin;

public class EclipseImages {

  public static ImageDescriptor getImageDescriptor(String key) {
    return AbstractUIPlugin.imageDescriptorFromPlugin(HibernateConsolePlugin.ID,
        "icons/" + key.toLowerCase() + ".gif");
  }
}
