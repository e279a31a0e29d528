package IxreDor.Data.ScData.Preface;

import General.AbstractStation;
import General.IllegalDataFieldException;
import General.Quantities.Units;
import General.TimeScale;

import IxreDor.Const;
import IxreDor.Data.AbstractProgram;
import IxreDor.Data.AbstractReceptionProgram;
import IxreDor.Data.AbstractScPreface;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.F_AppVersion;
import IxreDor.Data.HkData.CEQData;
import IxreDor.Data.HkData.CondCEQData;
import IxreDor.Data.OrigVerKeeper;
import IxreDor.Data.ProField;
import IxreDor.Data.ProcessingParams;
import IxreDor.Data.Program.OpSpec_AbstractGeneralReception;
import IxreDor.Data.ScData.Group.FreqGroupHeader;
import IxreDor.Data.ScData.Group.GeneralDataGroup;
import IxreDor.Data.ScData.Group.GeneralDataGroupHeader;
import IxreDor.Data.ScData.Group.HRFreqGroupHeader;
import IxreDor.Data.ScData.Group.LookHeader;
import IxreDor.Data.ScData.MeasGenHeader;
import IxreDor.Data.ScData.MeasHeader;
import IxreDor.Data.Upgradeable;

import java.io.IOException;
import java.util.Arrays;

/**
 * This class contains basic common contents of measurement preface.
 */
@SuppressWarnings("WeakerAccess")
public abstract class UniPreface extends UniCommonScPreface
                                 implements AbstractScPreface,
                                            OrigVerKeeper {

  /**
   * Each feature flag is read once at class load and fixed for the process lifetime. When a flag
   * is off, the matching getters and setters below throw "illegal call".
   */
  private final static boolean MAINTAIN_PROC_PARAMS_IN_PREFACE = 
                              Const.getMaintainProcParamsInPreface();
  private final static boolean MAINTAIN_CHANNEL_EQUALIZING =
                               Const.getMaintainChannelEqualizing();
  private final static boolean APPEND_CEQ_DATA_TO_PREFACE =
                               Const.getAppendCEQDataToPreface();
  private final static boolean DATA_VERSIONING_SUPPORT =
                               Const.getDataVersioningSupportEnabled();
  /**
   * Shared by every instance as the template passed to AppSpecificForge.getMeasHeader(); it is
   * never replaced.
   */
  private static MeasGenHeader measGenHeader =
    new MeasGenHeader(0L, 0, true, 1);

  private CondCEQData condCEQData;
  private CEQData ceqData;

  private int originalVersion;

  /**
   * Both caches are derived from this preface and cleared in putAppliedProcSteps(). As transient
   * fields they are skipped by Java serialization and rebuilt lazily on first use.
   */
  private transient GeneralDataGroup emptyDataGroup;  // cache
  transient MeasHeader measHeader;                    // cache

  public UniPreface(String mnemonic, String prefaceTypeName) {
    super(mnemonic, prefaceTypeName);
  }

  /**
   * Constructor with operation instance creation
   * @param fake fake flag, see JavaDoc to the AbstractProgram constructor for details
   */
  public UniPreface(String mnemonic,
                    String prefaceTypeName,
                    boolean fake,            
                    TimeScale startTime,
                    int measNumber,
                    int secondNumber,
                    AbstractProgram program) {
    super(mnemonic, prefaceTypeName, fake, startTime, measNumber, secondNumber, program);
  }

  public UniPreface(String mnemonic,
                    String prefaceTypeName,
                    TimeScale startTime,
                    int measNumber,
                    int secondNumber,
                    AbstractProgram program,
                    int primarySrcVer,
                    int supplementarySrcVer) {
    super(mnemonic, prefaceTypeName, startTime, measNumber, secondNumber, program,
          primarySrcVer, supplementarySrcVer);
  }

  @Override
  public UniPreface getUniPreface() {
    return this;
  }

  /**
   * Superclass fields come first so that fields added here follow them in the field order.
   */
  protected void addFields() {
    super.addFields();
    if (MAINTAIN_PROC_PARAMS_IN_PREFACE) {
      add(new ProcessingParams());
      // The exception is rethrown unchecked because addFields() declares no checked exceptions.
      try {
        putProcessingParams(new ProcessingParams(null, null));
      }
      catch (IllegalDataFieldException ex) {
        throw new RuntimeException(ex.toString());
      }
      setArrayType("ARR_STEP_PARAMS", "APS");
    }
    // ceqData is the CEQData held inside condCEQData, so it is kept in memory even when the append
    // flag is off and it is not added as a field.
    if (MAINTAIN_CHANNEL_EQUALIZING) {
      condCEQData = new CondCEQData();
      condCEQData.getCEQData().put(CEQData.getEmptyCEQData());
      ceqData = condCEQData.getCEQData();
      if (APPEND_CEQ_DATA_TO_PREFACE) {
        add(condCEQData);
      }
    }
  }

  /**
   * States whether preface is shortened, i.e. has no global parameters field.
   * @return <code>true</code> if preface is shortened
   */
  public boolean isShortenedPreface() {
    // A shortened preface is recognized solely by the absence of the GLOBAL_PARAMS field.
    if (getIndex("GLOBAL_PARAMS") < 0) {   // shortened preface
      return true;
    }
    return false;
  }

  /**
   * Extracts shortened preface starting from given index.
   * This method extracts first parts of preface up to
   * NullProgram class object. Other fields after this
   * class object are deleted.
   * @param bytes array
   * @param index start index
   * @return <code>String</code> error string or <code>null</code> if all OK
   * @exception IllegalDataFieldException * in case of packaging error *
   */
  @Override
  public String extractShortened(byte[] bytes, int index) throws IllegalDataFieldException {

    ProField nullProg = (ProField)AppSpecificForge.getNullProgram();
    String errStr = extractNotBeyondOf(nullProg.getClass(), true, bytes, index, 0);
    if (errStr != null) {
      return errStr;
    }
    // Fields after the null program are removed so that the field list matches what was actually
    // read.
    deleteFieldsAfter(nullProg.getMnemonic());
    return null;
  }

  /**
   * Packages into bytes array only those fields which are before
   * NullProgram program class object
   * @param bytes array
   * @param index start index
   * @exception IllegalDataFieldException * in case of packaging error *
   */
  @Override
  public void packShortened(byte[] bytes, int index) throws IllegalDataFieldException {
    packNotBeyondOf(AppSpecificForge.getNullProgram().getClass(), true, bytes, index, 0);
  }

  /**
   * Calculates number of antennas according to program and station data.<br>
   * Minimal value of antennas described in given program and nominal station
   * resources defines number of measured antennas.
   */
  public int getNumberOfAntennas() {

    // Without a station, the program's antenna count is used unbounded. Example: program 4,
    // station 2 at start time gives 2.
    AbstractStation station = getStation();
    AbstractProgram program = getProgram();
    if (station != null) {
      return Math.min(program.getNumberOfAntennas(),
                      station.getNumberOfAntennas(getStartTime()));
    }
    else {
      return program.getNumberOfAntennas();
    }
  }

  /**
   * Upgrades previous version to current <code>Upgradeable</code> object.
   * Not supported by this class.
   * @throws RuntimeException always
   */
  public Upgradeable upgradeFromPreviousVersion(Upgradeable previousData) {
    throw new RuntimeException("illegal call");
  }

  /**
   * Returns ESC application version.
   * @return <code>ESCVersion</code>
   */
  public abstract F_AppVersion getESCVersion();

  /**
   * Returns version of CART that created this preface.
   * @return <code>CARTVersion</code>
   */
  public abstract F_AppVersion getCARTVersion();

  /**
   * Returns string representation of version of CART application that created
   * this preface.
   * @return <code>String</code>
   */
  public abstract String getCARTVersionStr();

  /**
   * Recording generation runtime is the difference between generation ending
   * <code>TimeScale</code> and generation starting <code>TimeScale</code>.
   * @return recording generation runtime, in milliseconds
   */
  public abstract long getRuntime();

  /**
   * Recording generation runtime is the difference between generation ending
   * <code>TimeScale</code> and generation starting <code>TimeScale</code>.
   * @return recording generation runtime, in required time units
   */
  public abstract double getRuntime(Units timeUnits);

  /**
   * Returns processing parameters of processing steps of this preface.
   */
  public ProcessingParams getProcessingParams() {
    if (MAINTAIN_PROC_PARAMS_IN_PREFACE) {
      return (ProcessingParams)getProField("ARR_STEP_PARAMS");
    }
    else {
      throw new RuntimeException("illegal call");
    }
  }

  /**
   * Returns object containing channel equalization data of this preface.
   */
  public CEQData getCEQData() {
    if (MAINTAIN_CHANNEL_EQUALIZING) {
      return ceqData;
    }
    else {
      throw new RuntimeException("illegal call");
    }
  }

  /**
   * Upgrades the previous version to current. Not supported by this class.
   * @throws RuntimeException always
   */
  public UniPreface upgradeFromPreviousVersion(UniPreface previousPreface) {
    throw new RuntimeException("illegal call");
  }

  public int getOriginalVersion() {
    // A value of 0 or less means it was never set. Example: 0 returns
    // Const.getPrefaceLastVersion(), while 3 returns 3.
    if (originalVersion > 0) {
      return originalVersion;
    }
    return Const.getPrefaceLastVersion();
  }

  /**
   * This method is used to pass version of the CART source code, which created
   * this preface (recording) data, to preface.
   * @throws RuntimeException if data versioning is not supported
   */
  public void setOriginalVersion(int originalVersion) {

    if (DATA_VERSIONING_SUPPORT) {
      this.originalVersion = originalVersion;
    }
    else {
      throw new RuntimeException("illegal call");
    }
  }

  public GeneralDataGroupHeader createEmptyDataGroupHeader() {
    return createEmptyDataGroupHeader(this);
  }

  /**
   * This is static so any AbstractScPreface can be passed; it works through its UniPreface.
   */
  public static GeneralDataGroupHeader createEmptyDataGroupHeader(AbstractScPreface prf) {

    final UniPreface preface = prf.getUniPreface();
    if (!(preface.getOperation() instanceof AbstractReceptionProgram)) {
      throw new IllegalArgumentException("preface is not produced by reception program");
    }
    // The order of tests matters: time-domain or averaged-over-time data gets a LookHeader even if
    // a later test would also match.
    if (preface.isTimeDomainData()  ||  preface.isAvgOverTimeApplied()) {
      return new LookHeader(prf);
    }
    else if (preface.isHRFrequencyGroupData()) {
      return new HRFreqGroupHeader(prf);
    }
    else if (preface.isIonogramData()) {
      // Ionogram and Doppler data share the same header type.
      return new FreqGroupHeader(prf);
    }
    else if (preface.isDopplerData()) {
      return new FreqGroupHeader(prf);
    }
    else {
      throw new IllegalArgumentException("unknown reception preface");
    }
  }

  public boolean isVariableDatabinSize() {
    return getEmptyDataGroup().isVariableDatabinSize();
  }

  public int getExpectedDatabinSize() {
    return getEmptyDataGroup().getExpectedDatabinSize();
  }

  public boolean isVariableNumberOfDatabinsPerGroup() {
    return getEmptyDataGroup().isVariableNumberOfDatabins();
  }

  public int getExpectedNumberOfDatabinsPerGroup() {
    return getEmptyDataGroup().getExpectedNumberOfDatabins();
  }

  public boolean isVariableSizeDataGroup() {
    return getEmptyDataGroup().isVariableSize();
  }

  public int getExpectedSizeOfDataGroup() {
    return getEmptyDataGroup().getExpectedSize();
  }

  /**
   * Example: a header rounding up to 64 bytes with 10 groups of 1000 bytes gives 10064.
   */
  public long getExpectedSizeOfMeasurement() {
    return getMeasHeader().getRoundUpBytesLength() +
           getNumberOfGroups() * getExpectedSizeOfDataGroup();
  }

  /**
   * States whether recording data is in digital format.
   * @return <code>true</code>
   */
  public boolean getDigitalEnabled() {
    return true;
  }

  /**
   * The step is appended at the end with no duplicate check. Going through putAppliedProcSteps()
   * invalidates the caches.
   */
  public void addAppliedProcStep(int number) {

    int[] steps= getAppliedProcSteps();
    steps = Arrays.copyOf(steps, steps.length + 1);
    steps[steps.length-1] = number;
    putAppliedProcSteps(steps);
  }

  public void putAppliedProcSteps(int[] appliedProcSteps) {
    // The cached data group and measurement header depend on the applied steps, so they are
    // dropped and rebuilt on next access.
    super.putAppliedProcSteps(appliedProcSteps);
    emptyDataGroup = null;
    measHeader = null;
  }

  public abstract void putRuntime(long runtime);

  public abstract void putRuntime(double runtime, Units timeUnits);

  public void putProcessingParams(ProcessingParams procParams) {
    if (MAINTAIN_PROC_PARAMS_IN_PREFACE) {
      put("ARR_STEP_PARAMS", procParams);
    }
    else {
      throw new RuntimeException("illegal call");
    }
  }

  /**
   * The existing object is filled in rather than replaced, so condCEQData keeps referring to the
   * same instance.
   */
  public void putCEQData(CEQData ceqData) {
    if (MAINTAIN_CHANNEL_EQUALIZING) {
      this.ceqData.put(ceqData);
    }
    else {
      throw new RuntimeException("illegal call");
    }
  }

  public void setCEQDataAppendStatus(boolean append) {
    // Allowed only when CEQ data is configured to be appended to the preface.
    if (APPEND_CEQ_DATA_TO_PREFACE) {
      condCEQData.setStatus(append);
    }
    else {
      throw new RuntimeException("illegal call");
    }
  }

  /**
   * Copies appendix to target preface. Default implementation does nothing.
   * @param target target preface
   */
  public void copyAppendix(UniPreface target) {
  }

  /**
   * States how sections of two-frequency modes are selected in
   * measurement program.
   * @return 0
   */
  public int getSelectedTwinFreqsCode() {
    return 0;
  }

  private GeneralDataGroup getEmptyDataGroup() {
    if (emptyDataGroup == null) {
      emptyDataGroup = AppSpecificForge.getEmptyDataGroup(this);
    }
    return emptyDataGroup;
  }

  private MeasHeader getMeasHeader() {
    if (measHeader == null) {
      measHeader = AppSpecificForge.getMeasHeader(this, measGenHeader);
    }
    return measHeader;
  }

  /**
   * Returns transmitting station of the reception operation. In transmitter
   * mode the own station is returned; in oblique-listening mode the station
   * is looked up by the number taken from characters 3..5 of the transmitter ID.
   * @return <code>AbstractStation</code> or <code>null</code> if transmitting 
   * station is not defined
   * @throws java.io.IOException if station lookup fails
   */
  public AbstractStation getTxStation() throws IOException {
    
    // The operation must be a general reception op spec; otherwise the cast throws
    // ClassCastException.
    OpSpec_AbstractGeneralReception op = (OpSpec_AbstractGeneralReception)getOperation();
    // Transmitter mode is checked first and wins over oblique-listening mode.
    if (op.getTransmitterModeEnabled()) {
      return getStation();
    }
    else if (op.isObliqueListeningMode()) {
      String txID = op.getTransmitterID();
      if (txID.length() == 0) {   // blank is allowed
        return null;
      }
      // Uses characters at indices 3 to 5. Example: "XXX007" gives 7. A non-empty ID shorter than
      // 6 characters throws StringIndexOutOfBoundsException, and non-digits throw
      // NumberFormatException.
      int stationCode = Integer.parseInt(txID.substring(3, 6));
      // A code of 0 or less yields null, meaning no transmitting station.
      if (stationCode > 0) {
        return getStationById(stationCode);
      }
    }
    return null;
  }

  /**
   * Returns station with specified ID.
   * Default implementation throws exception.
   */
  public AbstractStation getStationById(int id) throws IOException {
    throw new RuntimeException("illegal call");
  }

  /**
   * Gets azimuth restriction.
   * @return <code>null</code> by default, meaning azimuth is not restricted
   */
  public double[] getAzimuthRestriction() {
    return null;
  }

  /**
   * Returns minimal in-phase amplitude, in percents.
   * Default implementation throws exception.
   * @return <code>int</code>
   */
  public int getMinInPhaseAmplitude_perc() {
    throw new RuntimeException("illegal call");
  }
}
