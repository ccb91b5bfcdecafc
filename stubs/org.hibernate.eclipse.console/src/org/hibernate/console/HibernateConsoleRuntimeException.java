/*
 * Stand-in for the Hibernate Tools class of this name: a failure while building or using a
 * console configuration.
 */
package org.hibernate.console;

public class HibernateConsoleRuntimeException extends RuntimeException {

  public HibernateConsoleRuntimeException(String message) {
    super(message);
  }

  public HibernateConsoleRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  public HibernateConsoleRuntimeException(Throwable cause) {
    super(cause);
  }
}
