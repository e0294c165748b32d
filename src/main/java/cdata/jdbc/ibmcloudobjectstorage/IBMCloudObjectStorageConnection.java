/*
 * Implements java.sql.Connection over a CoreConnection. prepareStatement(String) and
 * createStatement hand the SQL and the core connection to IBMCloudObjectStorageStatement.create,
 * which returns a proxy that runs the query. The connection itself keeps only a closed flag, and
 * its statements consult that flag before every run. Most other JDBC calls throw
 * SQLFeatureNotSupportedException through unsupported(), and the setClientInfo pair throws
 * SQLClientInfoException. getAutoCommit, getWarnings, isValid and isClosed answer with fixed
 * values or from the flag. The driver, its Properties and the URL are stored through setDriver and
 * setUrl after construction.
 */
package cdata.jdbc.ibmcloudobjectstorage;

import MisaRen.CoreConnection;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;

/**
 * A JDBC connection to IBM Cloud Object Storage. It runs statements through its provider
 * connection; the JDBC calls that no statement needs are not supported.
 */
public class IBMCloudObjectStorageConnection implements Connection {
  /**
   * Provider connection shared by every statement this connection creates; it is set once in the
   * constructor and passed unchanged to each statement.
   */
  private final CoreConnection core;
  private IBMCloudObjectStorageDriver driver;
  private Properties info;
  private String url;
  /**
   * Set by close() and never cleared. checkOpen, isValid and isClosed read it, and each statement
   * checks it through isClosed before it runs.
   */
  private boolean closed;

  public IBMCloudObjectStorageConnection(CoreConnection core) {
    this.core = core;
  }

  /**
   * The constructor leaves the driver and the properties null until this is called.
   */
  public void setDriver(IBMCloudObjectStorageDriver driver, Properties info) {
    this.driver = driver;
    this.info = info;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * Guards prepareStatement: once close() has run, creating a statement throws instead of reaching
   * the core connection.
   */
  private void checkOpen() throws SQLException {
    if (closed) {
      throw new SQLException("The connection is closed.");
    }
  }

  /**
   * Shared factory for the exception that unsupported calls throw; the statement and result set
   * proxies also use it for methods they do not handle.
   */
  static SQLFeatureNotSupportedException unsupported() {
    return new SQLFeatureNotSupportedException("This JDBC call is not supported.");
  }

  /**
   * Returns this object cast to the requested type when it is an instance of it, e.g.
   * unwrap(Connection.class); for any other class it throws SQLException.
   */
  public <T> T unwrap(Class<T> p0) throws SQLException {
    if (p0.isInstance(this)) {
      return p0.cast(this);
    }
    throw new SQLException("Not a wrapper for " + p0.getName());
  }

  public Array createArrayOf(String p0, Object[] p1) throws SQLException {
    throw unsupported();
  }

  public Blob createBlob() throws SQLException {
    throw unsupported();
  }

  public CallableStatement prepareCall(String p0) throws SQLException {
    throw unsupported();
  }

  public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException {
    throw unsupported();
  }

  public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException {
    throw unsupported();
  }

  public Clob createClob() throws SQLException {
    throw unsupported();
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    throw unsupported();
  }

  public Map<String, Class<?>> getTypeMap() throws SQLException {
    throw unsupported();
  }

  public NClob createNClob() throws SQLException {
    throw unsupported();
  }

  /**
   * The only working statement factory. Its result is a proxy PreparedStatement bound to this
   * connection and to the core connection; the overloads that take result set options or
   * generated-key arguments are unsupported.
   */
  public PreparedStatement prepareStatement(String p0) throws SQLException {
    checkOpen();
    return IBMCloudObjectStorageStatement.create(this, core, p0);
  }

  public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException {
    throw unsupported();
  }

  public PreparedStatement prepareStatement(String p0, int p1) throws SQLException {
    throw unsupported();
  }

  public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException {
    throw unsupported();
  }

  public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException {
    throw unsupported();
  }

  public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException {
    throw unsupported();
  }

  public Properties getClientInfo() throws SQLException {
    throw unsupported();
  }

  /**
   * No warnings are ever recorded, so this always returns null and clearWarnings does nothing.
   */
  public SQLWarning getWarnings() throws SQLException {
    return null;
  }

  public SQLXML createSQLXML() throws SQLException {
    throw unsupported();
  }

  public Savepoint setSavepoint() throws SQLException {
    throw unsupported();
  }

  public Savepoint setSavepoint(String p0) throws SQLException {
    throw unsupported();
  }

  /**
   * Creates the same proxy with null SQL. A plain Statement must therefore pass its SQL to
   * execute, executeQuery or executeUpdate, because the statement's run throws when it has no
   * text.
   */
  public Statement createStatement() throws SQLException {
    return prepareStatement(null);
  }

  public Statement createStatement(int p0, int p1) throws SQLException {
    throw unsupported();
  }

  public Statement createStatement(int p0, int p1, int p2) throws SQLException {
    throw unsupported();
  }

  public String getCatalog() throws SQLException {
    throw unsupported();
  }

  public String getClientInfo(String p0) throws SQLException {
    throw unsupported();
  }

  public String getSchema() throws SQLException {
    throw unsupported();
  }

  public String nativeSQL(String p0) throws SQLException {
    throw unsupported();
  }

  public Struct createStruct(String p0, Object[] p1) throws SQLException {
    throw unsupported();
  }

  /**
   * Autocommit is always reported as on, while setAutoCommit, commit and rollback are unsupported.
   */
  public boolean getAutoCommit() throws SQLException {
    return true;
  }

  public boolean isClosed() throws SQLException {
    return closed;
  }

  public boolean isReadOnly() throws SQLException {
    throw unsupported();
  }

  /**
   * Answers from the local closed flag only; the timeout argument is ignored and no call reaches
   * the service.
   */
  public boolean isValid(int p0) throws SQLException {
    return !closed;
  }

  public boolean isWrapperFor(Class<?> p0) throws SQLException {
    return p0.isInstance(this);
  }

  public int getHoldability() throws SQLException {
    throw unsupported();
  }

  public int getNetworkTimeout() throws SQLException {
    throw unsupported();
  }

  public int getTransactionIsolation() throws SQLException {
    throw unsupported();
  }

  public void abort(java.util.concurrent.Executor p0) throws SQLException {
    throw unsupported();
  }

  public void clearWarnings() throws SQLException {
  }

  /**
   * Only marks the connection closed. Statements already created keep their own closed flag, but
   * each of them fails in run because run checks isClosed here.
   */
  public void close() throws SQLException {
    closed = true;
  }

  public void commit() throws SQLException {
    throw unsupported();
  }

  public void releaseSavepoint(Savepoint p0) throws SQLException {
    throw unsupported();
  }

  public void rollback() throws SQLException {
    throw unsupported();
  }

  public void rollback(Savepoint p0) throws SQLException {
    throw unsupported();
  }

  public void setAutoCommit(boolean p0) throws SQLException {
    throw unsupported();
  }

  public void setCatalog(String p0) throws SQLException {
    throw unsupported();
  }

  /**
   * Client info is refused with SQLClientInfoException, the exception this interface method
   * declares, rather than with the unsupported-feature exception.
   */
  public void setClientInfo(Properties p0) throws SQLClientInfoException {
    throw new SQLClientInfoException();
  }

  public void setClientInfo(String p0, String p1) throws SQLClientInfoException {
    throw new SQLClientInfoException();
  }

  public void setHoldability(int p0) throws SQLException {
    throw unsupported();
  }

  public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws SQLException {
    throw unsupported();
  }

  public void setReadOnly(boolean p0) throws SQLException {
    throw unsupported();
  }

  public void setSchema(String p0) throws SQLException {
    throw unsupported();
  }

  public void setTransactionIsolation(int p0) throws SQLException {
    throw unsupported();
  }

  public void setTypeMap(Map<String, Class<?>> p0) throws SQLException {
    throw unsupported();
  }
}
