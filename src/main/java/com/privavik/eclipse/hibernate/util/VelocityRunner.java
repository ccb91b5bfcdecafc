package com.privavik.eclipse.hibernate.util;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.templates.TemplatesPlugin;
import com.privavik.eclipse.templates.VelocityEvaluationOperation;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Renders a template of the plug-in's template library (templates.xml) into a workspace file.
 * Templates get the values given to add, and "esc" for XML escaping ($esc.escapeXml(...)).
 */
public class VelocityRunner {

  private final String templateName;
  private final IFile file;
  private final boolean overwrite;
  private final Map context = new HashMap();
  private String encoding;

  /**
   * An existing file is not replaced: run fails.
   */
  public VelocityRunner(String templateName, IFile file) {
    this(templateName, file, false);
  }

  public VelocityRunner(String templateName, IFile file, boolean overwrite) {
    this.templateName = templateName;
    this.file = file;
    this.overwrite = overwrite;
    context.put("esc", new StringEscapeUtils());
  }

  public void add(String name, Object value) {
    context.put(name, value);
  }

  /**
   * The encoding of the written file; by default the charset the workspace gives the file.
   */
  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public void run(IProgressMonitor monitor) throws CoreException, IOException {
    URL template = TemplatesPlugin.getDefault().getTemplate(templateName);
    if (template == null)
      throw new CoreException(new Status(IStatus.ERROR, HibernateCore.PLUGIN_ID,
          "No template named " + templateName));
    VelocityEvaluationOperation.generateFile(template, context, encoding, overwrite, monitor, file);
  }
}
