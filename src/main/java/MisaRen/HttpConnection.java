/*
 * Sends one HTTP exchange at a time over HttpURLConnection. The caller sets a URL, an optional
 * authorization and any extra headers. send then opens the connection through the options' proxy
 * with their timeout, writes the body if there is one, and reads the whole response. A status of
 * 400 or more becomes a DriverException that carries the service's own message. The URL,
 * authorization and headers stay set between calls, so one instance can send several requests.
 */
package MisaRen;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends requests to one URL of the IBM Cloud services, with the connection's token as Bearer
 * unless an authorization is set, through the connection's proxy.
 */
public class HttpConnection {
  /**
   * Takes the text of the first Message element of an XML error body, and the match may span
   * lines.
   */
  private static final Pattern XML_MESSAGE = Pattern.compile("<Message>(.*?)</Message>", Pattern.DOTALL);
  /**
   * Takes the first errorMessage or message string of a JSON error body; escaped quotes inside it
   * are allowed and kept as written.
   */
  private static final Pattern JSON_MESSAGE = Pattern.compile("\"(?:errorMessage|message)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

  private final Row params;
  private final ConnectionOptions options;
  private final Map<String, String> headers = new LinkedHashMap<String, String>();
  private String url;
  private String authorization;

  public HttpConnection(Row params, ConnectionOptions options) {
    this.params = params;
    this.options = options;
  }

  public void setAuthorization(String value) {
    this.authorization = value;
  }

  public void setUrl(String value) {
    this.url = value;
  }

  public void setHeader(String name, String value) {
    headers.put(name, value);
  }

  /**
   * Sends the request; a status of 400 or more gives a DriverException with the service's message.
   */
  public HttpResponse send(String method, byte[] body, String contentType) throws DriverException {
    HttpResponse response = new HttpResponse();
    try {
      HttpURLConnection con = (HttpURLConnection) new URL(options.resolve(url)).openConnection(options.getProxy());
      con.setRequestMethod(method);
      int timeout = options.getTimeout();
      con.setConnectTimeout(timeout);
      con.setReadTimeout(timeout);
      // With no authorization set, the options' token is sent as Bearer; that string is never
      // empty, so the header is always sent in that case.
      String auth = (authorization != null) ? authorization : "Bearer " + options.getToken();
      if (!StringUtil.isEmpty(auth)) {
        con.setRequestProperty("Authorization", auth);
      }
      options.authorizeProxy(con);
      // Extra headers are set after Authorization, so a header named Authorization here replaces
      // it.
      for (Map.Entry<String, String> e : headers.entrySet()) {
        con.setRequestProperty(e.getKey(), e.getValue());
      }
      if (body != null) {
        con.setDoOutput(true);
        // Fixed-length streaming sends the body with its Content-Length, without buffering or
        // chunking it.
        con.setFixedLengthStreamingMode(body.length);
        if (contentType != null) {
          con.setRequestProperty("Content-Type", contentType);
        }
        try (OutputStream out = con.getOutputStream()) {
          out.write(body);
        }
      }
      response.status = con.getResponseCode();
      // An error status reads the error stream instead; that stream may be null, which leaves an
      // empty body.
      try (InputStream in = response.status >= 400 ? con.getErrorStream() : con.getInputStream()) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (in != null) {
          in.transferTo(buffer);
        }
        response.body = buffer.toByteArray();
      }
    } catch (DriverException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new DriverException("500", "The request to " + url + " failed: " + StringUtil.messageOf(ex), ex);
    }
    if (response.status >= 400) {
      String text = response.getText();
      // A body starting with a brace is read as JSON and any other body as XML; with no match the
      // whole body is the message. For example, status 404 gives code 404 and a message that
      // starts with HTTP 404.
      Matcher m = text.startsWith("{") ? JSON_MESSAGE.matcher(text) : XML_MESSAGE.matcher(text);
      String message = m.find() ? m.group(1) : text;
      throw ErrorFactory.create(String.valueOf(response.status), "HTTP {0}: {1}", String.valueOf(response.status), message);
    }
    return response;
  }

  public HttpResponse send(String method) throws DriverException {
    return send(method, null, null);
  }
}
