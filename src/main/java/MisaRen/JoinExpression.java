package MisaRen;

/**
 * The table side of a join condition.
 */
class JoinExpression {
  private final String table;

  JoinExpression(String table) {
    this.table = table;
  }

  String getTable() {
    return table;
  }
}
