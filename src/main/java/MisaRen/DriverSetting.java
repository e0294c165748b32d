package MisaRen;

/**
 * Names of driver-wide settings.
 */
public enum DriverSetting {
  PreferredCacheOptions
}
