package MisaRen;

import java.util.List;

final class ErrorCollectingVisitor
  implements StatementVisitor
{
  private final QueryResolver resolver;
  private final List<Exception> errors;
  private final ResolveContext context;
  
  public ErrorCollectingVisitor(QueryResolver resolver, List<Exception> errors, ResolveContext context)
  {
    this.resolver = resolver;
    this.errors = errors;
    this.context = context;
  }
  
  @Override
  public void visitStatement(SqlStatement stmt)
    throws DriverException
  {
    if (stmt.hasSource()) {
      try {
        resolver.resolve(stmt.getSource(), this.context);
      }
      catch (Exception e) {
        errors.add(e);
      }
    }
    
    if (stmt.hasNested()) {
      try {
        visitStatement(stmt.getNested());
      }
      catch (Exception e) {
        errors.add(e);
      }
    }
    
    // The joined statement walks the rest of the chain
    if (stmt.hasJoin()) {
      visitStatement(stmt.getJoin().getJoinedStatement());
    }
  }
  
  @Override
  public void visitEmpty(EmptyStatement sstmt)
    throws DriverException
  {}
  
  @Override
  public void visitFunction(OperandExpression main)
    throws DriverException
  {
    if ((main instanceof SubqueryOperand)) {
      try
      {
        resolver.resolve(((SubqueryExpression)main.getOperand()).getQuery(), this.context);
      }
      catch (Exception e) {
        errors.add(e);
      }
    }
  }
  
  @Override
  public void visitBinary(Condition main)
    throws DriverException
  {
    if ((main instanceof InSubqueryCondition)) {
      try {
        resolver.resolve(((InSubqueryCondition)main).getSubquery(), this.context);
      } catch (Exception e) {
        errors.add(e);
      }
    } else if ((main instanceof ExistsCondition)) {
      try {
        resolver.resolve(((ExistsCondition)main).getInnerQuery(), this.context);
      } catch (Exception e) {
        errors.add(e);
      }
    } else if ((main instanceof ComparisonCondition)) {
      ComparisonCondition comparison = 
        (ComparisonCondition)main;
      if ((comparison.getLeft() instanceof SubqueryExpression))
      {
        try {
          resolver.resolve(((SubqueryExpression)comparison.getLeft()).getQuery(), this.context);
        }
        catch (Exception e) {
          errors.add(e);
        }
      }
      if ((comparison.getRight() instanceof SubqueryExpression))
      {
        try {
          resolver.resolve(((SubqueryExpression)comparison.getRight()).getQuery(), this.context);
        }
        catch (Exception e) {
          errors.add(e);
        }
      }
    }
  }
  
  @Override
  public void visitPair(StatementPair main)
    throws DriverException
  {
    visitStatement(new SqlStatement(main.getFirst(), main.getSecond()));
  }
}
