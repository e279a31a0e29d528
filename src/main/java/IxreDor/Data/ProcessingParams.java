package IxreDor.Data;

import General.IllegalDataFieldException;

import java.nio.ByteBuffer;

/**
 * Parameters of processing steps, packed as their count and then
 * (step, parameter) pairs.
 */
public class ProcessingParams implements ProField {

  private int[] steps = new int[0];
  private double[] params = new double[0];

  public ProcessingParams() {
  }

  /**
   * @param steps the step numbers, null for none
   * @param params the parameter of each step, null for none
   * @exception IllegalDataFieldException if the arrays differ in length
   */
  public ProcessingParams(int[] steps, double[] params) throws IllegalDataFieldException {
    if (steps != null) {
      this.steps = steps;
    }
    if (params != null) {
      this.params = params;
    }
    if (this.steps.length != this.params.length) {
      throw new IllegalDataFieldException(getMnemonic() + ": " + this.steps.length +
                                          " steps, " + this.params.length + " parameters");
    }
  }

  @Override
  public String getMnemonic() {
    return "ARR_STEP_PARAMS";
  }

  @Override
  public int pack(byte[] bytes, int index) {
    ByteBuffer buffer = ByteBuffer.wrap(bytes, index, bytes.length - index);
    buffer.putInt(steps.length);
    for (int i = 0; i < steps.length; i++) {
      buffer.putInt(steps[i]);
      buffer.putDouble(params[i]);
    }
    return buffer.position();
  }

  @Override
  public int extract(byte[] bytes, int index) throws IllegalDataFieldException {
    ByteBuffer buffer = ByteBuffer.wrap(bytes, index, bytes.length - index);
    int count = buffer.getInt();
    if (count < 0 || count > buffer.remaining() / 12) {
      throw new IllegalDataFieldException(getMnemonic() + ": bad count " + count);
    }
    steps = new int[count];
    params = new double[count];
    for (int i = 0; i < count; i++) {
      steps[i] = buffer.getInt();
      params[i] = buffer.getDouble();
    }
    return buffer.position();
  }
}
