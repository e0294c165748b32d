package MisaRen;

/**
 * A select-list item that is a subquery.
 */
class SubqueryOperand extends OperandExpression {
  SubqueryOperand(SubqueryExpression subquery, String label) {
    super(subquery, label);
  }
}
