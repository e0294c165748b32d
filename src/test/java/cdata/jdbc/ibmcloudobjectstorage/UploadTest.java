/*
 * Tests the UploadObject procedure, which stores a local file or a bound stream in a bucket. Each
 * upload is checked by reading the Objects row back and comparing its Size and its ETag, which is
 * the quoted lower-case hex MD5 of the content. Other tests cover the procedure's input checks,
 * read-only connections, and its listing in INFORMATION_SCHEMA.PARAMETERS.
 */
package cdata.jdbc.ibmcloudobjectstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UploadTest {
  /**
   * A byte[] argument is bound as a binary stream, so it reaches the Content input as a stream
   * rather than as a value. Every other argument uses setObject.
   */
  static ResultSet executeQuery(Connection con, String sql, Object... params) throws SQLException {
    PreparedStatement ps = con.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      if (params[i] instanceof byte[]) {
        ps.setBinaryStream(i + 1, new ByteArrayInputStream((byte[]) params[i]));
      } else {
        ps.setObject(i + 1, params[i]);
      }
    }
    return ps.executeQuery();
  }

  /**
   * Returns "[size|etag]" for the key in uploads, or "[]" when no such object exists.
   */
  private static String stored(Connection con, String key) throws SQLException {
    return ListingTest.query(con, "SELECT Size, ETag FROM Objects WHERE Bucket = ? AND Key = ?", "uploads", key).toString();
  }

  @Test
  void uploadsAFileAndAStream(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("notes.txt");
    Files.writeString(file, "hello upload");
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=20"))) {
      // Without a Name, the key is the file's name, notes.txt, and the 12-byte text's MD5 becomes
      // the ETag.
      ResultSet rs = executeQuery(con, "EXEC UploadObject Bucket = ?, LocalFilePath = ?", "uploads", file.toString());
      assertTrue(rs.next());
      assertEquals("True", rs.getString("Success"));
      assertEquals("[12|\"" + md5("hello upload".getBytes(StandardCharsets.UTF_8)) + "\"]", stored(con, "notes.txt"));
      // A Name containing '/' is stored as that full key.
      assertTrue(executeQuery(con, "EXEC UploadObject Bucket = ?, Name = ?, Content = ?", "uploads", "dir/stream.bin", "streamed".getBytes()).next());
      assertEquals("[8|\"" + md5("streamed".getBytes()) + "\"]", stored(con, "dir/stream.bin"));
    }
  }

  @Test
  void uploadsALongStreamInParts() throws Exception {
    // The buffer is 100 MiB plus 1000 bytes. The i >> 12 term changes the pattern every 4096
    // bytes, so parts sent out of order would change the MD5. The expected ETag is the MD5 of the
    // whole content.
    byte[] data = new byte[100 * 1024 * 1024 + 1000];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) (i * 31 + (i >> 12));
    }
    // Timeout=120 leaves time for the large upload.
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=120"))) {
      ResultSet rs = executeQuery(con, "EXEC UploadObject Bucket = ?, Name = ?, Content = ?", "uploads", "big.bin", data);
      assertTrue(rs.next());
      // The procedure returns exactly one row, with Success as its first column.
      assertEquals("True", rs.getString(1));
      assertFalse(rs.next());
      assertEquals("[" + data.length + "|\"" + md5(data) + "\"]", stored(con, "big.bin"));
    }
  }

  @Test
  void refusesWrongInputsAndReadonlyConnections() throws Exception {
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=21"))) {
      // Each input check fails with its own message before anything is sent, and an unknown input
      // such as Colour is named.
      assertEquals("Input LocalFilePath or Content needs to be specified",
          assertThrows(SQLException.class, () -> executeQuery(con, "EXEC UploadObject Bucket = ?", "uploads")).getMessage());
      assertEquals("When using an Inputstream the Name input needs to be specified",
          assertThrows(SQLException.class, () -> executeQuery(con, "EXEC UploadObject Bucket = ?, Content = ?", "uploads", new byte[1])).getMessage());
      assertEquals("Colour is not an input of UploadObject.",
          assertThrows(SQLException.class, () -> executeQuery(con, "EXEC UploadObject Bucket = ?, Colour = ?", "uploads", "red")).getMessage());
      assertEquals("Error reading the file for upload.",
          assertThrows(SQLException.class, () -> executeQuery(con, "EXEC UploadObject Bucket = ?, LocalFilePath = ?", "uploads", "/no/such/file")).getMessage());
    }
    // Readonly=true refuses the upload, and the empty result afterwards shows no object was
    // stored.
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=22;Readonly=true"))) {
      SQLException refused = assertThrows(SQLException.class, () -> executeQuery(con, "EXEC UploadObject Bucket = ?, Name = ?, Content = ?", "uploads", "ro.txt", new byte[1]));
      assertTrue(refused.getMessage().contains("read-only"), refused.getMessage());
      assertEquals("[]", stored(con, "ro.txt"));
    }
  }

  @Test
  void listsTheProcedureParameters() throws Exception {
    try (Connection con = DriverManager.getConnection(CloudStubServer.url("Timeout=23"))) {
      // UploadObject has four IN parameters and one OUT parameter, Success. Content is
      // longvarbinary and the others are varchar(2000).
      List<String> rows = ListingTest.query(con, "SELECT SPECIFIC_NAME, ORDINAL_POSITION, PARAMETER_MODE, PARAMETER_NAME, DTD_IDENTIFIER "
          + "FROM INFORMATION_SCHEMA.PARAMETERS WHERE SPECIFIC_NAME = ?", "UploadObject");
      assertEquals("[UploadObject|1|IN|Bucket|varchar(2000), UploadObject|2|IN|LocalFilePath|varchar(2000), UploadObject|3|IN|Name|varchar(2000), "
          + "UploadObject|4|IN|Content|longvarbinary, UploadObject|5|OUT|Success|varchar(2000)]", rows.toString());
      // The whole table has five rows, so only UploadObject's parameters are listed.
      assertEquals(5, ListingTest.query(con, "SELECT * FROM INFORMATION_SCHEMA.PARAMETERS").size());
    }
  }

  /**
   * Lower-case hex of the MD5 digest; the callers add the quotes the ETag carries.
   */
  static String md5(byte[] data) throws Exception {
    return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
  }
}
