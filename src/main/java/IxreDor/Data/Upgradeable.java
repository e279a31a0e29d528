package IxreDor.Data;

/**
 * Data that can be made from its previous version.
 */
public interface Upgradeable {

  Upgradeable upgradeFromPreviousVersion(Upgradeable previousData);
}
