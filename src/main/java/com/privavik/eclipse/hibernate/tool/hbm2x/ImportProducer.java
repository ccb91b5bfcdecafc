package com.privavik.eclipse.hibernate.tool.hbm2x;

import java.io.File;
import java.util.Map;

import org.hibernate.tool.hbm2x.ArtifactCollector;
import org.hibernate.tool.hbm2x.TemplateHelper;
import org.hibernate.tool.hbm2x.pojo.ImportContext;

/**
 * Producer for Java sources: where the template writes $imports, the output gets the import
 * statements of all types the template imported through the class ($pojo.importType(...)), also
 * those imported after that place.
 */
public class ImportProducer extends VelocityProducer {

  private static final String IMPORTS = "/*@imports@*/";

  private final ImportContext importContext;

  public ImportProducer(TemplateHelper helper, ArtifactCollector collector,
      ImportContext importContext) {
    super(helper, collector);
    this.importContext = importContext;
  }

  public void produce(Map additionalContext, String templateName, File destination,
      String identifier) {
    additionalContext.put("imports", IMPORTS);
    super.produce(additionalContext, templateName, destination, identifier);
  }

  protected String postProcess(String text) {
    int i = text.indexOf(IMPORTS);
    if (i < 0)
      return text;
    return text.substring(0, i) + importContext.generateImports()
        + text.substring(i + IMPORTS.length());
  }
}
