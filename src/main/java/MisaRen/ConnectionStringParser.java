/*
 * Walks the string one name=value pair at a time, taking an unquoted value up to the next ';'. A
 * quoted value is read up to its closing quote instead. Pairs go into a Hashtable keyed by the
 * trimmed name.
 */
package MisaRen;

import java.util.Hashtable;

/**
 * Parses a connection string of the form name=value;name='value';name="value". A quoted value
 * may hold ';' and '=', and a doubled quote inside it stands for one quote.
 */
public final class ConnectionStringParser {
  public static Hashtable<String, Object> parse(String connectionString) throws DriverException {
    Hashtable<String, Object> settings = new Hashtable<String, Object>();
    int i = 0;
    int n = connectionString.length();
    while (i < n) {
      int eq = connectionString.indexOf('=', i);
      int semi = connectionString.indexOf(';', i);
      // A segment without '=' must be blank. "a=1;;b=2" skips the empty segment, while "a=1;x;b=2"
      // throws a 400 error.
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        if (!connectionString.substring(i, semi < 0 ? n : semi).trim().isEmpty()) {
          throw ErrorFactory.create("400", "Invalid connection string near ''{0}''.", connectionString.substring(i));
        }
        i = (semi < 0) ? n : semi + 1;
        continue;
      }
      String key = connectionString.substring(i, eq).trim();
      int start = eq + 1;
      // Spaces after '=' are skipped only to find a quote. An unquoted value is still copied from
      // eq+1, keeping its leading spaces.
      while (start < n && connectionString.charAt(start) == ' ') {
        start++;
      }
      StringBuilder value = new StringBuilder();
      // When '=' ends the string, the value is empty.
      char quote = start < n ? connectionString.charAt(start) : 0;
      if (quote == '"' || quote == '\'') {
        int j = start + 1;
        for (; j < n; j++) {
          char c = connectionString.charAt(j);
          if (c == quote) {
            // A doubled quote inside the value adds one quote, so 'it''s' reads as it's.
            if (j + 1 < n && connectionString.charAt(j + 1) == quote) {
              value.append(c);
              j++;
              continue;
            }
            break;
          }
          value.append(c);
        }
        if (j >= n) {
          throw ErrorFactory.create("400", "Unterminated quoted value for ''{0}''.", key);
        }
        // Text between the closing quote and the next ';' is dropped.
        semi = connectionString.indexOf(';', j);
      } else {
        value.append(connectionString, eq + 1, semi < 0 ? n : semi);
      }
      // A repeated name keeps the later value; names keep their case here.
      settings.put(key, value.toString());
      i = (semi < 0) ? n : semi + 1;
    }
    return settings;
  }
}
