/*
 * Holds one static test: whether an operand is a Literal.
 */
package MisaRen;

/**
 * Tests on expressions.
 */
final class ExpressionChecks {
  static boolean isLiteral(Object operand) {
    return operand instanceof Literal;
  }
}
