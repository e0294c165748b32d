package MisaRen;

/**
 * The definition of a stored procedure; its columns are its parameters.
 */
public class ProcedureInfo extends TableInfo {
  public ProcedureInfo(String name) {
    super(name);
  }
}
