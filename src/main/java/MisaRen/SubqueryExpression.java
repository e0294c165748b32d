package MisaRen;

import java.util.List;

/**
 * A subquery used as a value: (SELECT ...), the first value of its first row or NULL.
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
    List<Row> rows = context.subquery(query);
    return rows.isEmpty() ? null : rows.get(0).getValues().get(0);
  }
}
