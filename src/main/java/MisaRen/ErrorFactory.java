package MisaRen;

import java.text.MessageFormat;

/**
 * Creates provider errors; the message may hold {0}-style places for the arguments.
 */
public final class ErrorFactory {
  public static DriverException create(String code, String message, Object... args) {
    return new DriverException(code, args.length == 0 ? message : MessageFormat.format(message, args));
  }
}
