package MisaRen;

/**
 * Runtime key checks. This build issues no runtime key: no key is installed, so getRuntimeKey
 * finds none, and checkRuntimeKey refuses every key it is given.
 */
public final class LicenseManager {
  /** Code returned for a key that is not valid; 0 would mean valid. */
  public static final int INVALID_KEY = 1;

  /**
   * Returns the installed runtime key of the product, or null when none is installed.
   */
  public static String getRuntimeKey(int productId, Class owner, int[] offsets) {
    return null;
  }

  public static int checkRuntimeKey(int productId, Object owner, String key) {
    return INVALID_KEY;
  }
}
