package MisaRen;

final class SystemVariableFunction
implements ExpressionConverter
{
  @Override
  public Expression toFunction(OperandExpression main) throws Exception
  {
    Literal value = (Literal)main.getOperand();
    
    NodeList operands = 
      new NodeList();
    operands.add(
      new Literal(
      LiteralType.STRING, value.getText()));
    

    if (main.hasLabel()) {
      return new FunctionCall(
        "SYSTEM_VARIABLE", main.getLabel(), operands);
    }
    return new FunctionCall("SYSTEM_VARIABLE", operands);
  }
  
  @Override
  public boolean isSystemVariable(OperandExpression function)
  {
    if (!(function instanceof SimpleExpression)) {
      return false;
    }
    
    SimpleExpression main = (SimpleExpression)function;
    if (!ExpressionChecks.isLiteral(main.getOperand())) {
      return false;
    }
    
    Literal operand = (Literal)main.getOperand();
    
    // System variables are written as @@name
    String value = operand.getText();
    if ((value != null) && (value.startsWith("@@"))) {
      return true;
    }
    
    return false;
  }
}
