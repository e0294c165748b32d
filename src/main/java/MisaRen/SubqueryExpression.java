package MisaRen;

/**
 * A subquery used as a value: (SELECT ...).
 */
class SubqueryExpression extends Expression {
  private final SqlStatement query;

  SubqueryExpression(SqlStatement query) {
    this.query = query;
  }

  SqlStatement getQuery() {
    return query;
  }

  @Override
  public boolean hasSubExpression() {
    return true;
  }

  @Override
  Object evaluate(EvalContext context) throws DriverException {
    throw ErrorFactory.create("400", "Subqueries are not supported.");
  }
}
