package General;

/**
 * Thrown when a data field can't be packed or extracted.
 */
public class IllegalDataFieldException extends Exception {

  public IllegalDataFieldException(String message) {
    super(message);
  }
}
