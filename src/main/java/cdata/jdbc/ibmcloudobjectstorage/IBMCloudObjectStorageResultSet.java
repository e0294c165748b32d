/*
 * Serves both ResultSet and ResultSetMetaData as dynamic proxies over one QueryResult. invoke
 * answers a few named methods directly and sends every metadata call to describe. It treats any
 * other getXxx whose first argument is an Integer or a String as a column read. A column read
 * takes the current row and resolves a 1-based index or a case-insensitive label. It then records
 * wasNull and passes the raw value to convert, with either the method's return type or the Class
 * given to getObject. The cursor, the closed flag and wasNull live in this handler, so the
 * metadata proxy from getMetaData shares them.
 */
package cdata.jdbc.ibmcloudobjectstorage;

import MisaRen.ColumnInfo;
import MisaRen.QueryResult;
import MisaRen.Row;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;

/**
 * A forward-only ResultSet over a query result, and its ResultSetMetaData. Each getXxx reads
 * the column by index or label and converts the value to the type it returns. The JDBC calls
 * that no query needs are not supported.
 */
final class IBMCloudObjectStorageResultSet implements InvocationHandler {
  private final QueryResult result;
  private final List<ColumnInfo> columns;
  private final Object statement;
  /**
   * Cursor into the rows. It is -1 before the first next() and equals the row count once next()
   * has moved past the end.
   */
  private int position = -1;
  private boolean closed;
  /**
   * Each column read sets this, so wasNull reports on the most recent getXxx only.
   */
  private boolean wasNull;

  private IBMCloudObjectStorageResultSet(QueryResult result, Object statement) {
    this.result = result;
    this.columns = result.getColumns();
    this.statement = statement;
  }

  /**
   * Each call builds a new handler, so every query gets its own cursor, starting before the first
   * row.
   */
  static ResultSet create(QueryResult result, Object statement) {
    return (ResultSet) Proxy.newProxyInstance(IBMCloudObjectStorageResultSet.class.getClassLoader(),
        new Class<?>[] {ResultSet.class}, new IBMCloudObjectStorageResultSet(result, statement));
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    // The proxy passes null for methods without parameters; the empty array lets the checks below
    // read a.length without a null test.
    Object[] a = (args == null) ? new Object[0] : args;
    // Metadata calls arrive here because getMetaData reuses this handler. getColumnCount takes no
    // arguments and gets the column count; every other call takes a 1-based column, e.g.
    // getColumnName(2) reads columns.get(1).
    if (method.getDeclaringClass() == ResultSetMetaData.class) {
      if (a.length == 0) {
        return columns.size();
      }
      return describe(method.getName(), columns.get((Integer) a[0] - 1));
    }
    switch (method.getName()) {
      case "toString":
        return "IBMCloudObjectStorageResultSet";
      case "hashCode":
        return System.identityHashCode(proxy);
      case "equals":
        return proxy == a[0];
      case "next":
        checkOpen();
        // Clamped to the row count, so next() calls past the end cannot move further. With 2 rows,
        // position goes 0, 1, 2 and then stays at 2, and the calls return true, true, false,
        // false.
        position = Math.min(position + 1, result.getRows().size());
        return position < result.getRows().size();
      case "close":
        closed = true;
        return null;
      case "isClosed":
        return closed;
      case "wasNull":
        return wasNull;
      case "findColumn":
        // findColumn is 1-based, while indexOf returns a 0-based index or throws for an unknown
        // label.
        return indexOf((String) a[0]) + 1;
      case "getStatement":
        return statement;
      case "getRow":
        // Row numbers are 1-based. Before the first next(), position + 1 is 0; past the end, the
        // check fails and 0 is returned.
        return position < result.getRows().size() ? position + 1 : 0;
      case "getWarnings":
        return null;
      case "getMetaData":
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ResultSetMetaData.class}, this);
      default:
        break;
    }
    // Any remaining getter that takes a column index or a label is a column read, e.g.
    // getString(1), getInt("Size") or getObject(1, Long.class). Getters without such an argument,
    // such as getFetchSize, fall through to unsupported.
    if (method.getName().startsWith("get") && a.length >= 1 && (a[0] instanceof Integer || a[0] instanceof String)) {
      checkOpen();
      if (position < 0 || position >= result.getRows().size()) {
        throw new SQLException("The result set is not on a row.");
      }
      // An Integer is a 1-based JDBC index and becomes 0-based here; a label goes through indexOf,
      // which throws for an unknown name.
      int index = (a[0] instanceof Integer) ? (Integer) a[0] - 1 : indexOf((String) a[0]);
      if (index < 0 || index >= columns.size()) {
        throw new SQLException("The column " + a[0] + " does not exist.");
      }
      Row row = result.getRows().get(position);
      Object value = row.getValues().get(index);
      wasNull = (value == null);
      // getObject(column, Class) asks for the type in its second argument. Every other getter
      // converts to its own return type, e.g. getInt gives int.class and getObject(1) gives
      // Object.class.
      Class<?> type = (a.length == 2 && a[1] instanceof Class) ? (Class<?>) a[1] : method.getReturnType();
      return convert(value, type);
    }
    throw IBMCloudObjectStorageConnection.unsupported();
  }

  private void checkOpen() throws SQLException {
    if (closed) {
      throw new SQLException("The result set is closed.");
    }
  }

  /**
   * The match ignores case and the first match wins, so of two columns whose names differ only in
   * case, the first is found.
   */
  private int indexOf(String label) throws SQLException {
    for (int i = 0; i < columns.size(); i++) {
      if (columns.get(i).getName().equalsIgnoreCase(label)) {
        return i;
      }
    }
    throw new SQLException("The column " + label + " does not exist.");
  }

  /**
   * getColumnDisplaySize reuses the precision, and isNullable reports every column as nullable.
   */
  private Object describe(String name, ColumnInfo column) throws SQLException {
    switch (name) {
      case "getColumnName":
      case "getColumnLabel":
        return column.getName();
      case "getColumnType":
        return column.getSqlType();
      case "getColumnTypeName":
        return column.getTypeName();
      case "getPrecision":
        return column.getPrecision();
      case "getScale":
        return column.getScale();
      case "getColumnDisplaySize":
        return column.getPrecision();
      case "isNullable":
        return ResultSetMetaData.columnNullable;
      case "getColumnClassName":
        return JDBCType.valueOf(column.getSqlType()).getName();
      default:
        throw IBMCloudObjectStorageConnection.unsupported();
    }
  }

  private static Object convert(Object value, Class<?> type) throws SQLException {
    if (value == null) {
      // A primitive other than boolean recurses with Integer 0, which goes through BigDecimal; for
      // example, getLong on a null gives 0L.
      return type == boolean.class ? Boolean.FALSE : type.isPrimitive() ? convert(0, type) : null;
    }
    // Object requests, as from getObject(int), get the value untouched. For other types, a value
    // that already is an instance is returned as is; a primitive class never matches, because
    // isInstance is false for primitive classes.
    if (type.isInstance(value) && type != Object.class || type == Object.class) {
      return value;
    }
    String text = (value instanceof byte[]) ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString();
    try {
      if (type == String.class) {
        return text;
      }
      if (type == boolean.class || type == Boolean.class) {
        // Only "true" in any case, or "1", counts as true; any other text, such as "yes", gives
        // false.
        return text.equalsIgnoreCase("true") || text.equals("1");
      }
      if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
        // BigDecimal accepts decimals and exponents, and the narrowing calls below truncate
        // instead of failing. For example, "9.75" read with getInt gives 9, and "300" read with
        // getByte gives 44. Non-numeric text throws NumberFormatException, which the catch wraps.
        BigDecimal number = new BigDecimal(text);
        if (type == int.class || type == Integer.class) {
          return number.intValue();
        }
        if (type == long.class || type == Long.class) {
          return number.longValue();
        }
        if (type == double.class || type == Double.class) {
          return number.doubleValue();
        }
        if (type == float.class || type == Float.class) {
          return number.floatValue();
        }
        if (type == short.class || type == Short.class) {
          return number.shortValue();
        }
        if (type == byte.class || type == Byte.class) {
          return number.byteValue();
        }
        return number;
      }
      Timestamp timestamp = (value instanceof Timestamp) ? (Timestamp) value : null;
      if (type == Timestamp.class) {
        // Timestamps are always parsed from the text, so the value's string form must fit
        // Timestamp.valueOf, as in yyyy-[m]m-[d]d hh:mm:ss[.f...].
        return Timestamp.valueOf(text);
      }
      if (type == Date.class) {
        // A Timestamp value keeps its instant when it is read as a Date or a Time. Any other value
        // must be text in the Date.valueOf or Time.valueOf form.
        return timestamp != null ? new Date(timestamp.getTime()) : Date.valueOf(text);
      }
      if (type == Time.class) {
        return timestamp != null ? new Time(timestamp.getTime()) : Time.valueOf(text);
      }
      if (type == byte[].class) {
        return text.getBytes(StandardCharsets.UTF_8);
      }
      if (type == java.io.InputStream.class) {
        return new ByteArrayInputStream((value instanceof byte[]) ? (byte[]) value : text.getBytes(StandardCharsets.UTF_8));
      }
      if (type == java.io.Reader.class) {
        return new StringReader(text);
      }
    } catch (IllegalArgumentException ex) {
      throw new SQLException("The value '" + text + "' cannot be read as " + type.getSimpleName() + ".", ex);
    }
    throw IBMCloudObjectStorageConnection.unsupported();
  }
}
