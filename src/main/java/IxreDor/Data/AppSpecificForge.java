/*
 * Builds data objects from a preface: the program placeholder for its field list, an empty data
 * group sized by its reception program, and a measurement header joining a general header with its
 * applied processing steps.
 */
package IxreDor.Data;

import IxreDor.Data.ScData.Group.GeneralDataGroup;
import IxreDor.Data.ScData.MeasGenHeader;
import IxreDor.Data.ScData.MeasHeader;
import IxreDor.Data.ScData.Preface.UniPreface;

/**
 * Makes the application's data objects.
 */
public class AppSpecificForge {

  public static AbstractProgram getNullProgram() {
    return new NullProgram();
  }

  /**
   * Returns an empty data group of the preface's reception program.
   */
  public static GeneralDataGroup getEmptyDataGroup(UniPreface preface) {
    // The cast throws ClassCastException unless the preface's program is a reception program.
    AbstractReceptionProgram program = (AbstractReceptionProgram)preface.getOperation();
    return new GeneralDataGroup(preface.createEmptyDataGroupHeader(),
                                program.getDatabinSize(), program.getNumberOfDatabins());
  }

  public static MeasHeader getMeasHeader(UniPreface preface, MeasGenHeader genHeader) {
    return new MeasHeader(genHeader, preface.getAppliedProcSteps());
  }
}
