/*
 * Evaluates AND, OR, NOT and IN trees to Boolean values. Comparisons use ComparisonCondition,
 * whose evaluate overrides this one.
 */
package MisaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition: AND, OR or NOT of its operands (NOT has no right operand), or IN a list.
 */
class Condition extends Expression {
  private final String operator;
  private final Expression left;
  private final Expression right;

  Condition(String operator, Expression left, Expression right) {
    this.operator = operator;
    this.left = left;
    this.right = right;
  }

  String getOperator() {
    return operator;
  }

  Expression getLeft() {
    return left;
  }

  Expression getRight() {
    return right;
  }

  @Override
  Object evaluate(EvalContext context) throws DriverException {
    // For all operators but IN, the left operand is evaluated first. Any result other than
    // Boolean.TRUE, null included, counts as false.
    boolean first = !operator.equals("IN") && Boolean.TRUE.equals(left.evaluate(context));
    switch (operator) {
      case "AND":
        // The right operand is evaluated only when the left was true.
        return first && Boolean.TRUE.equals(right.evaluate(context));
      case "OR":
        return first || Boolean.TRUE.equals(right.evaluate(context));
      case "IN":
        List<Object> targets = new ArrayList<Object>();
        // IN requires the right operand to be an ExpressionList.
        for (Expression target : (ExpressionList) right) {
          targets.add(target.evaluate(context));
        }
        return ComparisonCondition.equalsAny(left.evaluate(context), targets);
      default:
        // Any other operator acts as NOT: it negates the left operand and ignores the right.
        return !first;
    }
  }
}
