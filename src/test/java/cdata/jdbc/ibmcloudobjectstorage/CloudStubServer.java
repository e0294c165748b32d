package cdata.jdbc.ibmcloudobjectstorage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the IBM Cloud stand-in (stubs/CloudStub.java) for the tests, with pages of two
 * objects, and builds connection URLs that point the driver at it.
 */
public final class CloudStubServer {
  public static final String API_KEY = "stub-api-key";
  private static int port;

  /**
   * Starts a stand-in with the JVM options and further arguments given; returns its output,
   * whose first line names its port.
   */
  public static BufferedReader start(List<String> jvmOptions, String... args) throws Exception {
    List<String> command = new ArrayList<String>();
    command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
    command.addAll(jvmOptions);
    command.addAll(Arrays.asList("stubs/CloudStub.java", "--port", "0", "--page-size", "2", "--apikey", API_KEY));
    command.addAll(Arrays.asList(args));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    return new BufferedReader(new InputStreamReader(process.getInputStream()));
  }

  /**
   * The port in a line the stand-in prints, such as "CloudStub listening on PORT".
   */
  public static int portIn(String line, String prefix) {
    if (line == null || !line.startsWith(prefix)) {
      throw new IllegalStateException("The stand-in did not start: " + line);
    }
    return Integer.parseInt(line.substring(prefix.length()).trim());
  }

  static synchronized int port() throws Exception {
    if (port == 0) {
      port = portIn(start(List.of()).readLine(), "CloudStub listening on ");
    }
    return port;
  }

  /**
   * A URL with the stand-in's API key and the endpoint of the stand-in on that port, then the
   * given settings.
   */
  public static String url(int stubPort, String settings) {
    return "jdbc:ibmcloudobjectstorage:ApiKey=" + API_KEY + ";Other='CloudEndpoint=http://127.0.0.1:" + stubPort + "';" + settings;
  }

  static String url(String settings) throws Exception {
    return url(port(), settings);
  }
}
