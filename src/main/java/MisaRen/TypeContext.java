package MisaRen;

/**
 * What the types of expressions are resolved against: the columns of the current table.
 */
class TypeContext {
  final TableInfo table;

  TypeContext(TableInfo table) {
    this.table = table;
  }

  Object getDialect() {
    return null;
  }
}
