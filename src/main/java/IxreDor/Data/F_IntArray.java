/*
 * Packs and extracts an integer array as a 4-byte count followed by 4-byte big-endian values;
 * extraction replaces the held array.
 */
package IxreDor.Data;

import General.IllegalDataFieldException;

import java.nio.ByteBuffer;

/**
 * A field of integers, packed as their count and then the values.
 */
public class F_IntArray implements ProField {

  private final String mnemonic;
  private int[] values;

  public F_IntArray(String mnemonic, int... values) {
    this.mnemonic = mnemonic;
    this.values = values;
  }

  @Override
  public String getMnemonic() {
    return mnemonic;
  }

  public int[] getValues() {
    return values;
  }

  @Override
  public int pack(byte[] bytes, int index) {
    ByteBuffer buffer = ByteBuffer.wrap(bytes, index, bytes.length - index);
    buffer.putInt(values.length);
    for (int value : values) {
      buffer.putInt(value);
    }
    // The position counts from the array start, so it is the index after the field; for example,
    // index 10 with 2 values gives 22.
    return buffer.position();
  }

  @Override
  public int extract(byte[] bytes, int index) throws IllegalDataFieldException {
    ByteBuffer buffer = ByteBuffer.wrap(bytes, index, bytes.length - index);
    int count = buffer.getInt();
    // Rejects a negative count or one needing more bytes than remain; 10 remaining bytes allow 2
    // values at most.
    if (count < 0 || count > buffer.remaining() / 4) {
      throw new IllegalDataFieldException(mnemonic + ": bad count " + count);
    }
    values = new int[count];
    for (int i = 0; i < count; i++) {
      values[i] = buffer.getInt();
    }
    return buffer.position();
  }
}
