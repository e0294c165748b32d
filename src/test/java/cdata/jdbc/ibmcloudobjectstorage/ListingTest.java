/*
 * Tests listing of the Services, Buckets and Objects tables against CloudStubServer, whose url
 * method builds a connection URL that carries the stub's ApiKey. The query helper here is also
 * used by the ordering, SQL and upload tests. It turns each row into one '|'-joined string, so
 * list order and null handling are part of what they assert. Each test passes its own Timeout so
 * that it gets a fresh connection string.
 */
package cdata.jdbc.ibmcloudobjectstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListingTest {
  /**
   * Reads one named column from every remaining row, which leaves the ResultSet used up.
   */
  static List<String> column(ResultSet rs, String name) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rs.next()) {
      values.add(rs.getString(name));
    }
    return values;
  }

  /**
   * Binds parameters by 1-based position, then joins each row's columns with '|'. A row of photos
   * and 6 becomes "photos|6", and a SQL NULL appears as the text "null".
   */
  static List<String> query(Connection con, String sql, Object... params) throws SQLException {
    PreparedStatement ps = con.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      ps.setObject(i + 1, params[i]);
    }
    List<String> rows = new ArrayList<String>();
    ResultSet rs = ps.executeQuery();
    int count = rs.getMetaData().getColumnCount();
    while (rs.next()) {
      StringBuilder sb = new StringBuilder();
      for (int i = 1; i <= count; i++) {
        sb.append(i > 1 ? "|" : "").append(rs.getString(i));
      }
      rows.add(sb.toString());
    }
    return rows;
  }

  @Test
  void listsServicesAndBucketsOfEveryStorageInstance() throws Exception {
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=10"))) {
      ResultSet services = con.createStatement().executeQuery("SELECT * FROM Services");
      // Services includes the database instance as well as storage ones, so the three CRNs are not
      // limited to object storage.
      List<String> crns = column(services, "CRN");
      assertEquals(3, crns.size());
      assertTrue(crns.contains("crn:v1:bluemix:public:databases-for-postgresql:global:a/stubaccount:analytics::"));
      // The same result is checked twice, so a repeated query on one connection must list buckets
      // again in the same order.
      for (int i = 0; i < 2; i++) {
        assertEquals("[old-logs|us-standard, uploads|jp-tok-standard, photos|eu-de-smart, reports|us-south-standard]",
            query(con, "SELECT Name, LocationConstraint FROM Buckets").toString());
      }
      assertThrows(SQLFeatureNotSupportedException.class, con::getMetaData);
    }
    String archive = "crn:v1:bluemix:public:cloud-object-storage:global:a/stubaccount:archive-cos::";
    // Setting CloudObjectStorageCRN limits Buckets to that one instance, which leaves two of the
    // four buckets.
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("CloudObjectStorageCRN=" + archive))) {
      ResultSet rs = con.createStatement().executeQuery("SELECT * FROM Buckets");
      assertEquals(List.of("old-logs", "uploads"), column(rs, "Name"));
    }
  }

  @Test
  void listsObjectsPageByPageWithPrefix() throws Exception {
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=11"))) {
      PreparedStatement ps = con.prepareStatement("SELECT Key, Size, Bucket FROM Objects WHERE Bucket = ?");
      ps.setString(1, "reports");
      ResultSet rs = ps.executeQuery();
      ResultSetMetaData md = rs.getMetaData();
      // Size is typed BIGINT, which is why the loop reads it with getLong.
      assertEquals(Types.BIGINT, md.getColumnType(2));
      List<String> keys = new ArrayList<String>();
      while (rs.next()) {
        keys.add(rs.getString("Key") + "=" + rs.getLong(2));
        assertEquals("reports", rs.getString(3));
      }
      // Three pages of two keys; the empty placeholder is left out
      assertEquals(List.of("2026/feb.csv=19", "2026/jan.csv=19", "readme.txt=17"), keys);
      // A LIKE with a trailing % and one with a leading % both filter, whether the Bucket
      // condition comes before or after it.
      assertEquals(List.of("2026/feb.csv", "2026/jan.csv"), column(ps("SELECT * FROM Objects WHERE Bucket = ? AND Key LIKE ?", con, "reports", "2026/%"), "Key"));
      assertEquals(List.of("cat.txt"), column(ps("SELECT * FROM Objects WHERE Key LIKE ? AND Bucket = ?", con, "%.txt", "photos"), "Key"));
    }
  }

  /**
   * Returns the live ResultSet without closing the statement, so the caller can read it.
   */
  private static ResultSet ps(String sql, Connection con, Object... params) throws SQLException {
    PreparedStatement ps = con.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      ps.setObject(i + 1, params[i]);
    }
    return ps.executeQuery();
  }

  @Test
  void listsObjectsOfEveryBucketWithoutBucketCondition() throws Exception {
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=12"))) {
      // With Bucket <> uploads, every other bucket is listed. Buckets follow the Buckets order and
      // keys are sorted within each bucket; the empty uploads bucket adds nothing.
      assertEquals("[old-logs|app.log, photos|cat.txt, photos|catalog/books.xml, reports|2026/feb.csv, reports|2026/jan.csv, reports|readme.txt]",
          query(con, "SELECT Bucket, Key FROM Objects WHERE Bucket <> ?", "uploads").toString());
    }
  }

  @Test
  void reportsRefusalsAndMissingBuckets() throws Exception {
    SQLException refused = assertThrows(SQLException.class, () -> {
      // Only the ApiKey in the URL is swapped. The failure may come at connect or at query time,
      // since both happen inside the lambda.
      try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=13").replace("ApiKey=" + CloudStubServer.API_KEY, "ApiKey=wrong"))) {
        con.createStatement().executeQuery("SELECT * FROM Services");
      }
    });
    assertTrue(refused.getMessage().contains("Provided API key could not be found."), refused.getMessage());
    // A given OAuthAccessToken is sent as the bearer token instead of exchanging the ApiKey
    SQLException token = assertThrows(SQLException.class, () -> {
      try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=15;OAuthAccessToken=not-issued"))) {
        con.createStatement().executeQuery("SELECT * FROM Services");
      }
    });
    assertTrue(token.getMessage().contains("HTTP 401"), token.getMessage());
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=14"))) {
      // A query on an unknown bucket fails, and the message names the bucket.
      SQLException missing = assertThrows(SQLException.class, () -> ps("SELECT * FROM Objects WHERE Bucket = ?", con, "no-such-bucket"));
      assertTrue(missing.getMessage().contains("no-such-bucket"), missing.getMessage());
    }
  }
}
