package com.fentelor.pta.util;

import java.net.URL;
import java.util.Properties;
import java.util.Vector;

/**
 * Base class for logging; the implementation class is chosen with
 * setLogImpl().
 */
public abstract class Log {

  public static final boolean LOG_ON = true;

  public static final boolean DEBUG_ON = false;

  public static final int DEBUG = 0;

  public static final int INFO = 1;

  public static final int WARN = 2;

  public static final int ERROR = 3;

  public static final int FATAL = 4;

  public static final int OFF = 5;

  private static String logClass = "com.fentelor.pta.util.SimpleLog";

  /**
   * The entries are indexed by level number and padded to the same width.
   */
  protected static final String[] myLevelText =
    {"Debug ", "Info  ", "Warn  ", "Error ", "Fatal ", "Off   "};

  protected static Vector myLevels = new Vector();

  protected static int myDebugLevel;

  static {
    myLevels.addElement(new Integer(DEBUG));
    myLevels.addElement(new Integer(INFO));
    // The order in this list does not matter, because it is only checked with contains.
    myLevels.addElement(new Integer(ERROR));
    myLevels.addElement(new Integer(WARN));
    myLevels.addElement(new Integer(FATAL));
    myLevels.addElement(new Integer(OFF));
    myDebugLevel = INFO;
  }

  protected Log() {
  }

  /**
   * Get a logging instance
   *
   * @param category the category of the logger
   * @return the logger
   */
  public static Log getInstance(String category) {
    Log theLog = null;
    try {
      // A new instance is created on every call. If the class cannot be loaded, this returns null,
      // and the caller's later log calls would throw NullPointerException.
      theLog = (Log)Class.forName(logClass).newInstance();
      theLog.setCategory(category);
    } catch (ClassNotFoundException e) {
      System.out.println("Undefined log mechanism: "+logClass);
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      System.out.println("Undefined log mechanism: "+logClass);
      e.printStackTrace();
    } catch (InstantiationException e) {
      System.out.println("Undefined log mechanism: "+logClass);
      e.printStackTrace();
    }
    return theLog;
  }

  /**
   * Set the system-wide logging implementation
   *
   * @param theNewLogClass new log implementation class qualified name
   */
  public static void setLogImpl(String theNewLogClass) {
    // This affects only loggers created after the call, because existing instances keep their
    // class.
    logClass = theNewLogClass;
  }

  /**
   * Set the initialization properties
   *
   * @param props the initialization properties
   */
  public void setProperties(URL props) {
  }

  /**
   * Set the initialization properties
   *
   * @param props the initialization properties
   */
  public void setProperties(Properties props) {
  }

  /**
   * Add context to logging
   *
   * NOTE: not all logging packages use this -- it can safely be
   * ignored.
   *
   * @param context the context to add
   */
  public void addContext(String context) {
  }

  /**
   * Remove the last context
   *
   * NOTE: not all logging packages use this -- it can safely be
   * ignored.
   */
  public void removeContext() {
  }

  /**
   * Set the category for a log
   *
   * NOTE: not all logging packages use this -- it can safely be
   * ignored.
   */

  protected void setCategory(String category) {
  }

  /**
   * Log a debug message
   *
   * @param message the message to log (unspecified)
   */
  public void debug(Object message) {
    log(DEBUG, message, null);
  }

  /**
   * Log a information message
   *
   * @param message the message to log (unspecified)
   */
  public void info(Object message) {
    log(INFO, message, null);
  }

  /**
   * Log a warning message
   *
   * @param message the message to log (unspecified)
   */
  public void warn(Object message) {
    log(WARN, message, null);
  }

  /**
   * Log an error message
   *
   * @param message the message to log (unspecified)
   */
  public void error(Object message) {
    log(ERROR, message, null);
  }

  /**
   * Log a fatal message
   *
   * @param message the message to log (unspecified)
   */
  public void fatal(Object message) {
    log(FATAL, message, null);
  }

  /**
   * Log a debug message with exception details
   *
   * @param message the message to log (unspecified)
   * @param cause the exception to report
   */
  public void debug(Object message, Throwable cause) {
    log(DEBUG, message, cause);
  }

  /**
   * Log a information message with exception details
   *
   * @param message the message to log (unspecified)
   * @param cause the exception to report
   */
  public void info(Object message, Throwable cause) {
    log(INFO, message, cause);
  }

  /**
   * Log a warning message with exception details
   *
   * @param message the message to log (unspecified)
   * @param cause the exception to report
   */
  public void warn(Object message, Throwable cause) {
    log(WARN, message, cause);
  }

  /**
   * Log an error message with exception details
   *
   * @param message the message to log (unspecified)
   * @param cause the exception to report
   */
  public void error(Object message, Throwable cause) {
    log(ERROR, message, cause);
  }

  /**
   * Log a fatal message with exception details
   *
   * @param message the message to log (unspecified)
   * @param cause the exception to report
   */
  public void fatal(Object message, Throwable cause) {
    log(FATAL, message, cause);
  }

  /**
   * Base method for logging. This is the method that developers
   * desiring to add additional logging mechanisms can use to log messages.
   *
   * @param level the level of the message
   * @param message the message to log (unspecified)
   * @param cause the exception to report
   */

  public void log(int level, Object message, Throwable cause) {
    // An unknown level is reported as fatal but is still logged if it is at or above the
    // threshold.
    assertLog(myLevels.contains(new Integer(level)));
    // DEBUG_ON is a compile-time false, so debug messages are always dropped.
    if (level == DEBUG && !DEBUG_ON) return;
    if (level >= myDebugLevel) {
      performLog(level, message, cause);
    }
  }

  /**
   * Implementation of the log method.
   *
   * NOTE!! developer should expect that the level value passed
   * in has already been verified to be above the current log
   * level threshold.
   *
   * @param level the level of the message
   * @param message the message to log (unspecified)
   * @param cause the exception to report
   */
  protected abstract void performLog(int level, Object message, Throwable cause) ;

  /**
   * Asserts a logical condition.
   * NOTE: misplaced asserts can have drastic impacts on performance
   * Be sure to put them in the right place.
   *
   * @param condition to assert for truth
   */
  public void assertLog(boolean condition) {
    if (condition == false) {
      // This call goes back through log at the FATAL level, which is a valid level, so it cannot
      // recurse.
      fatal("Assertion failed.  Application has entered an invalid state.",
            new Exception("Failed Assertion"));
    }
  }

  /**
   * Get the debug level for this log
   *
   * @return the current debug level
   */
  public int getDebugLevel() {
    return myDebugLevel;
  }

  /**
   * Set the debug level for this log
   *
   * @param level The debug level
   */
  public void setDebugLevel(int level) {
    assertLog(myLevels.contains(new Integer(level)));
    // The level is static, so setting it on any instance changes it for every logger. An invalid
    // level is stored even after the assertion fails.
    myDebugLevel = level;
  }

}
