package MisaRen;

/**
 * A sort key: an expression, its direction and where its NULLs go.
 */
class SortSpec extends Expression {
  private final Expression expression;
  private final SortDirection direction;
  private final boolean nullsHigh;

  SortSpec(Expression expression, SortDirection direction, boolean nullsHigh) {
    this.expression = expression;
    this.direction = direction;
    this.nullsHigh = nullsHigh;
  }

  SortDirection getDirection() {
    return direction;
  }

  boolean isNullsHigh() {
    return nullsHigh;
  }

  @Override
  Object evaluate(EvalContext context) throws DriverException {
    return expression.evaluate(context);
  }
}
