/*
 * Connects through the driver with an API key and a CloudEndpoint entry in Other, then prints each
 * bucket with its location. It then queries the objects of the first bucket listed and prints each
 * one's key, size and modification time.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Lists the buckets of the account, then the objects of the first bucket, through the driver.
 * Run against the stand-in: java ListBuckets.java [http://127.0.0.1:8089] [stub-api-key]
 */
public class ListBuckets {
  public static void main(String[] args) throws Exception {
    String endpoint = args.length > 0 ? args[0] : "http://127.0.0.1:8089";
    String apiKey = args.length > 1 ? args[1] : "stub-api-key";
    // Other's value is quoted so that the '=' inside CloudEndpoint=... stays part of the value
    // instead of splitting a new setting.
    String url = "jdbc:ibmcloudobjectstorage:ApiKey=" + apiKey + ";Other='CloudEndpoint=" + endpoint + "'";
    try (Connection con = DriverManager.getConnection(url)) {
      String first = null;
      ResultSet buckets = con.createStatement().executeQuery("SELECT Name, LocationConstraint FROM Buckets");
      while (buckets.next()) {
        System.out.println("Bucket " + buckets.getString("Name") + " in " + buckets.getString("LocationConstraint"));
        // Only the first row's name is kept; with no rows, first stays null and is bound as the
        // Bucket parameter.
        first = (first == null) ? buckets.getString("Name") : first;
      }
      PreparedStatement objects = con.prepareStatement("SELECT Key, Size, LastModified FROM Objects WHERE Bucket = ?");
      objects.setString(1, first);
      ResultSet rs = objects.executeQuery();
      while (rs.next()) {
        System.out.println("  " + first + "/" + rs.getString("Key") + " (" + rs.getLong("Size") + " bytes, " + rs.getTimestamp("LastModified") + ")");
      }
    }
  }
}
