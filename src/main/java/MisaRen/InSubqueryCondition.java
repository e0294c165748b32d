package MisaRen;

/**
 * value IN (SELECT ...).
 */
class InSubqueryCondition extends Condition {
  private final SqlStatement subquery;

  InSubqueryCondition(Expression value, SqlStatement subquery) {
    super("IN", value, null);
    this.subquery = subquery;
  }

  SqlStatement getSubquery() {
    return subquery;
  }
}
