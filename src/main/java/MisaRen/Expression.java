package MisaRen;

/**
 * A node of a parsed SQL expression; evaluate computes its value for the current row.
 */
public abstract class Expression implements ExpressionNode, PlanElement, Operand {
  protected ExpressionNode parent;

  public ExpressionNode getParent() {
    return parent;
  }

  public boolean isNested() {
    return false;
  }

  public boolean isConstant() {
    return false;
  }

  public boolean hasSubExpression() {
    return false;
  }

  public boolean hasOrderBy() {
    return false;
  }

  public boolean isCorrelated() {
    return false;
  }

  public boolean isAggregate() {
    return false;
  }

  abstract Object evaluate(EvalContext context) throws DriverException;
}
