package MisaRen;

/**
 * A node of an expression tree.
 */
interface ExpressionNode extends PlanItem {
  ExpressionNode getParent();

  boolean isNested();
}
