package IxreDor.Data;

/**
 * Data that keeps the version of the source that created it.
 */
public interface OrigVerKeeper extends Upgradeable {

  int getOriginalVersion();

  void setOriginalVersion(int originalVersion);
}
