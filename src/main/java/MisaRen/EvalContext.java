package MisaRen;

/**
 * What an expression is evaluated against: the current row and the connection.
 */
class EvalContext {
  final CoreConnection connection;
  Row row;

  EvalContext(CoreConnection connection, Row row) {
    this.connection = connection;
    this.row = row;
  }
}
