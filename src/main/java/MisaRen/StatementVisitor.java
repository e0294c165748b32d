package MisaRen;

/**
 * Walks the parts of a statement.
 */
interface StatementVisitor {
  void visitStatement(SqlStatement stmt) throws DriverException;

  void visitEmpty(EmptyStatement stmt) throws DriverException;

  void visitFunction(OperandExpression main) throws DriverException;

  void visitBinary(Condition main) throws DriverException;

  void visitPair(StatementPair main) throws DriverException;
}
