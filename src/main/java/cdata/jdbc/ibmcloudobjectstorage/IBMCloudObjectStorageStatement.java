/*
 * Serves as the PreparedStatement proxy behind every statement of a connection. invoke answers
 * lifecycle and result calls from its fields and records int-indexed PreparedStatement setters in
 * a parameter list. It sends execute, executeQuery and executeUpdate through run. run passes
 * ServiceHelper.execute either the prepared SQL or the string given to the call, together with the
 * bound parameters. It then stores a result set proxy when a result comes back, or an update count
 * of 0 when none does.
 */
package cdata.jdbc.ibmcloudobjectstorage;

import MisaRen.CoreConnection;
import MisaRen.DriverException;
import MisaRen.QueryResult;
import MisaRen.ServiceHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Statement and PreparedStatement of a connection. Each setXxx(index, value) binds the value
 * of the ? at that index; a stream bound so reaches a procedure as stream:name. The JDBC calls
 * that no statement needs are not supported.
 */
final class IBMCloudObjectStorageStatement implements InvocationHandler {
  private final IBMCloudObjectStorageConnection connection;
  private final CoreConnection core;
  private final String sql;
  /**
   * Holds bound values at 0-based positions for the 1-based markers. Gaps left by setters called
   * out of order stay null and are sent as null.
   */
  private final List<Object> parameters = new ArrayList<Object>();
  private ResultSet resultSet;
  /**
   * -1 means nothing has run yet or the last run produced a result set; 0 is the value after a run
   * that returned no result.
   */
  private int updateCount = -1;
  private boolean closed;

  private IBMCloudObjectStorageStatement(IBMCloudObjectStorageConnection connection, CoreConnection core, String sql) {
    this.connection = connection;
    this.core = core;
    this.sql = sql;
  }

  static PreparedStatement create(IBMCloudObjectStorageConnection connection, CoreConnection core, String sql) {
    return (PreparedStatement) Proxy.newProxyInstance(IBMCloudObjectStorageStatement.class.getClassLoader(),
        new Class<?>[] {PreparedStatement.class}, new IBMCloudObjectStorageStatement(connection, core, sql));
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    Object[] a = (args == null) ? new Object[0] : args;
    switch (method.getName()) {
      case "toString":
        return "IBMCloudObjectStorageStatement: " + sql;
      case "hashCode":
        return System.identityHashCode(proxy);
      case "equals":
        return proxy == a[0];
      case "close":
        closed = true;
        return null;
      case "isClosed":
        return closed;
      case "getConnection":
        return connection;
      case "execute":
        // A String argument replaces the prepared SQL for this run only; the bound parameters are
        // still sent with it.
        return run(proxy, a.length > 0 ? (String) a[0] : sql);
      case "executeQuery":
        if (!run(proxy, a.length > 0 ? (String) a[0] : sql)) {
          throw new SQLException("The statement gave no result set.");
        }
        return resultSet;
      case "executeUpdate":
        run(proxy, a.length > 0 ? (String) a[0] : sql);
        // A run that produced rows leaves updateCount at -1, which is reported here as 0.
        return Math.max(updateCount, 0);
      case "getResultSet":
        return resultSet;
      case "getUpdateCount":
        return updateCount;
      case "getMoreResults":
        // Drops the current result and always reports that there are no more.
        resultSet = null;
        updateCount = -1;
        return false;
      case "clearParameters":
        parameters.clear();
        return null;
      case "getWarnings":
        return null;
      case "clearWarnings":
        return null;
      case "isWrapperFor":
        return ((Class<?>) a[0]).isInstance(proxy);
      default:
        break;
    }
    // Only PreparedStatement setters whose first parameter is an int are treated as bindings, e.g.
    // setString(2, "x"). Setters declared on Statement, such as setMaxRows(int), have Statement as
    // their declaring class and fall through to unsupported.
    if (method.getName().startsWith("set") && a.length >= 2 && method.getParameterTypes()[0] == int.class
        && method.getDeclaringClass() == PreparedStatement.class) {
      int index = (Integer) a[0];
      // Pads the list so that position index - 1 exists; e.g. setInt(3, v) on an empty list adds
      // three nulls and then sets the last one. An index below 1 makes set throw
      // IndexOutOfBoundsException.
      while (parameters.size() < index) {
        parameters.add(null);
      }
      // setNull stores null whatever its type arguments. Other setters keep only a[1], so extra
      // arguments such as a length or a Calendar are not stored.
      parameters.set(index - 1, method.getName().equals("setNull") ? null : a[1]);
      return null;
    }
    throw IBMCloudObjectStorageConnection.unsupported();
  }

  private boolean run(Object proxy, String text) throws SQLException {
    // Checks both the statement and its connection on every run, so closing either one stops
    // further execution.
    if (closed || connection.isClosed()) {
      throw new SQLException("The statement is closed.");
    }
    if (text == null) {
      throw new SQLException("The statement has no SQL.");
    }
    try {
      QueryResult result = ServiceHelper.execute(core, text, parameters);
      // A null QueryResult leaves no result set and sets the update count to 0. The result set
      // gets this proxy so that its getStatement returns it.
      resultSet = (result == null) ? null : IBMCloudObjectStorageResultSet.create(result, proxy);
      updateCount = (result == null) ? 0 : -1;
      return resultSet != null;
    } catch (DriverException ex) {
      // The DriverException's message is reused and the exception becomes the cause, with a null
      // SQLState and vendor code 0.
      throw new SQLException(ex.getMessage(), null, 0, ex);
    } catch (RuntimeException ex) {
      throw new SQLException(ex.getMessage(), ex);
    }
  }
}
