package IxreDor.Data;

/**
 * A program that receives data of one kind in groups of databins.
 */
public abstract class AbstractReceptionProgram extends AbstractProgram {

  public static final int TIME_DOMAIN = 1;
  public static final int HR_FREQUENCY_GROUP = 2;
  public static final int IONOGRAM = 3;
  public static final int DOPPLER = 4;

  /**
   * Returns one of the data kind constants.
   */
  public abstract int getDataKind();

  public abstract int getNumberOfGroups();

  /**
   * @return the number of databins per group, 0 if it varies
   */
  public abstract int getNumberOfDatabins();

  /**
   * @return the databin size in bytes, 0 if it varies
   */
  public abstract int getDatabinSize();
}
