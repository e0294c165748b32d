package MisaRen;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String helpers shared by the driver and the provider.
 */
public final class StringUtil {
  private static final String MASK = "********";

  public static String getSystemProperty(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }

  public static String valueOf(Object value) {
    return value == null ? null : value.toString();
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static boolean textEquals(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean isEmpty(String value) {
    return value == null || value.isEmpty();
  }

  /**
   * True for the names of settings whose values are secret: passwords, tokens and keys.
   */
  public static boolean isSecret(String key) {
    String name = key == null ? "" : key.toLowerCase(Locale.ROOT).replace(" ", "");
    return name.contains("password") || name.contains("token") || name.endsWith("key") || name.equals("rtk") || name.equals("pwd");
  }

  /**
   * Masks the value of a secret setting; other values are returned as they are.
   */
  public static String maskValue(String key, String value, ProductInfo product) {
    return (isSecret(key) && !isEmpty(value)) ? MASK : value;
  }

  /**
   * Masks the secret values inside a name=value;name=value string such as the Other property.
   */
  public static String maskSettings(String settings) {
    if (isEmpty(settings)) {
      return settings;
    }
    StringBuilder sb = new StringBuilder();
    for (String part : settings.split(";", -1)) {
      int eq = part.indexOf('=');
      if (sb.length() > 0) {
        sb.append(';');
      }
      sb.append(eq > 0 && isSecret(part.substring(0, eq).trim()) ? part.substring(0, eq + 1) + MASK : part);
    }
    return sb.toString();
  }

  public static String urlEncode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
  }

  public static int toInt(String value, int defaultValue) {
    try {
      return Integer.parseInt(value.trim());
    } catch (Exception ex) {
      return defaultValue;
    }
  }

  public static String messageOf(Throwable error) {
    return error.getMessage() != null ? error.getMessage() : error.toString();
  }

  /**
   * Splits value at each sep, trimming the parts when trim is set and keeping empty parts only
   * when keepEmpty is set. A null value gives no parts.
   */
  public static String[] split(String value, String sep, boolean trim, boolean keepEmpty) {
    List<String> parts = new ArrayList<String>();
    if (value != null) {
      int start = 0;
      while (start <= value.length()) {
        int end = value.indexOf(sep, start);
        if (end < 0) {
          end = value.length();
        }
        String part = value.substring(start, end);
        if (trim) {
          part = part.trim();
        }
        if (keepEmpty || !part.isEmpty()) {
          parts.add(part);
        }
        start = end + sep.length();
      }
    }
    return parts.toArray(new String[0]);
  }

  public static String getFileName(String path) {
    String name = new File(path).getName();
    if (name.isEmpty()) {
      throw new IllegalArgumentException(path);
    }
    return name;
  }

  /**
   * Copies each setting into params; a value that params already holds is kept unless
   * overwrite is set.
   */
  public static void applyDefaults(Row settings, Row params, boolean overwrite) {
    for (int i = 0; i < settings.size(); i++) {
      String name = settings.getName(i);
      if (overwrite || isEmpty(params.get(name))) {
        params.set(name, settings.getValues().get(i));
      }
    }
  }
}
