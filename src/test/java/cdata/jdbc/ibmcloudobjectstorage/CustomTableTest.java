package cdata.jdbc.ibmcloudobjectstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomTableTest {
  @Test
  void readsATableFromAnXmlObject(@TempDir Path location) throws Exception {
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
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=30;Location=" + location))) {
      assertEquals("[photos|Dune|Frank Herbert|9.5, photos|Emma|Jane Austen|4.25, photos|Ulysses|James Joyce|null]",
          ListingTest.query(con, "SELECT * FROM Books WHERE Bucket = ?", "photos").toString());
      SQLException missing = assertThrows(SQLException.class, () -> ListingTest.query(con, "SELECT * FROM Missing WHERE Bucket = ?", "photos"));
      assertTrue(missing.getMessage().contains("The specified key does not exist."), missing.getMessage());
    }
  }
}
