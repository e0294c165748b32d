/*
 * Writes table definition files into a temporary Location and queries them through the driver
 * against CloudStubServer. Each table maps repeated XML elements of one stored object, chosen by
 * customTableName and repeatelementxpath, to columns. The first test reads an object the server
 * already holds and expects a missing object to fail with the service's error. The second test
 * uploads its own objects with UploadObject. It then checks the metadata of an empty table, the
 * DATE and TIME types, and AVG over both.
 */
package cdata.jdbc.ibmcloudobjectstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomTableTest {
  @Test
  void readsATableFromAnXmlObject(@TempDir Path location) throws Exception {
    // Columns with internalname read the child element of that name, e.g. Writer comes from
    // author. Bucket has no internalname and comes back as the bucket being queried.
    Files.writeString(location.resolve("books.txt"), String.join("\n",
        "table Books",
        "set customTableName catalog/books.xml",
        "set repeatelementxpath /catalog/book",
        "column Bucket VARCHAR",
        "column Title VARCHAR other:internalname=title",
        "column Writer VARCHAR other:internalname=author",
        "column Price DECIMAL other:internalname=price",
        "table Missing",
        "set customTableName catalog/missing.xml",
        "set repeatelementxpath /catalog/book",
        "column Title VARCHAR other:internalname=title"));
    // Location points the driver at the definitions written above; the settings follow the API key
    // and endpoint in the helper's URL.
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=30;Location=" + location))) {
      // The third book has no price and reads as null in the joined row text.
      assertEquals("[photos|Dune|Frank Herbert|9.5, photos|Emma|Jane Austen|4.25, photos|Ulysses|James Joyce|null]",
          ListingTest.query(con, "SELECT * FROM Books WHERE Bucket = ?", "photos").toString());
      SQLException missing = assertThrows(SQLException.class, () -> ListingTest.query(con, "SELECT * FROM Missing WHERE Bucket = ?", "photos"));
      // The failure must carry the object store's missing-key message.
      assertTrue(missing.getMessage().contains("The specified key does not exist."), missing.getMessage());
    }
  }

  @Test
  void readsEmptyTablesAndDateAndTimeColumns(@TempDir Path location) throws Exception {
    Files.writeString(location.resolve("custom.txt"), String.join("\n",
        "table Inventory",
        "set customTableName custom/inventory.xml",
        "set repeatelementxpath /inventory/item",
        "column Bucket VARCHAR",
        "column Name VARCHAR other:internalname=name",
        "table Events",
        "set customTableName custom/events.xml",
        "set repeatelementxpath /events/event",
        "column Bucket VARCHAR",
        "column Day DATE other:internalname=day",
        "column At TIME other:internalname=at"));
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=31;Location=" + location))) {
      String put = "EXEC UploadObject Bucket = ?, Name = ?, Content = ?";
      // Each upload returns a row, so next() returning true confirms the upload.
      assertTrue(UploadTest.executeQuery(con, put, "uploads", "custom/inventory.xml", "<inventory></inventory>".getBytes()).next());
      assertTrue(UploadTest.executeQuery(con, put, "uploads", "custom/events.xml", ("<events><event><day>2026-01-01</day><at>10:00:00</at></event>"
          + "<event><day>2026-01-05</day><at>14:30:00</at></event><event><day>2026-01-03</day><at>12:00:00</at></event></events>").getBytes()).next());
      ResultSet rs = UploadTest.executeQuery(con, "SELECT * FROM Inventory WHERE Bucket = ?", "uploads");
      // An object with no matching elements still yields the two declared columns, Bucket and
      // Name, and no rows.
      assertEquals(2, rs.getMetaData().getColumnCount());
      assertEquals("Name", rs.getMetaData().getColumnName(2));
      assertFalse(rs.next());
      rs = UploadTest.executeQuery(con, "SELECT Day, At FROM Events WHERE Bucket = ?", "uploads");
      assertTrue(rs.next());
      // DATE and TIME columns come back as java.sql.Date and java.sql.Time, not as strings.
      assertEquals(List.of(Date.class, Time.class), List.of(rs.getObject("Day").getClass(), rs.getObject("At").getClass()));
      assertEquals("2026-01-01|10:00:00", rs.getObject("Day") + "|" + rs.getObject("At"));
      // AVG keeps each column's type. Days 1, 5 and 3 of the month average to day 3. The times
      // 10:00, 14:30 and 12:00 add up to 36:30, and a third of that is 12:10:00.
      rs = UploadTest.executeQuery(con, "SELECT AVG(Day), AVG(At) FROM Events WHERE Bucket = ?", "uploads");
      assertTrue(rs.next());
      assertEquals(Types.DATE, rs.getMetaData().getColumnType(1));
      assertEquals(Types.TIME, rs.getMetaData().getColumnType(2));
      assertEquals(List.of(Date.class, Time.class), List.of(rs.getObject(1).getClass(), rs.getObject(2).getClass()));
      assertEquals("2026-01-03|12:10:00", rs.getObject(1) + "|" + rs.getObject(2));
    }
  }
}
