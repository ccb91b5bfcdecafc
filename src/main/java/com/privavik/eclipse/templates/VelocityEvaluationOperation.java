package com.privavik.eclipse.templates;

import com.privavik.eclipse.hibernate.core.HibernateCore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Renders Velocity templates (UTF-8 text) into workspace files.
 */
public class VelocityEvaluationOperation {

  private static VelocityEngine engine;

  /**
   * Renders templatePath of the plug-in pluginId with the values of context into file, replacing
   * its contents. Failures are logged, not thrown.
   */
  public static void generateFile(String templatePath, String pluginId, Map context,
      IProgressMonitor monitor, IFile file) {
    try {
      URL template = FileLocator.find(Platform.getBundle(pluginId), new Path(templatePath), null);
      if (template == null)
        throw new IOException("No template " + templatePath + " in " + pluginId);
      generateFile(template, context, null, true, monitor, file);
    } catch (Exception e) {
      HibernateCore.error("Unable to generate " + file.getFullPath() + " from " + templatePath, e);
    }
  }

  /**
   * Renders template with the values of context into file in the given encoding (null: the charset
   * the workspace gives the file). An existing file is replaced only when overwrite is set.
   */
  public static void generateFile(URL template, Map context, String encoding, boolean overwrite,
      IProgressMonitor monitor, IFile file) throws CoreException, IOException {
    if (monitor == null)
      monitor = new NullProgressMonitor();
    if (file.exists() && !overwrite)
      throw new CoreException(new Status(IStatus.ERROR, HibernateCore.PLUGIN_ID, file.getFullPath()
          + " already exists"));
    StringWriter out = new StringWriter();
    evaluate(new VelocityContext(context), out, template);
    if (encoding == null)
      encoding = file.getCharset();
    ByteArrayInputStream in = new ByteArrayInputStream(out.toString().getBytes(encoding));
    if (file.exists()) {
      file.setContents(in, IResource.KEEP_HISTORY, monitor);
    } else {
      createFolders(file.getParent(), monitor);
      file.create(in, true, monitor);
    }
  }

  private static void createFolders(IContainer container, IProgressMonitor monitor)
      throws CoreException {
    if (container instanceof IFolder && !container.exists()) {
      createFolders(container.getParent(), monitor);
      ((IFolder) container).create(true, true, monitor);
    }
  }

  /**
   * Renders the template at url into out.
   */
  public static void evaluate(Context context, Writer out, URL url) throws IOException {
    Reader reader = new InputStreamReader(url.openStream(), "UTF-8");
    try {
      getEngine().evaluate(context, out, url.toString(), reader);
    } finally {
      reader.close();
    }
  }

  private static synchronized VelocityEngine getEngine() {
    if (engine == null) {
      VelocityEngine e = new VelocityEngine();
      e.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM, new NullLogChute());
      // macros are local to the template that defines them; #set may assign null
      e.setProperty(RuntimeConstants.VM_PERM_INLINE_LOCAL, "true");
      e.setProperty(RuntimeConstants.SET_NULL_ALLOWED, "true");
      // Velocity loads its parts by name through the context class loader first, which may be a
      // project's class path (console configurations): use Velocity's own.
      Thread thread = Thread.currentThread();
      ClassLoader contextLoader = thread.getContextClassLoader();
      thread.setContextClassLoader(VelocityEngine.class.getClassLoader());
      try {
        e.init();
      } finally {
        thread.setContextClassLoader(contextLoader);
      }
      engine = e;
    }
    return engine;
  }
}
