package MisaRen;

/**
 * An error of the provider, with the code of the service or of the driver that raised it.
 */
public class DriverException extends Exception {
  private final String code;

  public DriverException(String code, String message) {
    super(message);
    this.code = code;
  }

  public DriverException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }
}
