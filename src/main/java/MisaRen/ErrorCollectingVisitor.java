/*
 * Walks a statement tree and resolves each subquery it finds in sources, nested statements, joins,
 * subquery operands, and IN, EXISTS and comparison conditions, using the shared resolver and
 * context. Exceptions from resolving are added to the caller's error list instead of being thrown,
 * so one visit can report many failures.
 */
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
  
  /**
   * Handles the source first, then the nested statement recursively, then the joined one, so
   * errors land in the list in that order.
   */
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
      // Unlike the nested call, this one is not wrapped, so an exception that escapes it reaches
      // the caller rather than the list.
      visitStatement(stmt.getJoin().getJoinedStatement());
    }
  }
  
  @Override
  public void visitEmpty(EmptyStatement stmt)
    throws DriverException
  {}
  
  @Override
  public void visitFunction(OperandExpression expression)
    throws DriverException
  {
    if (expression instanceof SubqueryOperand) {
      try
      {
        resolver.resolve(((SubqueryExpression)expression.getOperand()).getQuery(), this.context);
      }
      catch (Exception e) {
        errors.add(e);
      }
    }
  }
  
  @Override
  public void visitBinary(Condition condition)
    throws DriverException
  {
    if (condition instanceof InSubqueryCondition) {
      try {
        resolver.resolve(((InSubqueryCondition)condition).getSubquery(), this.context);
      } catch (Exception e) {
        errors.add(e);
      }
    } else if (condition instanceof ExistsCondition) {
      try {
        resolver.resolve(((ExistsCondition)condition).getInnerQuery(), this.context);
      } catch (Exception e) {
        errors.add(e);
      }
    } else if (condition instanceof ComparisonCondition) {
      // Both sides are checked independently, so a comparison between two subqueries resolves both
      // and can add two errors.
      ComparisonCondition comparison = 
        (ComparisonCondition)condition;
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
  public void visitPair(StatementPair pair)
    throws DriverException
  {
    // A pair is visited as a statement built from its two parts, so it gets the same source,
    // nested and join handling.
    visitStatement(new SqlStatement(pair.getFirst(), pair.getSecond()));
  }
}
