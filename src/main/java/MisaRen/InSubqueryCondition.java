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

  @Override
  Object evaluate(EvalContext context) throws DriverException {
    Object value = getLeft().evaluate(context);
    for (Row row : context.subquery(subquery)) {
      Object candidate = row.getValues().get(0);
      if (value != null && candidate != null && ComparisonCondition.compare(value, candidate) == 0) {
        return true;
      }
    }
    return false;
  }
}
