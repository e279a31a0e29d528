package IxreDor.Data;

import General.IllegalDataFieldException;

/**
 * A named field that packs into and extracts from bytes.
 */
public interface ProField {

  String getMnemonic();

  /**
   * @return the index after the field
   */
  int pack(byte[] bytes, int index);

  /**
   * @return the index after the field
   */
  int extract(byte[] bytes, int index) throws IllegalDataFieldException;
}
