package com.tf.base;

/**
 * TF console logging tool interface class.
 */
 
public final class TFLog {
	/**
	 * TFLog logger interface class.
	 */
 public interface Logger {
 	/**
	 * Print debug message.
	 * @param message message
	 */
  public void debug(String message);
  
  /**
	 * Print debug message with throwable object.
	 * @param message message
	 * @param t throwable 
	 */
  public void debug(String message, Throwable t);
  
	/**
	 * Print trace message.
	 * @param message message
	 */ 
  public void trace(String message);
  
	/**
	 * Print trace message with throwable object.
	 * @param message message
	 * @param t throwable 
	 */
  public void trace(String message, Throwable t);

	/**
	 * Print information message.
	 * @param message message
	 */ 
  public void info(String message);
  
	/**
	 * Print information message with throwable object.
	 * @param message message
	 * @param t throwable 
	 */
  public void info(String message, Throwable t);
  
	/**
	 * Print warning message.
	 * @param message message
	 */ 
  public void warn(String message);
  
	/**
	 * Print warning message with throwable object.
	 * @param message message
	 * @param t throwable 
	 */
  public void warn(String message, Throwable t);
  
	/**
	 * Print error message.
	 * @param message message
	 */ 
  public void error(String message);
  
	/**
	 * Print error message with throwable object.
	 * @param message message
	 * @param t throwable 
	 */
  public void error(String message, Throwable t);
 }

/**
 * Print message to System.err.
 */
 static final class ConsoleLogger implements Logger {
 	/**
	 * Print debug message.
	 * @param message message
	 */
  public final void debug(String message) {
   System.err.println("[DEBUG] " + message);
  }

	/**
	 * Print debug message with throwable object.
	 * @param message message
	 * @param t throwable 
	 */
  public final void debug(String message, Throwable t) {
   System.err.println("[DEBUG] " + message);
   // The message is printed before the trace, so with a null t the message still appears and then
   // a NullPointerException is thrown. printStackTrace() also writes to System.err.
   t.printStackTrace();
  }

	/**
	 * Print trace message.
	 * @param message message
	 */ 
  public final void trace(String message) {
   System.err.println("[TRACE] " + message);
  }
  
	/**
	 * Print trace message with throwable object.
	 * @param message message
	 * @param t throwable 
	 */
  public final void trace(String message, Throwable t) {
   System.err.println("[TRACE] " + message);
   t.printStackTrace();
  }

	/**
	 * Print information message.
	 * @param message message
	 */ 
  public final void info(String message) {
   System.err.println("[INFO] " + message);
  }

	/**
	 * Print information message with throwable object.
	 * @param message message
	 * @param t throwable 
	 */
  public final void info(String message, Throwable t) {
   System.err.println("[INFO] " + message);
   t.printStackTrace();
  }

	/**
	 * Print warning message.
	 * @param message message
	 */ 
  public final void warn(String message) {
   // There is no space after the tag here or in error, so these lines read "[WARN]text". Debug,
   // trace and info lines read "[DEBUG] text".
   System.err.println("[WARN]" + message);
  }

	/**
	 * Print warning message with throwable object.
	 * @param message message
	 * @param t throwable 
	 */
  public final void warn(String message, Throwable t) {
   System.err.println("[WARN]" + message);
   t.printStackTrace();
  }

	/**
	 * Print error message.
	 * @param message message
	 */ 
  public final void error(String message) {
   System.err.println("[ERROR]" + message);
  } 
  
	/**
	 * Print error message with throwable object.
	 * @param message message
	 * @param t throwable 
	 */
  public final void error(String message, Throwable t) {
   System.err.println("[ERROR]" + message);
   t.printStackTrace();
  } 
 }

/**
 * Logging category.
 */
 public static enum Category {
  /**
   * Each category owns one bit, from 1 through 64, so a set of categories is their sum.
   * Byte.valueOf parses decimal text, and "128" would throw NumberFormatException, which leaves no
   * room for an eighth bit.
   */
  WRITE("write", Byte.valueOf("1")),
  CALC("calc", Byte.valueOf("2")),
  SHOW("show", Byte.valueOf("4")),
  COMMON("common", Byte.valueOf("8")),
  DRAWING("drawing", Byte.valueOf("16")),
  WEBTOP("webtop", Byte.valueOf("32")),
  VBA_CALC("vba_calc", Byte.valueOf("64")),
  /**
   * 127 is all seven bits set (1+2+4+8+16+32+64), so ALL matches every category except OFF. OFF is
   * 0 and matches nothing, whether it is the message category or the enabled set.
   */
  ALL("all", Byte.valueOf("127")),
  OFF("off", Byte.valueOf("0"))
;
  Byte bit;
  private String name;
  private Category(String name, Byte bit) {
   this.name = name;
   this.bit = bit;
  }
  /**
   * {@inheritDoc}
   */
  public final String toString() {
   // This returns the lowercase name, not the constant name. Category.valueOf(c.toString())
   // therefore throws IllegalArgumentException instead of round-tripping.
   return this.name;
  }
 }

 private static Logger logger;
 /**
  * This is the mask tested by isEnabled. The default ALL lets every category but OFF through.
  */
 private static Category enabledCategories = Category.ALL;

 /**
  * Logs a <em>debug</em> message.
  * 
  * @param category the category of log.
  * @param message the message of log.
  */
 public static void debug(Category category, String message) {
  // ensureLogger runs before the category test. Even a call that is filtered out installs the
  // console logger and prints its notice.
  ensureLogger();
  if (isEnabled(category)) {
   logger.debug(message);
  }
 }
 
 /**
  * Logs a <em>debug</em> message.
  * 
  * @param category the category of log.
  * @param message the message of log.
  * @param t the throwable of log.
  */
 public static void debug(Category category, String message, Throwable t) {
  ensureLogger();
  if (isEnabled(category)) {
   logger.debug(message, t);
  }
 }
 
 /**
  * Logs a <em>trace</em> message.
  * 
  * @param category the category of log.
  * @param message the message of log.
  */
 public static void trace(Category category, String message) {
  ensureLogger();
  if (isEnabled(category)) {
   logger.trace(message);
  }
 }
 
 /**
  * Logs a <em>trace</em> message.
  * 
  * @param category the category of log.
  * @param message the message of log.
  * @param t the throwable of log.
  */
 public static void trace(Category category, String message, Throwable t) {
  ensureLogger();
  if (isEnabled(category)) {
   logger.trace(message, t);
  }
 }
 
 /**
  * Logs a <em>info</em> message.
  * 
  * @param category the category of log.
  * @param message the message of log.
  */
 public static void info(Category category, String message) {
  ensureLogger();
  if (isEnabled(category)) {
   logger.info(message);
  }
 }
 
 /**
  * Logs a <em>info</em> message.
  * 
  * @param category the category of log.
  * @param message the message of log.
  * @param t the throwable of log.
  */
 public static void info(Category category, String message, Throwable t) {
  ensureLogger();
  if (isEnabled(category)) {
   logger.info(message, t);
  }
 }

 /**
  * Logs a <em>warning</em> message.
  * 
  * @param category the category of log.
  * @param message the message of log.
  */
 public static void warn(Category category, String message) {
  ensureLogger();
  if (isEnabled(category)) {
   logger.warn(message);
  }
 }
 
 /**
  * Logs a <em>warning</em> message.
  * 
  * @param category the category of log.
  * @param message the message of log.
  * @param t the throwable of log.
  */
 public static void warn(Category category, String message, Throwable t) {
  ensureLogger();
  if (isEnabled(category)) {
   logger.warn(message, t);
  }
 }

 /**
  * Logs a <em>error</em> message.
  * 
  * @param category the category of log.
  * @param message the message of log.
  */
 public static void error(Category category, String message) {
  ensureLogger();
  if (isEnabled(category)) {
   logger.error(message);
  }
 }

 /**
  * Logs a <em>error</em> message.
  * 
  * @param category the category of log.
  * @param message the message of log.
  * @param t the throwable of log.
  */
 public static void error(Category category, String message, Throwable t) {
  ensureLogger();
  if (isEnabled(category)) {
   logger.error(message, t);
  }
 }

 /**
  * This installs ConsoleLogger while logger is still null. The notice goes straight to the logger,
  * bypassing the category filter.
  */
 private static void ensureLogger() {
  if (logger == null) {
   logger = new ConsoleLogger();
   logger
     .info("please call TFLog.setLogger() first. all messages will be printed to System.err");
  }
 }

 
 private static boolean isEnabled(Category category) {
  // This is a bitwise AND of the two masks. CALC (2) with enabled ALL (127) gives 2, so it is
  // logged; CALC with enabled WRITE (1) gives 0, so it is dropped. A null category throws
  // NullPointerException here.
  return (category.bit.byteValue() & enabledCategories.bit.byteValue()) != 0;
 }
 
}
