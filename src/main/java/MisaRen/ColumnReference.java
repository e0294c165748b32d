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
    // Rows of a join name their values table.column
    int ix = column.getTable() == null ? -1 : context.row.indexOf(column.getTable() + "." + column.getName());
    for (int i = 0; ix < 0 && i < context.row.size(); i++) {
      String name = context.row.getName(i);
      if (name.equalsIgnoreCase(column.getName()) || (column.getTable() == null && name.toLowerCase().endsWith("." + column.getName().toLowerCase()))) {
        ix = i;
      }
    }
    if (ix < 0) {
      throw ErrorFactory.create("400", "The column {0} does not exist.", column.getName());
    }
    return context.row.getValues().get(ix);
  }
}
