package com.privavik.eclipse.hibernate.tool.hbm2x;

import java.util.Map;

import org.hibernate.tool.hbm2x.pojo.POJOClass;

/**
 * Exports one mapping file {class-name}.hbm.xml per mapped class (template
 * "hbm/hibernate-mapping"); components are mapped inside their classes.
 */
public class VHibernateMappingExporter extends VPOJOExporter {

  protected void init() {
    setTemplateName("hbm/hibernate-mapping");
    setFilePattern("{package-name}/{class-name}.hbm.xml");
  }

  protected void exportComponent(Map additionalContext, POJOClass element) {
  }
}
