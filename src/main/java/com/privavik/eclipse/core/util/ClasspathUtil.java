package com.privavik.eclipse.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between lists of library paths and their persisted form: one string, entries joined
 * by a separator, where paths under a location start with a classpath variable name instead.
 */
public class ClasspathUtil {

  private ClasspathUtil() {
  }

  /**
   * Joins the paths with ';', writing the variable name in place of the location they start
   * with: ["/h/3.0/lib/a.jar"], "/h", "VAR" gives "VAR/3.0/lib/a.jar".
   */
  public static String createPathString(String[] paths, String location, String variableName) {
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < paths.length; i++) {
      if (i > 0)
        result.append(';');
      result.append(replacePrefix(paths[i], location, variableName));
    }
    return result.toString();
  }

  /**
   * Splits the persisted string at the separator (empty entries are dropped) and expands the
   * variable name at the start of an entry to the location.
   */
  public static String[] parseClasspathString(String persisted, String variableName, String location, char separator) {
    List result = new ArrayList();
    int start = 0;
    while (start <= persisted.length()) {
      int end = persisted.indexOf(separator, start);
      if (end < 0)
        end = persisted.length();
      String entry = persisted.substring(start, end).trim();
      if (entry.length() > 0)
        result.add(replacePrefix(entry, variableName, location));
      start = end + 1;
    }
    return (String[]) result.toArray(new String[result.size()]);
  }

  /**
   * Replaces a leading prefix that is the whole path or is followed by '/'.
   */
  private static String replacePrefix(String path, String prefix, String replacement) {
    if (path.equals(prefix))
      return replacement;
    if (path.startsWith(prefix) && path.charAt(prefix.length()) == '/')
      return replacement + path.substring(prefix.length());
    return path;
  }
}
