package IxreDor.Data;

import General.IllegalDataFieldException;

import IxreDor.Data.ScData.Preface.UniPreface;

/**
 * A measurement preface.
 */
public interface AbstractScPreface {

  UniPreface getUniPreface();

  /**
   * @return an error text, or null if all is read
   */
  String extractShortened(byte[] bytes, int index) throws IllegalDataFieldException;

  void packShortened(byte[] bytes, int index) throws IllegalDataFieldException;
}
