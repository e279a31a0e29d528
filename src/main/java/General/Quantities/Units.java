package General.Quantities;

/**
 * Units of time.
 */
public enum Units {
  MILLISECOND,
  SECOND
}
