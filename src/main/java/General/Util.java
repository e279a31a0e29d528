/*
 * Prints warnings and errors to standard error, each prefixed with its kind.
 */
package General;

/**
 * Reporting of warnings and errors.
 */
public class Util {

  public static void showWarn(String message) {
    System.err.println("Warning: " + message);
  }

  public static void showError(String message) {
    System.err.println("Error: " + message);
  }
}
