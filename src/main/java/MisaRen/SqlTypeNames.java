package MisaRen;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Names of SQL types as a schema's DTD identifier writes them, such as varchar(2000).
 */
final class SqlTypeNames {
  static String format(int sqlType, int length, boolean withLength) {
    String name = JDBCType.valueOf(sqlType).getName().toLowerCase();
    return (withLength && sqlType == Types.VARCHAR) ? name + "(" + length + ")" : name;
  }
}
