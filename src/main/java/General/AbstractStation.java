package General;

/**
 * A measuring station.
 */
public abstract class AbstractStation {

  /**
   * Returns the number of antennas the station has at the given time.
   */
  public abstract int getNumberOfAntennas(TimeScale time);
}
