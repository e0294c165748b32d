/*
 * Tests the driver's registration with DriverManager, which URL prefixes it accepts, how
 * connection-string settings merge with Properties and defaults, settings logging, and the
 * property and information listings. ConnectionManager is a shared singleton that keeps each
 * connection's merged settings. They are stored under the text after the prefix, with keys
 * lower-cased and stripped of spaces and underscores. Most tests use a different Timeout value so
 * that each settings string is new and its Properties are still applied. The system property and
 * the RTK are JVM-wide, so each test that sets one restores it in a finally block.
 */
package cdata.jdbc.ibmcloudobjectstorage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MisaRen.ConnectionManager;
import MisaRen.DriverUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DriverTest {
  /**
   * Base prefix; tests append the settings text after the final colon, and that text is also the
   * ConnectionManager lookup key.
   */
  private static final String URL = "jdbc:ibmcloudobjectstorage:";

  /**
   * Builds Properties from alternating key and value arguments, so props("Region", "jp-tok") gives
   * one entry; an odd count throws at pairs[i + 1].
   */
  private static Properties props(String... pairs) {
    Properties p = new Properties();
    for (int i = 0; i < pairs.length; i += 2) {
      p.setProperty(pairs[i], pairs[i + 1]);
    }
    return p;
  }

  @Test
  void registersAndAcceptsItsUrls() throws Exception {
    // DriverManager can only find this driver if the class registered itself when it was loaded.
    Driver driver = DriverManager.getDriver(URL);
    assertTrue(driver instanceof IBMCloudObjectStorageDriver);
    // Matching ignores case, and the cdata form and the sync and cloudhub alias prefixes are
    // accepted. The default configuration name "ibmcloudobjectstorage" is refused as a prefix.
    assertTrue(driver.acceptsURL("JDBC:CDATA:IBMCloudObjectStorage:ApiKey=x"));
    assertTrue(driver.acceptsURL("sync:jdbc:ibmcloudobjectstorage:"));
    assertTrue(driver.acceptsURL("cloudhub:jdbc:cdata:ibmcloudobjectstorage:"));
    assertFalse(driver.acceptsURL("ibmcloudobjectstorage:jdbc:ibmcloudobjectstorage:"));
    assertFalse(driver.acceptsURL("jdbc:other:"));
    // With this property set, only the cdata-prefixed URL is accepted. Clearing it in finally
    // keeps the plain prefix working for the other tests.
    System.setProperty("cdata.jdbc.useCDataPrefixOnly", "true");
    try {
      assertFalse(driver.acceptsURL(URL));
      assertTrue(driver.acceptsURL("jdbc:cdata:ibmcloudobjectstorage:"));
    } finally {
      System.clearProperty("cdata.jdbc.useCDataPrefixOnly");
    }
    assertEquals("23.0", driver.getMajorVersion() + "." + driver.getMinorVersion());
    assertFalse(driver.jdbcCompliant());
  }

  @Test
  void connectMergesUrlPropertiesAndDefaults() throws Exception {
    String settings = "Region= eu-de ;Timeout=31";
    // The URL's Region wins over the Properties one, and the spaces around " eu-de " are trimmed.
    // "Api_Key" and "Proxy Port" are stored as apikey and proxyport. The unset readonly falls back
    // to its default "false".
    try (Connection con = DriverManager.getConnection(URL + settings, props("Region", "us-south", "Api_Key", "k1", "Proxy Port", "81"))) {
      assertTrue(con instanceof IBMCloudObjectStorageConnection);
      assertFalse(con.isClosed());
      Hashtable<String, Object> kept = ConnectionManager.getInstance().lookup(settings);
      assertEquals("eu-de", kept.get("region"));
      assertEquals("k1", kept.get("apikey"));
      assertEquals("81", kept.get("proxyport"));
      assertEquals("false", kept.get("readonly"));
      con.close();
      assertTrue(con.isClosed());
    }
    // Properties are skipped for a string that already has a connection; its settings stay.
    try (Connection con = DriverManager.getConnection(URL + settings, props("NoSuchKey", "1"))) {
      assertEquals("k1", ConnectionManager.getInstance().lookup(settings).get("apikey"));
    }
    // Timeout=32 makes a new string, so it is fully checked and the unknown key is reported in
    // lower case.
    SQLException refused = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL + "Timeout=32;Colour=red"));
    assertTrue(refused.getMessage().contains("colour"));
  }

  @Test
  void configAliasAndRuntimeKeyForms() throws Exception {
    // The "config:" marker is not part of the lookup key, and it sets driverconfigonly to "true".
    DriverManager.getConnection("jdbc:cdata:ibmcloudobjectstorage:config:Timeout=33").close();
    assertEquals("true", ConnectionManager.getInstance().lookup("Timeout=33").get("driverconfigonly"));
    // Through the sync alias, Properties are still merged, and proxyauthscheme takes its default
    // BASIC.
    DriverManager.getConnection("sync:jdbc:ibmcloudobjectstorage:Timeout=34", props("Region", "jp-tok")).close();
    Hashtable<String, Object> alias = ConnectionManager.getInstance().lookup("Timeout=34");
    assertEquals("jp-tok", alias.get("region"));
    assertEquals("BASIC", alias.get("proxyauthscheme"));
    // A driver-wide RTK fills in the rtk setting only when the string has none. Timeout=35 gets
    // "given-key", while Timeout=36 keeps its own value.
    IBMCloudObjectStorageDriver.setRTK("given-key");
    try {
      DriverManager.getConnection(URL + "Timeout=35").close();
      DriverManager.getConnection(URL + "Timeout=36;RTK=own").close();
    } finally {
      IBMCloudObjectStorageDriver.setRTK(null);
    }
    assertEquals("given-key", ConnectionManager.getInstance().lookup("Timeout=35").get("rtk"));
    assertEquals("own", ConnectionManager.getInstance().lookup("Timeout=36;RTK=own").get("rtk"));
    // After setRTK(null), getRTK returns an empty string, and checkRTK no longer matches the
    // earlier key.
    assertEquals("", IBMCloudObjectStorageDriver.getRTK());
    assertFalse(IBMCloudObjectStorageDriver.checkRTK("given-key"));
    // Single quotes may hold ';' and '=', and a doubled quote becomes one quote, so 'a=1;b=''x'''
    // reads as a=1;b='x'. Double quotes also protect ';', and spaces around keys and values are
    // trimmed.
    String quoted = "Timeout=37;Other='a=1;b=''x'''; Region = \"eu;de\" ";
    DriverManager.getConnection(URL + quoted).close();
    assertEquals("a=1;b='x'", ConnectionManager.getInstance().lookup(quoted).get("other"));
    assertEquals("eu;de", ConnectionManager.getInstance().lookup(quoted).get("region"));
    // The error quotes the key as written ("Other"), not in its lower-cased form. getPropertyInfo
    // parses the string too, so it fails the same way.
    assertEquals("Unterminated quoted value for 'Other'.", assertThrows(SQLException.class, () -> DriverManager.getConnection(URL + "Timeout=38;Other='a=1")).getMessage());
    assertEquals("Unterminated quoted value for 'apikey'.", assertThrows(SQLException.class, () -> DriverManager.getDriver(URL).getPropertyInfo(URL + "apikey='abc", null)).getMessage());
    // A segment without '=' is reported by its text.
    assertEquals("Invalid connection string near 'junk'.", assertThrows(SQLException.class, () -> DriverManager.getConnection(URL + "Timeout=39;junk")).getMessage());
    String path = System.getenv("PATH");
    // %NAME% is replaced by the environment variable's value, and an unset name is left as
    // written.
    assertEquals("a=" + path + ";b=%NO_SUCH_VARIABLE_SET%", DriverUtil.expandConnectionString("a=%PATH%;b=%NO_SUCH_VARIABLE_SET%"));
  }

  @Test
  void logsConnectionPropertiesMaskingSecrets(@TempDir Path dir) throws Exception {
    Path log = dir.resolve("driver.log");
    // Verbosity=2 writes each connection property to the log. HideProperties keeps region's value
    // out of the log entirely, while apikey is shown as asterisks. A ProxyPassword nested inside
    // another value is masked too.
    DriverManager.getConnection(URL + "Logfile=" + log + ";Verbosity=2;HideProperties=region;Region=us-east;ApiKey=secret1;"
        + "Other='CloudEndpoint=http://localhost;ProxyPassword=secret2'").close();
    String text = Files.readString(log);
    assertTrue(text.contains("Connection Property: verbosity = 2"));
    assertTrue(text.contains("Connection Property: apikey = ********"));
    assertTrue(text.contains("CloudEndpoint=http://localhost;ProxyPassword=********"));
    assertFalse(text.contains("us-east") || text.contains("secret"));
    // At Verbosity=1 the log file is never created.
    DriverManager.getConnection(URL + "Logfile=" + dir.resolve("quiet.log") + ";Verbosity=1").close();
    assertFalse(Files.exists(dir.resolve("quiet.log")));
  }

  @Test
  void propertyInfoListsUrlOverPropsOverDefaults() throws Exception {
    Driver driver = DriverManager.getDriver(URL);
    // Each value is taken from the URL first, then from Properties, then from the default. Here
    // Region comes from the URL, Timeout from Properties, and ProxyPort from its default 80.
    DriverPropertyInfo[] info = driver.getPropertyInfo(URL + "region=eu-gb", props("timeout", "5"));
    assertEquals(52, info.length);
    assertEquals("ApiKey", info[0].name);
    assertTrue(info[0].required);
    DriverPropertyInfo initiate = info[2];
    assertArrayEquals(new String[] {"OFF", "GETANDREFRESH", "REFRESH"}, initiate.choices);
    assertEquals("OFF", initiate.value);
    for (DriverPropertyInfo p : info) {
      if (p.name.equals("Region")) {
        assertEquals("eu-gb", p.value);
      } else if (p.name.equals("Timeout")) {
        assertEquals("5", p.value);
      } else if (p.name.equals("ProxyPort")) {
        assertEquals("80", p.value);
      }
    }
    // The enterprisehub alias lists the same number of properties. ApiKey has null choices, and
    // the third entry keeps its three choices.
    DriverPropertyInfo[] aliasInfo = driver.getPropertyInfo("enterprisehub:jdbc:ibmcloudobjectstorage:", null);
    assertEquals(info.length, aliasInfo.length);
    assertEquals("ApiKey", aliasInfo[0].name);
    assertNull(aliasInfo[0].choices);
    assertArrayEquals(initiate.choices, aliasInfo[2].choices);
  }

  @Test
  void namedConfigurationsAndInformation() {
    assertArrayEquals(new String[] {"ibmcloudobjectstorage", "cloudhub", "enterprisehub", "sync"}, MisaRen.Configurations.names);
    // The flag includes hidden properties, so sync has 52 rows with it and 51 without. Each row is
    // an 18-element array, and index 3 holds the default, such as "60" for Timeout.
    List<String[]> all = IBMCloudObjectStorageDriver.getPropertyInfo("sync", true);
    List<String[]> visible = IBMCloudObjectStorageDriver.getPropertyInfo("sync", false);
    assertEquals(52, all.size());
    assertEquals(51, visible.size());
    assertEquals(18, all.get(0).length);
    assertEquals("60", all.stream().filter(r -> r[0].equals("Timeout")).findFirst().get()[3]);
    Hashtable plain = IBMCloudObjectStorageDriver.getInformation(null);
    assertEquals("23.0", plain.get("Version"));
    assertEquals("IBMCloudObjectStorage", plain.get("Datasource"));
    assertEquals("", plain.get("SKU"));
    assertTrue(plain.containsKey("License"));
    // The configuration name matches regardless of case ("SYNC"). Sync information leaves out
    // License and adds the cache and sync entries; cloudhub also has no License.
    Hashtable sync = IBMCloudObjectStorageDriver.getInformation("SYNC");
    assertFalse(sync.containsKey("License"));
    assertTrue(sync.containsKey("PreferredCacheOptions") && sync.containsKey("DataSyncVersion"));
    assertFalse(IBMCloudObjectStorageDriver.getInformation("cloudhub").containsKey("License"));
  }
}
