/*
 * Tests whether the left value equals any first-column value among the subquery's rows; the
 * subquery runs once per query through the context.
 */
package MisaRen;

import java.util.ArrayList;
import java.util.List;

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
    List<Object> firstValues = new ArrayList<Object>();
    // Only the first column counts, and any further columns are ignored.
    for (Row row : context.subquery(subquery)) {
      firstValues.add(row.getValues().get(0));
    }
    return ComparisonCondition.equalsAny(getLeft().evaluate(context), firstValues);
  }
}
