package IxreDor.Data.ScData.Group;

/**
 * The header of a data group.
 */
public abstract class GeneralDataGroupHeader {

  public abstract int getBytesLength();
}
