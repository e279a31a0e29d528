package IxreDor.Data.HkData;

/**
 * Channel equalization data: a gain per channel.
 */
public class CEQData {

  double[] gains;

  public CEQData(double... gains) {
    this.gains = gains;
  }

  public static CEQData getEmptyCEQData() {
    return new CEQData();
  }

  /**
   * Copies the gains of the other data into this one.
   */
  public void put(CEQData ceqData) {
    gains = ceqData.gains.clone();
  }
}
