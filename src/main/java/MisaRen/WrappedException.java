package MisaRen;

/**
 * An unchecked error that carries its cause and a code.
 */
public class WrappedException extends RuntimeException {
  private final int code;

  public WrappedException(Throwable cause, int code, String message) {
    super(message, cause);
    this.code = code;
  }
}
