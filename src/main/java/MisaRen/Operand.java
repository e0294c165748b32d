package MisaRen;

/**
 * An operand of an expression.
 */
interface Operand {
  boolean hasSubExpression();
}
