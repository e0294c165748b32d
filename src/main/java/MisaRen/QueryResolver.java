package MisaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the tables that a query names; a table the schema does not hold is an error.
 */
class QueryResolver {
  void resolve(SqlStatement query, ResolveContext context) throws Exception {
    if (query.table != null && context.metadata.getTable(query.table) == null) {
      throw ErrorFactory.create("404", "The table {0} does not exist.", query.table);
    }
  }

  /**
   * Resolves a whole statement before it runs: its tables, its joins, the other side of a
   * UNION and the subqueries in its select list and conditions. The first error is thrown.
   */
  void validate(Object statement, ResolveContext context) throws DriverException {
    List<Exception> errors = new ArrayList<Exception>();
    walk(statement, new ErrorCollectingVisitor(this, errors, context));
    if (!errors.isEmpty()) {
      throw errors.get(0) instanceof DriverException ? (DriverException) errors.get(0) : new DriverException("400", StringUtil.messageOf(errors.get(0)));
    }
  }

  private static void walk(Object statement, StatementVisitor visitor) throws DriverException {
    if (statement instanceof EmptyStatement) {
      visitor.visitEmpty((EmptyStatement) statement);
    } else if (statement instanceof StatementPair) {
      visitor.visitPair((StatementPair) statement);
    } else {
      SqlStatement s = (SqlStatement) statement;
      visitor.visitStatement(s);
      for (Expression column : s.columns) {
        visitor.visitFunction((OperandExpression) column);
      }
      walkConditions(s.where, visitor);
      for (SqlStatement joined = s; joined.hasJoin(); joined = joined.getJoin().getJoinedStatement()) {
        walkConditions(joined.getJoin().on, visitor);
      }
    }
  }

  private static void walkConditions(Expression expression, StatementVisitor visitor) throws DriverException {
    if (expression instanceof Condition) {
      Condition condition = (Condition) expression;
      visitor.visitBinary(condition);
      walkConditions(condition.getLeft(), visitor);
      walkConditions(condition.getRight(), visitor);
    }
  }
}
