package MisaRen;

/**
 * Rewrites a select-list item into a function call.
 */
interface ExpressionConverter {
  Expression toFunction(OperandExpression expression) throws Exception;

  boolean isSystemVariable(OperandExpression expression);
}
