package MisaRen;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the driver class.
 */
public final class DriverUtil {
  private static final Pattern ENV_REFERENCE = Pattern.compile("%([^%;=]+)%");

  /**
   * Replaces each %NAME% with the value of the environment variable NAME; a reference to a
   * variable that is not set stays as written.
   */
  public static String expandConnectionString(String connectionString) {
    Matcher m = ENV_REFERENCE.matcher(connectionString);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String value = System.getenv(m.group(1));
      m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  public static SQLException createSQLException(String message) {
    return new SQLException(message);
  }
}
