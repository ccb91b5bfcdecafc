package com.privavik.eclipse.springhibernate.configuration;

import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.hibernate.util.JavaUtils;
import com.privavik.eclipse.springhibernate.SpringHibernatePlugin;
import com.privavik.eclipse.springhibernate.wizard.NewSpringDatasourceWizardPage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes Hibernate session factory beans into Spring beans files.
 */
public class SpringHibernateUtils {

  private static final String DATA_SOURCE_CLASS = "org.springframework.jdbc.datasource.DriverManagerDataSource";

  /**
   * The project-relative path of the project's first source folder, or "" (the project itself)
   * when it has none.
   */
  public static String getFirstSourcePath(IProject project) {
    try {
      IClasspathEntry[] entries = JavaCore.create(project).getRawClasspath();
      for (int i = 0; i < entries.length; i++) {
        if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE
            && project.getFullPath().isPrefixOf(entries[i].getPath()))
          return entries[i].getPath().removeFirstSegments(1).toString();
      }
    } catch (JavaModelException e) {
      SpringHibernatePlugin.getDefault().log(e);
    }
    return "";
  }

  /**
   * Adds a session factory bean that reads the Hibernate config file.
   */
  public static void createNewSessionFactory(IFile beansFile, String sessionFactoryId, String className,
      IFile hibernateConfigFile) {
    createNewSessionFactory(beansFile, sessionFactoryId, className, hibernateConfigFile, null, true);
  }

  /**
   * Adds a session factory bean to the beans file and saves it, e.g.
   * <bean id="sessionFactory" class="org.springframework.orm.hibernate3.LocalSessionFactoryBean">.
   * @param hibernateConfigFile a Hibernate config file the factory reads (configLocation), or null
   * @param dataSourcePage connection details for a data source bean the factory uses, and the
   *          dialect; or null. A bean that already has the data source id is used, not replaced.
   * @param hibernate3 whether the dialect is looked up among the Hibernate 3 dialects
   */
  public static void createNewSessionFactory(IFile beansFile, String sessionFactoryId, String className,
      IFile hibernateConfigFile, NewSpringDatasourceWizardPage dataSourcePage, boolean hibernate3) {
    SpringBeansConfigFile config = new SpringBeansConfigFile(beansFile, false);
    try {
      Document doc = config.getXMLModel().getDocument();
      Element root = doc.getDocumentElement();
      Element factory = createBean(doc, sessionFactoryId, className);
      if (hibernateConfigFile != null) {
        IPath path = JavaUtils.getClassPathRelativePath(JavaCore.create(hibernateConfigFile.getProject()),
            hibernateConfigFile);
        addProperty(factory, "configLocation", "value", path != null ? "classpath:" + path
            : "file:" + hibernateConfigFile.getLocation());
      }
      if (dataSourcePage != null) {
        String dataSourceId = dataSourcePage.getDataSourceBeanId();
        if (SpringBeansConfigFile.getBeanXMLNode(doc, dataSourceId, false) == null) {
          Element dataSource = createBean(doc, dataSourceId, DATA_SOURCE_CLASS);
          addProperty(dataSource, "driverClassName", "value", dataSourcePage.getDriver());
          addProperty(dataSource, "url", "value", dataSourcePage.getURL());
          addProperty(dataSource, "username", "value", dataSourcePage.getUsername());
          addProperty(dataSource, "password", "value", dataSourcePage.getPassword());
          root.appendChild(dataSource);
          config.format(dataSource);
        }
        addProperty(factory, "dataSource", "ref", dataSourceId);
        String dialect = HibernateUtils.getHibernateDialectClassName(dataSourcePage.getDialect(), hibernate3);
        if (dialect != null && dialect.length() > 0) {
          Element props = doc.createElement("props");
          Element prop = doc.createElement("prop");
          prop.setAttribute("key", "hibernate.dialect");
          prop.appendChild(doc.createTextNode(dialect));
          props.appendChild(prop);
          addProperty(factory, "hibernateProperties", null, null).appendChild(props);
        }
      }
      root.appendChild(factory);
      config.format(factory);
      config.save();
    } finally {
      config.release();
    }
  }

  private static Element createBean(Document doc, String id, String className) {
    Element bean = doc.createElement("bean");
    bean.setAttribute("id", id);
    bean.setAttribute("class", className);
    return bean;
  }

  /**
   * Adds <property name="name" attribute="value"/> to the bean; no attribute when attribute is
   * null.
   */
  private static Element addProperty(Element bean, String name, String attribute, String value) {
    Element property = bean.getOwnerDocument().createElement("property");
    property.setAttribute("name", name);
    if (attribute != null)
      property.setAttribute(attribute, value != null ? value : "");
    bean.appendChild(property);
    return property;
  }
}
