/* Stand-in for the Spring IDE class of this name: the Spring project nature id and logging. */
package org.springframework.ide.eclipse.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class SpringCore {

  public static final String PLUGIN_ID = "org.springframework.ide.eclipse";

  /** Id of the project nature registered in this bundle's plugin.xml. */
  public static final String NATURE_ID = "org.springframework.ide.eclipse.core.springnature";

  public static void log(String message, Throwable exception) {
    Platform.getLog(SpringCore.class).log(new Status(IStatus.ERROR, PLUGIN_ID, 0, String.valueOf(message), exception));
  }
}
