package IxreDor.Data;

/**
 * A measurement program.
 */
public abstract class AbstractProgram {

  public abstract int getNumberOfAntennas();
}
