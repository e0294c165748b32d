/*
 * prepare stores the body and URL, and send uses them, so prepare must come first. send opens an
 * HttpConnection from the context and posts the body as UTF-8 XML. It then passes the response and
 * repeatPath to the handler, which turns it into rows.
 */
package MisaRen;

import java.nio.charset.StandardCharsets;

/**
 * A request with a text body whose response its handler reads.
 */
public class ApiRequest {
  private final OperationContext context;
  private final ResponseHandler handler;
  private String body;
  private String url;
  String repeatPath;

  public ApiRequest(OperationContext context, ResponseHandler handler) {
    this.context = context;
    this.handler = handler;
  }

  public void prepare(String body, String url) {
    this.body = body;
    this.url = url;
  }

  public Row[] send(String method) throws DriverException {
    HttpConnection http = new HttpConnection(context.getParameters(), ConnectionOptions.fromContext(context));
    http.setUrl(url);
    // A null body is sent as null content rather than as empty bytes.
    byte[] content = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    return handler.read(http.send(method.toUpperCase(), content, "application/xml"), repeatPath);
  }
}
