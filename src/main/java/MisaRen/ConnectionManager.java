package MisaRen;

import java.util.Hashtable;

/**
 * Keeps the settings of each connection string that a connection was made for, so that a later
 * connection for the same string starts from them.
 */
public final class ConnectionManager {
  private static final ConnectionManager INSTANCE = new ConnectionManager();

  private final Hashtable<String, Hashtable<String, Object>> settingsByString = new Hashtable<String, Hashtable<String, Object>>();

  public static ConnectionManager getInstance() {
    return INSTANCE;
  }

  /**
   * Returns the settings kept for the connection string, or null when none were made.
   */
  public Hashtable<String, Object> lookup(String connectionString) {
    return settingsByString.get(connectionString);
  }

  /**
   * Creates a connection; settings given now are laid over those kept for the string.
   */
  public synchronized Object createConnection(String name, String connectionString, Hashtable<String, Object> settings) {
    Hashtable<String, Object> kept = settingsByString.get(connectionString);
    Hashtable<String, Object> effective = new Hashtable<String, Object>();
    if (kept != null) {
      effective.putAll(kept);
    }
    effective.putAll(settings);
    if (kept == null) {
      settingsByString.put(connectionString, new Hashtable<String, Object>(effective));
    }
    return new CoreConnection(name, effective);
  }
}
