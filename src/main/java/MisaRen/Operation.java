package MisaRen;

/**
 * A stored procedure that the engine runs for EXEC.
 */
public interface Operation {
  String getName();

  void execute(OperationContext context) throws DriverException;
}
