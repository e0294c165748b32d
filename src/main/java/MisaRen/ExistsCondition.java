/*
 * Tests EXISTS for the current row: true when the subquery, run once per query and cached in the
 * context, returns any row.
 */
package MisaRen;

/**
 * EXISTS (SELECT ...).
 */
class ExistsCondition extends Condition {
  private final SqlStatement innerQuery;

  ExistsCondition(SqlStatement innerQuery) {
    super("EXISTS", null, null);
    this.innerQuery = innerQuery;
  }

  SqlStatement getInnerQuery() {
    return innerQuery;
  }

  @Override
  Object evaluate(EvalContext context) throws DriverException {
    return !context.subquery(innerQuery).isEmpty();
  }
}
