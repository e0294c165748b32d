package MisaRen;

/**
 * Holds the language of the driver's messages.
 */
public final class Localization {
  private static String language = "en";

  public static void setLanguage(String value) {
    language = value;
  }
}
