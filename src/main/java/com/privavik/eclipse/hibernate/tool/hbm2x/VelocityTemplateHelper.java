package com.privavik.eclipse.hibernate.tool.hbm2x;

import com.privavik.eclipse.templates.VelocityEvaluationOperation;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;

import org.apache.velocity.VelocityContext;
import org.hibernate.tool.hbm2x.ExporterException;
import org.hibernate.tool.hbm2x.TemplateHelper;

/**
 * The template helper of the Velocity exporters: keeps a Velocity context in place of the
 * FreeMarker one of TemplateHelper. A template name is looked up, as given and with ".vm" added,
 * first in the template paths (folders of the file system), then among the plug-in's own
 * templates under /templates/hbm2x/.
 */
public class VelocityTemplateHelper extends TemplateHelper {

  private static final String BUILT_IN = "/templates/hbm2x/";

  private String[] templatePaths;
  private VelocityContext context;

  public void init(File outputDirectory, String[] templatePaths) {
    this.templatePaths = templatePaths == null ? new String[0] : templatePaths;
    context = new VelocityContext();
  }

  /**
   * The exporters' setupContext puts in all the values.
   */
  public void setupContext() {
  }

  public void putInContext(String key, Object value) {
    context.put(key, value);
  }

  public void removeFromContext(String key, Object expected) {
    context.remove(key);
  }

  public void processTemplate(String templateName, Writer output, String rootContext) {
    URL template = findTemplate(templateName);
    if (template == null)
      throw new ExporterException("Template " + templateName + " not found");
    try {
      VelocityEvaluationOperation.evaluate(context, output, template);
    } catch (IOException e) {
      throw new ExporterException("Error reading template " + templateName, e);
    }
  }

  private URL findTemplate(String name) {
    String[] names = { name, name + ".vm" };
    try {
      for (int i = 0; i < templatePaths.length; i++) {
        for (int j = 0; j < names.length; j++) {
          File file = new File(templatePaths[i], names[j]);
          if (file.isFile())
            return file.toURI().toURL();
        }
      }
    } catch (IOException e) {
      throw new ExporterException("Bad template path", e);
    }
    URL url = VelocityTemplateHelper.class.getResource(BUILT_IN + names[0]);
    return url != null ? url : VelocityTemplateHelper.class.getResource(BUILT_IN + names[1]);
  }
}
