package cdata.jdbc.ibmcloudobjectstorage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;

/**
 * Starts the IBM Cloud stand-in (stubs/CloudStub.java) once for the tests, with pages of two
 * objects, and builds connection URLs that point the driver at it.
 */
final class CloudStubServer {
  static final String API_KEY = "stub-api-key";
  private static int port;

  static synchronized int port() throws Exception {
    if (port == 0) {
      Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
          "stubs/CloudStub.java", "--port", "0", "--page-size", "2", "--apikey", API_KEY).redirectErrorStream(true).start();
      Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
      String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
      if (line == null || !line.startsWith("CloudStub listening on ")) {
        throw new IllegalStateException("The stand-in did not start: " + line);
      }
      port = Integer.parseInt(line.substring("CloudStub listening on ".length()).trim());
    }
    return port;
  }

  static String endpoint() throws Exception {
    return "http://127.0.0.1:" + port();
  }

  /**
   * A URL with the stand-in's API key and endpoint, then the given settings.
   */
  static String url(String settings) throws Exception {
    return "jdbc:ibmcloudobjectstorage:ApiKey=" + API_KEY + ";Other='CloudEndpoint=" + endpoint() + "';" + settings;
  }
}
