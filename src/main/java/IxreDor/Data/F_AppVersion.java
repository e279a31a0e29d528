package IxreDor.Data;

/**
 * An application version field.
 */
public class F_AppVersion extends F_IntArray {

  public F_AppVersion(String mnemonic, int... version) {
    super(mnemonic, version);
  }
}
