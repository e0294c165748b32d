package MisaRen;

/**
 * Rewrites a select-list item into a function call.
 */
interface ExpressionConverter {
  Expression toFunction(OperandExpression main) throws Exception;

  boolean isSystemVariable(OperandExpression function);
}
