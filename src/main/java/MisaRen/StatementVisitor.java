/*
 * Callbacks for walking a parsed statement: a plain statement, an empty one, a function operand, a
 * binary condition and a UNION pair.
 */
package MisaRen;

/**
 * Walks the parts of a statement.
 */
interface StatementVisitor {
  void visitStatement(SqlStatement stmt) throws DriverException;

  void visitEmpty(EmptyStatement stmt) throws DriverException;

  void visitFunction(OperandExpression expression) throws DriverException;

  void visitBinary(Condition condition) throws DriverException;

  void visitPair(StatementPair pair) throws DriverException;
}
