/*
 * Packs and extracts channel equalization gains behind a one-byte status: a 1 followed by a 4-byte
 * count and 8-byte doubles, or a 0 on its own. Extraction sets the status from that byte and, when
 * it is set, replaces the gains array of the held CEQData.
 */
package IxreDor.Data.HkData;

import General.IllegalDataFieldException;

import IxreDor.Data.ProField;

import java.nio.ByteBuffer;

/**
 * Channel equalization data with an append status: a status byte, then,
 * while the status is set, the count and the gains.
 */
public class CondCEQData implements ProField {

  private final CEQData ceqData = new CEQData();
  private boolean status;

  public CEQData getCEQData() {
    return ceqData;
  }

  /**
   * @param status whether the data is packed
   */
  public void setStatus(boolean status) {
    this.status = status;
  }

  @Override
  public String getMnemonic() {
    return "CEQ";
  }

  @Override
  public int pack(byte[] bytes, int index) {
    ByteBuffer buffer = ByteBuffer.wrap(bytes, index, bytes.length - index);
    // With the status false, the field is one byte; for example, index 5 returns 6.
    buffer.put((byte)(status ? 1 : 0));
    if (status) {
      buffer.putInt(ceqData.gains.length);
      for (double gain : ceqData.gains) {
        buffer.putDouble(gain);
      }
    }
    return buffer.position();
  }

  @Override
  public int extract(byte[] bytes, int index) throws IllegalDataFieldException {
    ByteBuffer buffer = ByteBuffer.wrap(bytes, index, bytes.length - index);
    // When the byte is 0, the previous gains stay in place.
    status = buffer.get() != 0;
    if (status) {
      int count = buffer.getInt();
      // Each gain takes 8 bytes, so 20 remaining bytes allow 2 gains at most.
      if (count < 0 || count > buffer.remaining() / 8) {
        throw new IllegalDataFieldException(getMnemonic() + ": bad count " + count);
      }
      ceqData.gains = new double[count];
      for (int i = 0; i < count; i++) {
        ceqData.gains[i] = buffer.getDouble();
      }
    }
    return buffer.position();
  }
}
