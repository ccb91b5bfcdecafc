package com.privavik.eclipse.sqlexplorer.utils;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Hibernate dialects by label, for Hibernate 2.1 (net.sf.hibernate.dialect) and Hibernate 3
 * (org.hibernate.dialect), and the dialect that suits a JDBC driver.
 */
public class HibernateDialectUtils {

  /**
   * Label, Hibernate 2.1 class, Hibernate 3 class (null where that version has none), and a
   * pattern found in the lower-cased class names of the database's JDBC drivers.
   */
  private static final String[][] DIALECTS = {
      { "DB2", "DB2Dialect", "DB2Dialect", "db2" },
      { "DB2 AS/400", "DB2400Dialect", "DB2400Dialect", "as400" },
      { "Derby", null, "DerbyDialect", "derby" },
      { "Firebird", "FirebirdDialect", "FirebirdDialect", "firebird" },
      { "FrontBase", "FrontBaseDialect", "FrontBaseDialect", "frontbase" },
      { "Generic", "GenericDialect", null, null },
      { "H2", null, "H2Dialect", "org\\.h2\\." },
      { "HSQL", "HSQLDialect", "HSQLDialect", "hsqldb" },
      { "Informix", "InformixDialect", "InformixDialect", "informix" },
      { "Ingres", "IngresDialect", "IngresDialect", "ingres" },
      { "Interbase", "InterbaseDialect", "InterbaseDialect", "interbase" },
      { "Mckoi SQL", "MckoiDialect", "MckoiDialect", "mckoi" },
      { "MySQL", "MySQLDialect", "MySQLDialect", "mysql" },
      { "Oracle", "OracleDialect", "OracleDialect", "oracle" },
      { "Oracle 9", "Oracle9Dialect", "Oracle9Dialect", null },
      { "Pointbase", "PointbaseDialect", "PointbaseDialect", "pointbase" },
      { "PostgreSQL", "PostgreSQLDialect", "PostgreSQLDialect", "postgresql" },
      { "Progress", "ProgressDialect", "ProgressDialect", "progress" },
      { "SAP DB", "SAPDBDialect", "SAPDBDialect", "sapdb" },
      { "SQL Server", "SQLServerDialect", "SQLServerDialect", "sqlserver|jtds" },
      { "Sybase", "SybaseDialect", "SybaseDialect", "sybase" } };

  /** Label to class name. */
  protected static final Map DIALECT_MAP_2 = new TreeMap();
  protected static final Map DIALECT_MAP_3 = new TreeMap();

  static {
    for (int i = 0; i < DIALECTS.length; i++) {
      if (DIALECTS[i][1] != null)
        DIALECT_MAP_2.put(DIALECTS[i][0], "net.sf.hibernate.dialect." + DIALECTS[i][1]);
      if (DIALECTS[i][2] != null)
        DIALECT_MAP_3.put(DIALECTS[i][0], "org.hibernate.dialect." + DIALECTS[i][2]);
    }
  }

  /** The labels, sorted. */
  protected static final String[] DIALECTS_2 = (String[]) DIALECT_MAP_2.keySet().toArray(new String[0]);
  protected static final String[] DIALECTS_3 = (String[]) DIALECT_MAP_3.keySet().toArray(new String[0]);

  protected HibernateDialectUtils() {
  }

  /**
   * The label of a dialect given by label or class name, or of the dialect for a JDBC driver
   * class; null when none is known.
   */
  public static String resolveDialect(String name) {
    if (name == null)
      return null;
    for (int i = 0; i < DIALECTS.length; i++) {
      String label = DIALECTS[i][0];
      if (name.equals(label) || name.equals(DIALECT_MAP_2.get(label))
          || name.equals(DIALECT_MAP_3.get(label)))
        return label;
    }
    for (int i = 0; i < DIALECTS.length; i++) {
      if (DIALECTS[i][3] != null
          && Pattern.compile(DIALECTS[i][3]).matcher(name.toLowerCase()).find())
        return DIALECTS[i][0];
    }
    return null;
  }

  /**
   * The class name of the dialect with the label; any other name (a class name) is returned as
   * it is.
   */
  public static String getHibernateDialectClassName(String dialect, boolean hibernate3) {
    if (dialect == null)
      return null;
    Object className = (hibernate3 ? DIALECT_MAP_3 : DIALECT_MAP_2).get(dialect);
    return className != null ? (String) className : dialect;
  }
}
