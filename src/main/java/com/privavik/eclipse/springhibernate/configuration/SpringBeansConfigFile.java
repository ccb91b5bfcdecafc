package com.privavik.eclipse.springhibernate.configuration;

import com.privavik.eclipse.springhibernate.SpringHibernatePlugin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML file of a project (a Spring beans file, or any XML file a subclass handles) opened as
 * WTP's shared DOM model, so changes show in an open editor of the file; save() writes it and
 * release() gives the model back.
 */
@SuppressWarnings("restriction")
public class SpringBeansConfigFile {

  /**
   * An empty beans file. The Spring 1.2 DTD is valid for Spring 1.2 and 2.x and is read offline
   * by the Spring 1.2.9 inside the plug-in.
   */
  private static final String EMPTY_BEANS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<!DOCTYPE beans PUBLIC \"-//SPRING//DTD BEAN//EN\" \"http://www.springframework.org/dtd/spring-beans.dtd\">\n"
      + "<beans>\n</beans>\n";

  protected IDOMModel xmlModel;
  private final boolean forEdit;
  private boolean released;

  /**
   * Opens the file for edit.
   * @param create create the file as an empty beans file if it does not exist
   */
  public SpringBeansConfigFile(IFile file, boolean create) {
    this(file, create, true);
  }

  /**
   * @param create create the file as an empty beans file if it does not exist
   * @param forEdit open the model for edit, else for read
   * @throws IllegalArgumentException if the file cannot be read as XML
   */
  public SpringBeansConfigFile(IFile file, boolean create, boolean forEdit) {
    this.forEdit = forEdit;
    try {
      if (create && !file.exists())
        file.create(new ByteArrayInputStream(EMPTY_BEANS.getBytes(StandardCharsets.UTF_8)), true, null);
      IModelManager manager = StructuredModelManager.getModelManager();
      xmlModel = (IDOMModel) (forEdit ? manager.getModelForEdit(file) : manager.getModelForRead(file));
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot open " + file.getFullPath() + " as XML", e);
    }
    if (xmlModel == null)
      throw new IllegalArgumentException("Cannot open " + file.getFullPath() + " as XML");
  }

  public IDOMModel getXMLModel() {
    return xmlModel;
  }

  /**
   * The top-level bean with this id, or null.
   */
  public Node getBeanXMLNode(String id) {
    return getBeanXMLNode(xmlModel.getDocument(), id, false);
  }

  /**
   * The bean element with this id, or null.
   * @param deep search beans at any depth, else only the children of the root element
   */
  public static Node getBeanXMLNode(Document doc, String id, boolean deep) {
    NodeList nodes = deep ? doc.getElementsByTagName("bean") : doc.getDocumentElement().getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE && "bean".equals(node.getNodeName())
          && id.equals(((Element) node).getAttribute("id")))
        return node;
    }
    return null;
  }

  /**
   * Writes the document to the file; a failure is logged.
   */
  public void save() {
    try {
      xmlModel.save();
    } catch (Exception e) {
      SpringHibernatePlugin.getDefault().log(e);
    }
  }

  /**
   * Gives the model back; later calls do nothing.
   */
  public void release() {
    if (released)
      return;
    released = true;
    if (forEdit)
      xmlModel.releaseFromEdit();
    else
      xmlModel.releaseFromRead();
  }

  /**
   * Indents the element and its content.
   */
  protected void format(Element element) {
    new FormatProcessorXML().formatNode(element);
  }
}
