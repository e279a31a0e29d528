package IxreDor.Data.Program;

import IxreDor.Data.AbstractReceptionProgram;

/**
 * A general reception operation, own transmitter or oblique listening.
 */
public abstract class OpSpec_AbstractGeneralReception extends AbstractReceptionProgram {

  public abstract boolean getTransmitterModeEnabled();

  public abstract boolean isObliqueListeningMode();

  /**
   * Returns the ID of the transmitter listened to; characters 3..5 hold its station number.
   */
  public abstract String getTransmitterID();
}
