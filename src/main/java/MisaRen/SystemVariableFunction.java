/*
 * Recognises expressions that are a single literal whose text begins with @@, and rewrites them as
 * a SYSTEM_VARIABLE function call that carries that text as a string argument.
 */
package MisaRen;

final class SystemVariableFunction
implements ExpressionConverter
{
  @Override
  public Expression toFunction(OperandExpression expression) throws Exception
  {
    // The cast assumes the operand is a Literal, which isSystemVariable checks. For text @@x the
    // call gets one string argument, @@x, with the prefix kept.
    Literal value = (Literal)expression.getOperand();
    
    NodeList operands = 
      new NodeList();
    operands.add(
      new Literal(
      LiteralType.STRING, value.getText()));
    

    if (expression.hasLabel()) {
      return new FunctionCall(
        "SYSTEM_VARIABLE", expression.getLabel(), operands);
    }
    return new FunctionCall("SYSTEM_VARIABLE", operands);
  }
  
  @Override
  public boolean isSystemVariable(OperandExpression expression)
  {
    if (!(expression instanceof SimpleExpression)) {
      return false;
    }
    
    if (!ExpressionChecks.isLiteral(expression.getOperand())) {
      return false;
    }
    
    Literal operand = (Literal)expression.getOperand();
    
    // System variables are written as @@name
    String value = operand.getText();
    if ((value != null) && (value.startsWith("@@"))) {
      return true;
    }
    
    return false;
  }
}
