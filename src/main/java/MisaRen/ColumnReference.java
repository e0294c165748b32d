/*
 * Evaluates to the current row's value at the position of its column's name.
 */
package MisaRen;

/**
 * A reference to a column of the current row.
 */
class ColumnReference extends Expression {
  private final TargetColumn column;

  ColumnReference(TargetColumn column) {
    this.column = column;
  }

  TargetColumn getColumn() {
    return column;
  }

  TargetColumn getTarget() {
    return column;
  }

  @Override
  Object evaluate(EvalContext context) throws DriverException {
    // A negative index means the row has no such column, which is a 400 error.
    int ix = column.indexIn(context.row.getNames());
    if (ix < 0) {
      throw ErrorFactory.create("400", "The column {0} does not exist.", column.getName());
    }
    return context.row.getValues().get(ix);
  }
}
