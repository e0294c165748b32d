package MisaRen;

/**
 * An item of a select list: an operand and the label that names its column.
 */
abstract class OperandExpression extends Expression {
  private final Operand operand;
  private final String label;

  OperandExpression(Operand operand, String label) {
    this.operand = operand;
    this.label = label;
  }

  Operand getOperand() {
    return operand;
  }

  boolean hasLabel() {
    return label != null;
  }

  String getLabel() {
    return label;
  }

  @Override
  public boolean isAggregate() {
    return ((Expression) operand).isAggregate();
  }

  @Override
  Object evaluate(EvalContext context) throws DriverException {
    return ((Expression) operand).evaluate(context);
  }
}
