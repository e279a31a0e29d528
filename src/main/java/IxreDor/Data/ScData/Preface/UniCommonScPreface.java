package IxreDor.Data.ScData.Preface;

import General.AbstractStation;
import General.IllegalDataFieldException;
import General.TimeScale;

import IxreDor.Data.AbstractProgram;
import IxreDor.Data.AbstractReceptionProgram;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.F_IntArray;
import IxreDor.Data.ProField;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common contents of a measurement preface: an ordered list of fields, the
 * start time and the program.
 */
public abstract class UniCommonScPreface {

  /**
   * The number of the averaging over time processing step.
   */
  public static final int AVG_OVER_TIME_STEP = 1;

  private final List<ProField> fields = new ArrayList<ProField>();
  private final Map<String,String> arrayTypes = new HashMap<String,String>();

  private TimeScale startTime;
  private AbstractProgram program;

  public UniCommonScPreface(String mnemonic, String prefaceTypeName) {
    addFields();
  }

  /**
   * @param fake fake flag, not kept
   */
  public UniCommonScPreface(String mnemonic,
                            String prefaceTypeName,
                            boolean fake,
                            TimeScale startTime,
                            int measNumber,
                            int secondNumber,
                            AbstractProgram program) {
    this(mnemonic, prefaceTypeName);
    this.startTime = startTime;
    this.program = program;
    put("MEAS_NUMBERS", new F_IntArray("MEAS_NUMBERS", measNumber, secondNumber));
  }

  /**
   * The source versions are not kept.
   */
  public UniCommonScPreface(String mnemonic,
                            String prefaceTypeName,
                            TimeScale startTime,
                            int measNumber,
                            int secondNumber,
                            AbstractProgram program,
                            int primarySrcVer,
                            int supplementarySrcVer) {
    this(mnemonic, prefaceTypeName, false, startTime, measNumber, secondNumber, program);
  }

  /**
   * Adds the fields in their order; runs from the constructor.
   */
  protected void addFields() {
    add(new F_IntArray("MEAS_NUMBERS", 0, 0));
    add(new F_IntArray("APS"));
    add((ProField)AppSpecificForge.getNullProgram());
    add(new F_IntArray("GLOBAL_PARAMS"));
  }

  protected void add(ProField field) {
    fields.add(field);
  }

  /**
   * Replaces the field of the given mnemonic.
   */
  protected void put(String mnemonic, ProField field) {
    fields.set(getIndex(mnemonic), field);
  }

  /**
   * @return the index of the field, -1 if there is none
   */
  public int getIndex(String mnemonic) {
    for (int i = 0; i < fields.size(); i++) {
      if (fields.get(i).getMnemonic().equals(mnemonic)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * @return the field, null if there is none
   */
  public ProField getProField(String mnemonic) {
    int index = getIndex(mnemonic);
    return index < 0 ? null : fields.get(index);
  }

  /**
   * States that the array field holds one element per element of another array field.
   */
  protected void setArrayType(String mnemonic, String arrayType) {
    arrayTypes.put(mnemonic, arrayType);
  }

  protected void deleteFieldsAfter(String mnemonic) {
    int index = getIndex(mnemonic);
    while (fields.size() > index + 1) {
      fields.remove(fields.size() - 1);
    }
  }

  /**
   * Packs the fields from <code>firstField</code> up to the first one of
   * <code>lastClass</code>, that one left out when <code>exclusive</code>.
   *
   * @return the index after the packed fields
   * @exception IllegalDataFieldException if the bytes have no room
   */
  public int packNotBeyondOf(Class<?> lastClass, boolean exclusive, byte[] bytes, int index,
                             int firstField) throws IllegalDataFieldException {
    for (ProField field : getFieldsNotBeyondOf(lastClass, exclusive, firstField)) {
      try {
        index = field.pack(bytes, index);
      }
      catch (BufferOverflowException | IndexOutOfBoundsException e) {
        throw new IllegalDataFieldException("no room for field " + field.getMnemonic());
      }
    }
    return index;
  }

  /**
   * Extracts the fields as <code>packNotBeyondOf</code> packs them.
   *
   * @return a text naming the field where the bytes end, or null if all is read
   * @exception IllegalDataFieldException if a field is malformed
   */
  public String extractNotBeyondOf(Class<?> lastClass, boolean exclusive, byte[] bytes, int index,
                                   int firstField) throws IllegalDataFieldException {
    for (ProField field : getFieldsNotBeyondOf(lastClass, exclusive, firstField)) {
      try {
        index = field.extract(bytes, index);
      }
      catch (BufferUnderflowException | IndexOutOfBoundsException e) {
        return "bytes end in field " + field.getMnemonic();
      }
    }
    return null;
  }

  /**
   * @return the station, or null if it is not known
   */
  public abstract AbstractStation getStation();

  public AbstractProgram getProgram() {
    return program;
  }

  public AbstractProgram getOperation() {
    return program;
  }

  public TimeScale getStartTime() {
    return startTime;
  }

  public int[] getAppliedProcSteps() {
    return ((F_IntArray)getProField("APS")).getValues();
  }

  public void putAppliedProcSteps(int[] appliedProcSteps) {
    put("APS", new F_IntArray("APS", appliedProcSteps));
  }

  public int getNumberOfGroups() {
    return getReceptionProgram().getNumberOfGroups();
  }

  public boolean isTimeDomainData() {
    return getReceptionProgram().getDataKind() == AbstractReceptionProgram.TIME_DOMAIN;
  }

  public boolean isHRFrequencyGroupData() {
    return getReceptionProgram().getDataKind() == AbstractReceptionProgram.HR_FREQUENCY_GROUP;
  }

  public boolean isIonogramData() {
    return getReceptionProgram().getDataKind() == AbstractReceptionProgram.IONOGRAM;
  }

  public boolean isDopplerData() {
    return getReceptionProgram().getDataKind() == AbstractReceptionProgram.DOPPLER;
  }

  public boolean isAvgOverTimeApplied() {
    for (int step : getAppliedProcSteps()) {
      if (step == AVG_OVER_TIME_STEP) {
        return true;
      }
    }
    return false;
  }

  private List<ProField> getFieldsNotBeyondOf(Class<?> lastClass, boolean exclusive,
                                              int firstField) {
    int end = firstField;
    while (end < fields.size() && !lastClass.isInstance(fields.get(end))) {
      end++;
    }
    if (end < fields.size() && !exclusive) {
      end++;
    }
    return fields.subList(firstField, end);
  }

  private AbstractReceptionProgram getReceptionProgram() {
    return (AbstractReceptionProgram)program;
  }
}
