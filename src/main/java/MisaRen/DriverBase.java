package MisaRen;

import java.sql.SQLException;
import java.util.HashSet;

/**
 * Common base of the JDBC driver class.
 */
public abstract class DriverBase {
  /**
   * Refuses a connection property that the driver does not know.
   */
  protected void validatePropertyName(HashSet<String> allowed, String key) throws SQLException {
    if (!allowed.contains(key)) {
      throw new SQLException("The connection property '" + key + "' is not recognized.");
    }
  }
}
