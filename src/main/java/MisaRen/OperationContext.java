package MisaRen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What an operation or a table's fetch runs with: the connection, the statement's parameters,
 * the settings, named objects (the connection, streams given as parameters), and the rows it
 * pushes from its output row.
 */
public class OperationContext {
  private final CoreConnection connection;
  private final Row parameters;
  private final Row settings;
  private final Map<String, Object> objects = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
  private final Row output = new Row();
  private final List<Row> rows = new ArrayList<Row>();
  PagedRequestHandler task;

  public OperationContext(CoreConnection connection, Row parameters, Row settings) {
    this.connection = connection;
    this.parameters = parameters;
    this.settings = settings;
    objects.put("connection", connection);
  }

  public CoreConnection getConnection() {
    return connection;
  }

  public Row getParameters() {
    return parameters;
  }

  public Row getSettings() {
    return settings;
  }

  public String getSetting(String name) {
    return settings.get(name);
  }

  public Object getObject(String name) {
    return objects.get(name);
  }

  public void setObject(String name, Object value) {
    objects.put(name, value);
  }

  public Row getOutput() {
    return output;
  }

  public void setOutput(String name, Object value) {
    output.set(name, value);
  }

  /**
   * Adds a copy of the output row to the result.
   */
  public void pushRow() {
    rows.add(output.copy());
  }

  public List<Row> getRows() {
    return rows;
  }

  /**
   * Runs a handler's request and hands each row it reads to the table's fetch.
   */
  public void execute(ResponseHandler handler, FetchRequest request) throws DriverException {
    HttpConnection http = new HttpConnection(parameters, ConnectionOptions.fromContext(this));
    for (Row row : handler.fetch(http, request)) {
      task.processRow(row);
    }
  }

  /**
   * Sends an API request as params say (url, requesttype, repeatelementxpath) and returns the
   * rows its handler reads.
   */
  public Row[] executeRequest(ApiRequest request, Row params) throws DriverException {
    request.repeatPath = params.get("repeatelementxpath");
    return request.send(params.get("requesttype"));
  }
}
