package MisaRen;

import java.nio.charset.StandardCharsets;

/**
 * The status and body of an HTTP response.
 */
public class HttpResponse {
  int status;
  byte[] body = new byte[0];

  public String getText() {
    return new String(body, StandardCharsets.UTF_8);
  }
}
