package MisaRen;

/**
 * The parameters of a table's fetch: the connection settings, the table's settings and what the
 * fetch leaves for its next page (rows@next).
 */
public class FetchRequest {
  private final Row parameters = new Row();

  public String getParameter(String name) {
    return parameters.get(name);
  }

  public void setParameter(String name, String value) {
    parameters.set(name, value);
  }
}
