/*
 * Stand-in for the Hibernate Tools class of this name: the parameters a query editor passes with
 * its query. This stand-in has no view to enter them, so the map stays empty.
 */
package org.hibernate.console;

import java.util.HashMap;
import java.util.Map;

public class QueryInputModel {

  private final Map parameters = new HashMap();

  /** Parameter values by name: bound to the HQL query's named parameters, or set as variables of a
   * criteria script. */
  public Map getQueryParametersForQuery() {
    return parameters;
  }
}
