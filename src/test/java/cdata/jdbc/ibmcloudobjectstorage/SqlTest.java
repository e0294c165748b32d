/*
 * Tests the SQL the driver runs against the stub tables: WHERE operators, IN lists, subqueries,
 * joins, unions, empty statements, error messages and @@ variables. Results go through
 * ListingTest.query, so each expected string is the '|'-joined rows in the order returned.
 * Parameters are bound left to right across the whole statement, including those inside
 * subqueries.
 */
package cdata.jdbc.ibmcloudobjectstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class SqlTest {
  private static String query(Connection con, String sql, Object... params) throws SQLException {
    return ListingTest.query(con, sql, params).toString();
  }

  @Test
  void whereFiltersEveryTable() throws Exception {
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=40"))) {
      // The parentheses make the OR one AND operand, and State <> "gone" keeps both matches.
      assertEquals("[analytics, my-cos]", query(con, "SELECT Name FROM Services WHERE (Name = ? OR Name LIKE ?) AND State <> ?", "analytics", "my%", "gone"));
      // Text comparison is by characters, so only eu-de-smart lies between "eu" and "f". The jp
      // and us constraints and the "us-standard" one fall outside.
      assertEquals("[photos]", query(con, "SELECT Name FROM Buckets WHERE LocationConstraint >= ? AND LocationConstraint < ? AND NOT Name = ?", "eu", "f", "x"));
      // Size <= 17 matches readme.txt, and the LIKE matches the feb file.
      assertEquals("[2026/feb.csv, readme.txt]", query(con,
          "SELECT Key FROM Objects WHERE Bucket = ? AND (Key LIKE ? OR Size <= ?) AND Key <> ?", "reports", "%feb%", 17, "x"));
    }
  }

  @Test
  void inListsEachBucketOnce() throws Exception {
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=41"))) {
      // The duplicate photos is listed once, and buckets come in IN-list order, photos before
      // old-logs.
      assertEquals("[photos|cat.txt, photos|catalog/books.xml, old-logs|app.log]",
          query(con, "SELECT Bucket, Key FROM Objects WHERE Bucket IN (?, ?, ?)", "photos", "old-logs", "photos"));
      assertEquals("[2026/jan.csv]", query(con, "SELECT Key FROM Objects WHERE Bucket IN (?) AND Key IN (?, ?)", "reports", "2026/jan.csv", "x"));
      assertEquals("[cat.txt]", query(con, "SELECT Key FROM Objects WHERE Bucket = ? AND NOT Key IN (?)", "photos", "catalog/books.xml"));
    }
  }

  @Test
  void subqueriesInConditionsAndSelectList() throws Exception {
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=42"))) {
      // The subquery finds cat.txt in photos and readme.txt in reports, and the outer rows keep
      // Buckets order.
      assertEquals("[photos, reports]", query(con, "SELECT Name FROM Buckets WHERE Name IN (SELECT Bucket FROM Objects WHERE Key LIKE ?)", "%a%.txt"));
      assertEquals("[]", query(con, "SELECT Name FROM Buckets WHERE EXISTS (SELECT Name FROM Buckets WHERE Name = ?)", "nope"));
      // The first ? is the selected value 4, the second is inside EXISTS, and the third is the
      // outer Name.
      assertEquals("[4]", query(con, "SELECT ? FROM Services WHERE EXISTS (SELECT Name FROM Buckets WHERE Name = ?) AND Name = ?", 4, "photos", "my-cos"));
      String larger = "SELECT Key FROM Objects WHERE Bucket = ? AND Size > (SELECT Size FROM Objects WHERE Bucket = ? AND Key = ?)";
      // The scalar subquery gives readme.txt's size 17, so only the two 19-byte keys are larger.
      assertEquals("[2026/feb.csv, 2026/jan.csv]", query(con, larger, "reports", "reports", "readme.txt"));
      // A scalar subquery on the left side gives the jan file's size 19, and only readme.txt at 17
      // is smaller.
      assertEquals("[readme.txt]", query(con, "SELECT Key FROM Objects WHERE Bucket = ? AND (SELECT Size FROM Objects WHERE Bucket = ? AND Key = ?) > Size",
          "reports", "reports", "2026/jan.csv"));
      // Photos has two keys, and the select-list subquery yields the first, cat.txt.
      assertEquals("[photos|cat.txt]", query(con, "SELECT Name, (SELECT Key FROM Objects WHERE Bucket = ?) AS FirstKey FROM Buckets WHERE Name = ?", "photos", "photos"));
      SQLException unknown = assertThrows(SQLException.class, () -> query(con, "SELECT * FROM Buckets WHERE Name IN (SELECT Bucket FROM Nowhere)"));
      assertTrue(unknown.getMessage().contains("Nowhere"), unknown.getMessage());
      String scalar = "SELECT Name FROM Buckets WHERE Name = ? AND Name = (SELECT Name FROM Nowhere)";
      // The unknown table is reported even when the outer condition matches no bucket.
      assertEquals("The table Nowhere does not exist.", assertThrows(SQLException.class, () -> query(con, scalar, "nope")).getMessage());
    }
  }

  @Test
  void joinsUnionsAndEmptyStatements() throws Exception {
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=43"))) {
      // Size is unqualified but only Objects has it, so it resolves without an alias.
      assertEquals("[photos|cat.txt|6, photos|catalog/books.xml|291]", query(con,
          "SELECT b.Name, o.Key, Size FROM Buckets b JOIN Objects o ON o.Bucket = b.Name WHERE b.Name = ?", "photos"));
      // %s becomes "" or " ALL": UNION keeps one photos, and UNION ALL keeps both.
      String union = "SELECT Name FROM Buckets WHERE Name = ? UNION%s SELECT Name FROM Buckets WHERE Name LIKE ?";
      assertEquals("[photos]", query(con, String.format(union, ""), "photos", "ph%"));
      assertEquals("[photos, photos]", query(con, String.format(union, " ALL"), "photos", "ph%"));
      Statement st = con.createStatement();
      // An empty statement runs without error, returns false and leaves no result set.
      assertFalse(st.execute(""));
      assertNull(st.getResultSet());
    }
  }

  @Test
  void reportsSyntaxErrorsAndMissingParameters() throws Exception {
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=45"))) {
      Statement st = con.createStatement();
      assertEquals("Syntax error near 'FROM'.", assertThrows(SQLException.class, () -> st.executeQuery("SELECT FROM Buckets")).getMessage());
      assertEquals("Unterminated string in the SQL.", assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Buckets WHERE Name = 'x")).getMessage());
      assertEquals("Unexpected end of the SQL.", assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Buckets WHERE")).getMessage());
      // A ? with nothing bound on a plain Statement fails with the parameter's position.
      assertEquals("No value is set for parameter 1.", assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Buckets WHERE Name = ?")).getMessage());
      assertEquals("The table Nowhere does not exist.", assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Nowhere")).getMessage());
    }
  }

  @Test
  void systemVariables() throws Exception {
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=44;Region=eu-gb"))) {
      // @@region reads the connection's Region setting, and an unknown variable gives NULL. An
      // alias becomes the column label.
      ResultSet rs = con.createStatement().executeQuery("SELECT @@version, @@region AS r, @@nothing");
      assertTrue(rs.next());
      assertEquals("23.0", rs.getString("@@version"));
      assertEquals("eu-gb", rs.getString("r"));
      assertNull(rs.getString(3));
      assertEquals("r", rs.getMetaData().getColumnLabel(2));
    }
  }
}
