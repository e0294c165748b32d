package MisaRen;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * A provider connection: its settings, its log and its state.
 */
public class CoreConnection {
  private final Hashtable<String, Object> settings = new Hashtable<String, Object>();
  private final ConnectionState state = new ConnectionState();
  private SchemaMetadata metadata;

  public CoreConnection(String name, Hashtable<String, Object> settings) {
    for (Map.Entry<String, Object> e : settings.entrySet()) {
      this.settings.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
    }
  }

  /**
   * Returns a setting by its name in any case, or null when it is not set.
   */
  public String getSetting(String key) {
    Object value = settings.get(key.toLowerCase(Locale.ROOT).replace(" ", ""));
    return value == null ? null : value.toString();
  }

  /**
   * Returns one entry of the Other property (name=value;name=value), or null.
   */
  public String getOtherSetting(String key) {
    for (String part : StringUtil.split(getSetting("Other"), ";", true, false)) {
      int eq = part.indexOf('=');
      if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
        return part.substring(eq + 1).trim();
      }
    }
    return null;
  }

  /**
   * The settings as a row, for operations that take them as defaults.
   */
  public Row getSettings() {
    Row row = new Row();
    for (Map.Entry<String, Object> e : settings.entrySet()) {
      row.set(e.getKey(), e.getValue());
    }
    return row;
  }

  public ConnectionState getState() {
    return state;
  }

  public synchronized SchemaMetadata getMetadata() {
    if (metadata == null) {
      metadata = new SchemaMetadata(getSetting("Location"));
    }
    return metadata;
  }

  /**
   * Returns the log file when Logfile is set, else null.
   */
  public File getLogger() {
    String logfile = getSetting("Logfile");
    return StringUtil.isEmpty(logfile) ? null : new File(logfile);
  }

  public boolean isHiddenProperty(String key) {
    for (String hidden : StringUtil.split(getSetting("HideProperties"), ",", true, false)) {
      if (hidden.equalsIgnoreCase(key)) {
        return true;
      }
    }
    return false;
  }

  public String maskSensitiveValues(String value) {
    return StringUtil.maskSettings(value);
  }

  /**
   * Writes a line to the log file when the level is within Verbosity.
   */
  public void log(int level, LogCategory category, String format, Object... args) {
    File logfile = getLogger();
    if (logfile == null || level > StringUtil.toInt(getSetting("Verbosity"), 1)) {
      return;
    }
    synchronized (CoreConnection.class) {
      try (PrintWriter out = new PrintWriter(new FileWriter(logfile, true))) {
        out.println(MessageFormat.format(format, args));
      } catch (IOException ex) {
        // A log that cannot be written does not stop the connection.
      }
    }
  }

  /**
   * Refuses an operation that would change data when the connection is read-only. Reading a
   * local file (diskio) and reading data are always allowed.
   */
  public void checkConstraint(String type, String operation) throws DriverException {
    if ("true".equalsIgnoreCase(getSetting("Readonly")) && !"diskio".equalsIgnoreCase(type) && !"read".equalsIgnoreCase(type)) {
      throw ErrorFactory.create("403", "{0} is not allowed: the connection is read-only.", operation);
    }
  }
}
