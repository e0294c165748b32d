package MisaRen;

/**
 * A JOIN of a statement with another.
 */
class Join {
  private final SqlStatement joinedStatement;

  Join(SqlStatement joinedStatement) {
    this.joinedStatement = joinedStatement;
  }

  SqlStatement getJoinedStatement() {
    return joinedStatement;
  }
}
