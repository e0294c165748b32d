package MisaRen;

/**
 * A JOIN of a statement with another table, ON a condition.
 */
class Join {
  private final SqlStatement joinedStatement;
  private final JoinExpression table;
  final Expression on;

  Join(SqlStatement joinedStatement, Expression on) {
    this.joinedStatement = joinedStatement;
    this.table = new JoinExpression(joinedStatement.alias != null ? joinedStatement.alias : joinedStatement.table);
    this.on = on;
  }

  JoinExpression getTable() {
    return table;
  }

  SqlStatement getJoinedStatement() {
    return joinedStatement;
  }
}
