package IxreDor;

/**
 * Application constants and feature flags.
 */
public class Const {

  private static final int PREFACE_LAST_VERSION = 1;

  /**
   * Returns the folder where the options files are kept.
   */
  public static String getUserDir() {
    return System.getProperty("user.dir");
  }

  public static boolean getMaintainProcParamsInPreface() {
    return true;
  }

  public static boolean getMaintainChannelEqualizing() {
    return true;
  }

  public static boolean getAppendCEQDataToPreface() {
    return true;
  }

  public static boolean getDataVersioningSupportEnabled() {
    return true;
  }

  public static int getPrefaceLastVersion() {
    return PREFACE_LAST_VERSION;
  }
}
