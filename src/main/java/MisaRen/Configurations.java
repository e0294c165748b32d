package MisaRen;

/**
 * The named configurations of the driver. Index 0 is the driver's own; the others are the
 * origins that may name the driver in an alias URL such as "sync:jdbc:ibmcloudobjectstorage:".
 */
public final class Configurations {
  public static final String[] names = {"ibmcloudobjectstorage", "cloudhub", "enterprisehub", "sync"};

  /**
   * Every configuration lists the driver's own properties, read from configuration.txt.
   */
  public static ConfigurationReader open(String name) {
    return new ConfigurationReader(Configurations.class.getResourceAsStream("configuration.txt"));
  }
}
