package com.privavik.eclipse.hibernate.tool.hbm2x;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2x.GenericExporter;
import org.hibernate.tool.hbm2x.pojo.POJOClass;

/**
 * Exports one Java class per mapped class and component, rendering Velocity templates (default
 * "pojo/Pojo") through a VelocityTemplateHelper. Templates see the values of the properties, with
 * "ejb3" and "jdk5" as Booleans, and "pojo", "clazz" and "imports" for each class.
 */
public class VPOJOExporter extends GenericExporter {

  protected boolean ejb3;
  protected boolean jdk5;
  /** names of the classes written */
  protected List classList = new ArrayList();

  public VPOJOExporter() {
    init();
  }

  public VPOJOExporter(Configuration cfg, File outputdir) {
    super(cfg, outputdir);
    init();
  }

  protected void init() {
    setTemplateName("pojo/Pojo");
    setFilePattern("{package-name}/{class-name}.java");
  }

  public void setEjb3(boolean ejb3) {
    this.ejb3 = ejb3;
  }

  public void setJdk5(boolean jdk5) {
    this.jdk5 = jdk5;
  }

  /**
   * The names of the classes written, each once.
   */
  public List getClassList() {
    return new ArrayList(new LinkedHashSet(classList));
  }

  public void start() {
    setTemplateHelper(new VelocityTemplateHelper());
    setupTemplates();
    setupContext();
    doStart();
    cleanUpContext();
    setTemplateHelper(null);
  }

  protected void setupContext() {
    getProperties().put("ejb3", Boolean.valueOf(ejb3));
    getProperties().put("jdk5", Boolean.valueOf(jdk5));
    super.setupContext();
  }

  protected void exportPOJO(Map additionalContext, POJOClass pojo) {
    String fileName = resolveFilename(pojo);
    additionalContext.put("pojo", pojo);
    additionalContext.put("clazz", pojo.getDecoratedObject());
    new ImportProducer(getTemplateHelper(), getArtifactCollector(), pojo).produce(
        additionalContext, getTemplateName(), new File(getOutputDirectory(), fileName),
        pojo.toString());
    String name = new File(fileName).getName();
    if (name.endsWith(".java"))
      classList.add(name.substring(0, name.length() - ".java".length()));
  }
}
