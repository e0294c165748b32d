package MisaRen;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A comparison (=, <>, <, >, <=, >=) or a LIKE of two operands; a NULL operand gives false.
 */
class ComparisonCondition extends Condition {
  ComparisonCondition(String operator, Expression left, Expression right) {
    super(operator, left, right);
  }

  @Override
  Object evaluate(EvalContext context) throws DriverException {
    Object a = getLeft().evaluate(context);
    Object b = getRight().evaluate(context);
    if (a == null || b == null) {
      return false;
    }
    if (getOperator().equals("LIKE")) {
      return like(a.toString(), b.toString());
    }
    int c = compare(a, b);
    switch (getOperator()) {
      case "=":
        return c == 0;
      case "<>":
        return c != 0;
      case "<":
        return c < 0;
      case ">":
        return c > 0;
      case "<=":
        return c <= 0;
      default:
        return c >= 0;
    }
  }

  /**
   * True when the value equals one of the candidates; NULL equals nothing.
   */
  static boolean equalsAny(Object value, List<Object> candidates) {
    for (Object candidate : candidates) {
      if (value != null && candidate != null && compare(value, candidate) == 0) {
        return true;
      }
    }
    return false;
  }

  static boolean like(String value, String pattern) {
    StringBuilder regex = new StringBuilder();
    for (String part : pattern.split("(?=[%_])|(?<=[%_])")) {
      regex.append(part.equals("%") ? ".*" : part.equals("_") ? "." : Pattern.quote(part));
    }
    return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
  }

  /**
   * Compares numbers as numbers and timestamps as timestamps, even when one side is text;
   * anything else compares as text.
   */
  static int compare(Object a, Object b) {
    try {
      if (a instanceof Number || b instanceof Number) {
        return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
      }
      if (a instanceof Timestamp || b instanceof Timestamp) {
        return toTimestamp(a).compareTo(toTimestamp(b));
      }
    } catch (IllegalArgumentException ex) {
      // Values that do not convert compare as text.
    }
    return a.toString().compareTo(b.toString());
  }

  private static Timestamp toTimestamp(Object value) {
    return value instanceof Timestamp ? (Timestamp) value : Timestamp.valueOf(value.toString());
  }
}
