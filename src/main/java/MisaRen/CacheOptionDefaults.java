package MisaRen;

import java.util.Hashtable;

/**
 * Default values of the cache settings, as reported by the driver's information.
 */
public final class CacheOptionDefaults {
  public static final CacheOptionDefaults instance = new CacheOptionDefaults();

  private final Hashtable<DriverSetting, String> defaults = new Hashtable<DriverSetting, String>();

  private CacheOptionDefaults() {
    defaults.put(DriverSetting.PreferredCacheOptions, "");
  }

  public String get(DriverSetting setting) {
    return defaults.get(setting);
  }
}
