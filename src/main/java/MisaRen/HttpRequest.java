package MisaRen;

/**
 * One request on an HttpConnection: a PUT of the body when one is set, else a GET.
 */
public class HttpRequest {
  private final HttpConnection connection;
  private byte[] body;
  private HttpResponse response;

  public HttpRequest(HttpConnection connection) {
    this.connection = connection;
  }

  public void setBody(byte[] body) {
    this.body = body;
  }

  public void setResponse(HttpResponse response) {
    this.response = response;
  }

  public void execute() throws DriverException {
    HttpResponse result = connection.send(body != null ? "PUT" : "GET", body, "application/octet-stream");
    if (response != null) {
      response.status = result.status;
      response.body = result.body;
    }
  }

  public void close() {
    body = null;
  }
}
