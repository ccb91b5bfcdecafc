package com.privavik.eclipse.hibernate.tool.hbm2x;

import java.io.File;
import java.util.Map;

import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2x.pojo.POJOClass;

/**
 * Exports one DAO per mapped class (template "dao/DAO"); components get none. The template sees
 * "sessionFactoryName", the JNDI name of the session factory, when one is set.
 */
public class VDAOExporter extends VPOJOExporter {

  private String sessionFactoryName;

  public VDAOExporter() {
  }

  public VDAOExporter(Configuration cfg, File outputdir) {
    super(cfg, outputdir);
  }

  protected void init() {
    setTemplateName("dao/DAO");
    setFilePattern("{package-name}/{class-name}DAO.java");
  }

  public void setSessionFactoryName(String sessionFactoryName) {
    this.sessionFactoryName = sessionFactoryName;
  }

  protected void setupContext() {
    if (sessionFactoryName != null)
      getProperties().put("sessionFactoryName", sessionFactoryName);
    super.setupContext();
  }

  protected void exportComponent(Map additionalContext, POJOClass element) {
  }
}
