/* Stand-in for the Spring IDE class of this name: one Spring bean config file, its beans read with
 * Spring 1.2.9's XmlBeanDefinitionReader each time they are asked for. */
package org.springframework.ide.eclipse.beans.core.internal.model;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.BeansDtdResolver;
import org.springframework.beans.factory.xml.DefaultXmlBeanDefinitionParser;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.ide.eclipse.beans.core.internal.parser.ExtendedBeanDefinitionHolder;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.core.SpringCore;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class BeansConfig implements IBeansConfig {

  private final IFile file;

  public BeansConfig(IFile file) {
    this.file = file;
  }

  /** The file's project-relative path, e.g. "src/applicationContext.xml". */
  public String getElementName() {
    return file.getProjectRelativePath().toString();
  }

  public IFile getConfigFile() {
    return file;
  }

  /** The bean with this id or name, or null. */
  public Bean getBean(String name) {
    for (Iterator it = getBeans().iterator(); it.hasNext();) {
      Bean bean = (Bean) it.next();
      if (bean.getElementName().equals(name))
        return bean;
    }
    return null;
  }

  /**
   * Reads the file without validation or class loading. Imports are not followed. A file that
   * cannot be read is logged and gives no beans.
   */
  public Collection getBeans() {
    List beans = new ArrayList();
    DefaultListableBeanFactory registry = new DefaultListableBeanFactory();
    XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(registry);
    reader.setBeanClassLoader(null);
    reader.setValidating(false);
    reader.setParserClass(Parser.class);
    reader.setEntityResolver(new EntityResolver() {
      // Any spring-beans DTD is read from the Spring jar; other external entities are empty, so
      // reading never goes to the network.
      public InputSource resolveEntity(String publicId, String systemId) {
        if (systemId != null && systemId.indexOf("spring-beans") >= 0 && systemId.endsWith(".dtd"))
          return new InputSource(BeansDtdResolver.class.getResourceAsStream("spring-beans.dtd"));
        return new InputSource(new StringReader(""));
      }
    });
    try {
      InputStream in = file.getContents(true);
      try {
        reader.loadBeanDefinitions(new InputSource(in), file.getFullPath().toString());
      } finally {
        in.close();
      }
    } catch (Exception e) {
      SpringCore.log("Cannot read Spring beans from " + file.getFullPath(), e);
      return beans;
    }
    String[] names = registry.getBeanDefinitionNames();
    for (int i = 0; i < names.length; i++)
      beans.add(new Bean(names[i], registry.getBeanDefinition(names[i])));
    return beans;
  }

  /** Spring's parser, returning ExtendedBeanDefinitionHolders and skipping imports. */
  public static class Parser extends DefaultXmlBeanDefinitionParser {

    protected BeanDefinitionHolder parseBeanDefinitionElement(Element ele, boolean isInnerBean) {
      BeanDefinitionHolder holder = super.parseBeanDefinitionElement(ele, isInnerBean);
      return new ExtendedBeanDefinitionHolder(holder.getBeanDefinition(), holder.getBeanName(), holder.getAliases());
    }

    protected void importBeanDefinitionResource(Element ele) {
    }
  }
}
