package MisaRen;

/**
 * A select-list item that is a plain operand.
 */
class SimpleExpression extends OperandExpression {
  SimpleExpression(Operand operand, String label) {
    super(operand, label);
  }
}
