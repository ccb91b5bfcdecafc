package com.privavik.eclipse.hibernate.tool.hbm2x;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import org.hibernate.tool.hbm2x.ArtifactCollector;
import org.hibernate.tool.hbm2x.ExporterException;
import org.hibernate.tool.hbm2x.TemplateHelper;

/**
 * Renders one template of a template helper into a file. Output that is only white space writes
 * no file.
 */
public class VelocityProducer {

  private final TemplateHelper helper;
  private final ArtifactCollector collector;

  public VelocityProducer(TemplateHelper helper, ArtifactCollector collector) {
    this.helper = helper;
    this.collector = collector;
  }

  /**
   * Renders templateName with additionalContext added to the helper's context for this call, and
   * writes the result to destination. identifier names the artifact in error messages.
   */
  public void produce(Map additionalContext, String templateName, File destination,
      String identifier) {
    StringWriter out = new StringWriter();
    for (Iterator it = additionalContext.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      helper.putInContext((String) entry.getKey(), entry.getValue());
    }
    try {
      helper.processTemplate(templateName, out, null);
    } finally {
      for (Iterator it = additionalContext.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        helper.removeFromContext((String) entry.getKey(), entry.getValue());
      }
    }
    String result = postProcess(out.toString());
    if (result.trim().length() == 0)
      return;
    try {
      destination.getAbsoluteFile().getParentFile().mkdirs();
      Writer writer = getWriter(destination);
      try {
        writer.write(result);
      } finally {
        writer.close();
      }
    } catch (IOException e) {
      throw new ExporterException("Error writing " + identifier + " to " + destination, e);
    }
    String name = destination.getName();
    collector.addFile(destination, name.substring(name.indexOf('.') + 1));
  }

  /**
   * The rendered text as it goes to the file.
   */
  protected String postProcess(String text) {
    return text;
  }

  /**
   * Writes UTF-8.
   */
  protected Writer getWriter(File resultFile) throws UnsupportedEncodingException,
      FileNotFoundException {
    return new OutputStreamWriter(new FileOutputStream(resultFile), "UTF-8");
  }
}
