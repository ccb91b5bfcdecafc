/*
 * Stand-in for the Hibernate Tools Eclipse reverse-engineering model: the common part of the
 * adapters that read and write one element of a reverse-engineering file's DOM. Two adapters of
 * the same element are equal.
 */
package org.hibernate.eclipse.mapper.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class ElementAdapter {

  final Element element;

  ElementAdapter(Element element) {
    this.element = element;
  }

  String get(String attribute) {
    return element.hasAttribute(attribute) ? element.getAttribute(attribute) : null;
  }

  /** A null or empty value removes the attribute. */
  void set(String attribute, String value) {
    if (value == null || value.length() == 0) {
      element.removeAttribute(attribute);
    } else {
      element.setAttribute(attribute, value);
    }
  }

  List children(String tag) {
    List result = new ArrayList();
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && n.getNodeName().equals(tag)) {
        result.add(n);
      }
    }
    return result;
  }

  Element child(String tag) {
    List children = children(tag);
    return children.isEmpty() ? null : (Element) children.get(0);
  }

  /** Inserts child before the first child element named in following (the DTD's order), or last. */
  Element insert(Element child, String[] following) {
    List names = Arrays.asList(following);
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && names.contains(n.getNodeName())) {
        element.insertBefore(child, n);
        return child;
      }
    }
    element.appendChild(child);
    return child;
  }

  Element create(String tag) {
    return element.getOwnerDocument().createElement(tag);
  }

  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && ((ElementAdapter) o).element == element;
  }

  public int hashCode() {
    return System.identityHashCode(element);
  }
}
