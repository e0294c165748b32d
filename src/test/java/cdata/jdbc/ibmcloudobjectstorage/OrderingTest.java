/*
 * Tests ORDER BY, GROUP BY, AVG, windowed AVG and the result types of AVG. The Objects table is
 * used, along with a Books table defined by a schema file that connect writes into the test's
 * Location folder. That file maps each /catalog/book element of the object catalog/books.xml to a
 * row, with Title and Price read from its title and price elements. Every test goes through
 * connect, so the schema file exists before any query runs.
 */
package cdata.jdbc.ibmcloudobjectstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSetMetaData;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OrderingTest {
  private static Connection connect(Path location) throws Exception {
    // The file must be written before connecting, because Location points the connection at this
    // folder for table definitions.
    Files.writeString(location.resolve("books.txt"), String.join("\n", "table Books", "set customTableName catalog/books.xml",
        "set repeatelementxpath /catalog/book", "column Bucket VARCHAR", "column Title VARCHAR other:internalname=title",
        "column Price DECIMAL other:internalname=price"));
    // Timeout=50 is shared by these tests, but each temp Location differs, so each connection
    // string is still new.
    return DriverManager.getConnection(CloudStubServer.url("Timeout=50;Location=" + location));
  }

  private static String query(Connection con, String sql, Object... params) throws Exception {
    return ListingTest.query(con, sql, params).toString();
  }

  @Test
  void ordersBySeveralKeysWithNullsWhereAsked(@TempDir Path location) throws Exception {
    try (Connection con = connect(location)) {
      // Two keys tie at size 19, so the second key, Key DESC, puts the jan file before the feb
      // file.
      assertEquals("[2026/jan.csv|19, 2026/feb.csv|19, readme.txt|17]",
          query(con, "SELECT Key, Size FROM Objects WHERE Bucket = ? ORDER BY Size DESC, Key DESC", "reports"));
      // Ulysses has no price. Ascending puts it first by default, and NULLS LAST moves it to the
      // end. DESC puts it last, and NULLS FIRST brings it back to the front, with Title then
      // ordering Dune before Emma.
      assertEquals("[Ulysses, Emma, Dune]", query(con, "SELECT Title FROM Books WHERE Bucket = ? ORDER BY Price", "photos"));
      assertEquals("[Emma, Dune, Ulysses]", query(con, "SELECT Title FROM Books WHERE Bucket = ? ORDER BY Price ASC NULLS LAST", "photos"));
      assertEquals("[Dune, Emma, Ulysses]", query(con, "SELECT Title FROM Books WHERE Bucket = ? ORDER BY Price DESC", "photos"));
      assertEquals("[Ulysses, Dune, Emma]", query(con, "SELECT Title FROM Books WHERE Bucket = ? ORDER BY Price DESC NULLS FIRST, Title", "photos"));
    }
  }

  @Test
  void groupsWithAverages(@TempDir Path location) throws Exception {
    try (Connection con = connect(location)) {
      // Reports averages (19 + 19 + 17) / 3 and photos (6 + 291) / 2 = 148.5. ORDER BY Bucket
      // lists photos first, even though the IN list names reports first.
      assertEquals("[photos|148.5, reports|18.33333333333333]", query(con,
          "SELECT Bucket, AVG(Size) AS AvgSize FROM Objects WHERE Bucket IN (?, ?) GROUP BY Bucket ORDER BY Bucket", "reports", "photos"));
      assertEquals("[18.33333333333333]", query(con, "SELECT AVG(Size) FROM Objects WHERE Bucket = ?", "reports"));
      // No size in reports exceeds 100, so AVG over no rows gives NULL, printed as "null".
      assertEquals("[null]", query(con, "SELECT AVG(Size) FROM Objects WHERE Bucket = ? AND Size > ?", "reports", 100));
    }
  }

  @Test
  void averagesOverWindows(@TempDir Path location) throws Exception {
    try (Connection con = connect(location)) {
      // With jan excluded, each row gets its partition's average: (17 + 19) / 2 = 18.0 for reports
      // and 148.5 for photos. This holds for both rows despite ORDER BY Key DESC in the window.
      assertEquals("[photos|cat.txt|148.5, photos|catalog/books.xml|148.5, reports|2026/feb.csv|18.0, reports|readme.txt|18.0]", query(con,
          "SELECT Bucket, Key, AVG(Size) OVER (PARTITION BY Bucket ORDER BY Key DESC) AS BucketAvg FROM Objects "
          + "WHERE Bucket IN (?, ?) AND Key <> ? ORDER BY Bucket, Key", "reports", "photos", "2026/jan.csv"));
      assertEquals("[2026/feb.csv|19.0]", query(con,
          "SELECT Key, AVG(Size) OVER (ORDER BY Key) FROM Objects WHERE Bucket = ? AND Key LIKE ?", "reports", "%feb%"));
      // An empty OVER () averages every row that passed WHERE, giving 19.0 for the two csv keys.
      assertEquals("[2026/feb.csv|19.0, 2026/jan.csv|19.0]", query(con,
          "SELECT Key, AVG(Size) OVER () FROM Objects WHERE Bucket = ? AND Key LIKE ?", "reports", "2026/%"));
    }
  }

  @Test
  void averageTypesFollowTheArgument(@TempDir Path location) throws Exception {
    try (Connection con = connect(location)) {
      ResultSetMetaData md = con.createStatement().executeQuery(
          "SELECT AVG(Size), AVG(LastModified) FROM Objects WHERE Bucket = 'reports'").getMetaData();
      // AVG of the BIGINT Size is a DOUBLE with precision 15. AVG keeps the TIMESTAMP type for
      // LastModified and the DECIMAL type for Price.
      assertEquals(Types.DOUBLE, md.getColumnType(1));
      assertEquals(15, md.getPrecision(1));
      assertEquals(Types.TIMESTAMP, md.getColumnType(2));
      ResultSetMetaData books = con.createStatement().executeQuery("SELECT AVG(Price) FROM Books WHERE Bucket = 'photos'").getMetaData();
      assertEquals(Types.DECIMAL, books.getColumnType(1));
      assertEquals("[6.875]", query(con, "SELECT AVG(Price) FROM Books WHERE Bucket = ?", "photos"));
    }
  }
}
