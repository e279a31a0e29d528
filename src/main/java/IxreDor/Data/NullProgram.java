package IxreDor.Data;

/**
 * The program's place in a preface's field list; it has no bytes.
 */
public class NullProgram extends AbstractProgram implements ProField {

  @Override
  public int getNumberOfAntennas() {
    return 0;
  }

  @Override
  public String getMnemonic() {
    return "PROGRAM";
  }

  @Override
  public int pack(byte[] bytes, int index) {
    return index;
  }

  @Override
  public int extract(byte[] bytes, int index) {
    return index;
  }
}
