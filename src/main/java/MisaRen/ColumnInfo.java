/*
 * Resolves a column's SQL type number from its type name at construction and keeps
 * case-insensitive attributes. convert turns the text values a service returns into Java objects
 * of that type and reports bad text as a 500 error.
 */
package MisaRen;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Map;
import java.util.TreeMap;

/**
 * A column of a table or a result: its name, SQL type and attributes such as other:mirror.
 */
public class ColumnInfo {
  private final String name;
  private final String typeName;
  private final int sqlType;
  private final Map<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  public ColumnInfo(String name, String typeName) {
    this.name = name;
    this.typeName = typeName.toUpperCase();
    // typeName is uppercased first, so "varchar" resolves; an unknown name makes JDBCType.valueOf
    // throw.
    this.sqlType = JDBCType.valueOf(this.typeName).getVendorTypeNumber();
  }

  public ColumnInfo(String name, int sqlType) {
    // The number maps back to its name, e.g. Types.BIGINT (-5) gives "BIGINT", and that name sets
    // the type.
    this(name, JDBCType.valueOf(sqlType).getName());
  }

  public String getName() {
    return name;
  }

  public String getTypeName() {
    return typeName;
  }

  public int getSqlType() {
    return sqlType;
  }

  public int getPrecision() {
    return TypeSizes.resolve(null, sqlType, null, null, null, false)[1];
  }

  public int getScale() {
    return TypeSizes.resolve(null, sqlType, null, null, null, false)[2];
  }

  public String getAttribute(String attribute) {
    return attributes.get(attribute);
  }

  public void setAttribute(String attribute, String value) {
    attributes.put(attribute, value);
  }

  /**
   * Converts the text of a value, as a service returns it, to the column's type.
   */
  public Object convert(Object value) throws DriverException {
    // Non-text values and VARCHAR columns pass through unchanged.
    if (!(value instanceof String) || sqlType == Types.VARCHAR) {
      return value;
    }
    // Surrounding spaces are trimmed, so " 42 " converts to 42 for INTEGER.
    String text = ((String) value).trim();
    try {
      switch (sqlType) {
        case Types.BIGINT:
          return Long.valueOf(text);
        case Types.INTEGER:
          return Integer.valueOf(text);
        case Types.DOUBLE:
          return Double.valueOf(text);
        case Types.DECIMAL:
          return new BigDecimal(text);
        case Types.BOOLEAN:
          return Boolean.valueOf(text);
        case Types.DATE:
          return java.sql.Date.valueOf(text);
        case Types.TIME:
          return Time.valueOf(text);
        case Types.TIMESTAMP:
          // Text ending in Z parses as an Instant; other text needs an explicit offset, and text
          // without one fails and becomes the error below.
          return text.endsWith("Z") ? Timestamp.from(Instant.parse(text)) : Timestamp.from(OffsetDateTime.parse(text).toInstant());
        default:
          return value;
      }
    } catch (Exception ex) {
      // Any parse failure is reported with the trimmed text, the column name and its type name.
      throw ErrorFactory.create("500", "The value ''{0}'' of {1} is not a valid {2}.", text, name, typeName);
    }
  }
}
