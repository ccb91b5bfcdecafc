/*
 * Stand-in for the Hibernate Tools class of this name: the result of one query, as text. An entity
 * in a result row is shown as its identifier and its non-collection properties; an entity reached
 * through a property as EntityName#id.
 */
package org.hibernate.console;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.EntityMode;
import org.hibernate.Session;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;

public class QueryPage {

  private final String configurationName;
  private final String queryString;
  private String[] headers = new String[0];
  private final List rows = new ArrayList();
  private Exception exception;

  QueryPage(String configurationName, String queryString) {
    this.configurationName = configurationName;
    this.queryString = queryString;
  }

  public String getConfigurationName() {
    return configurationName;
  }

  public String getQueryString() {
    return queryString;
  }

  /** Column names, taken from the first row. */
  public String[] getHeaders() {
    return headers;
  }

  /** One String[] per result row. */
  public List getRows() {
    return rows;
  }

  /** Why the query failed, or null. */
  public Exception getException() {
    return exception;
  }

  void setException(Exception exception) {
    this.exception = exception;
  }

  /** Turns the results into text while their session is still open. */
  void setResults(List results, Session session) {
    for (Iterator it = results.iterator(); it.hasNext();) {
      Object row = it.next();
      Object[] values = row instanceof Object[] ? (Object[]) row : new Object[] { row };
      List names = new ArrayList();
      List cells = new ArrayList();
      for (int i = 0; i < values.length; i++) {
        addCells(values[i], session, names, cells);
      }
      if (rows.isEmpty()) {
        headers = (String[]) names.toArray(new String[names.size()]);
      }
      rows.add(cells.toArray(new String[cells.size()]));
    }
  }

  private static void addCells(Object value, Session session, List names, List cells) {
    if (value == null || !session.contains(value)) {
      names.add("Value");
      cells.add(String.valueOf(value));
      return;
    }
    ClassMetadata metadata = session.getSessionFactory().getClassMetadata(session.getEntityName(value));
    names.add(metadata.getIdentifierPropertyName() != null ? metadata.getIdentifierPropertyName() : "id");
    cells.add(String.valueOf(session.getIdentifier(value)));
    String[] properties = metadata.getPropertyNames();
    Type[] types = metadata.getPropertyTypes();
    Object[] propertyValues = metadata.getPropertyValues(value, EntityMode.POJO);
    for (int i = 0; i < properties.length; i++) {
      if (!types[i].isCollectionType()) {
        names.add(properties[i]);
        Object v = propertyValues[i];
        cells.add(v != null && session.contains(v)
            ? session.getEntityName(v) + "#" + session.getIdentifier(v) : String.valueOf(v));
      }
    }
  }
}
