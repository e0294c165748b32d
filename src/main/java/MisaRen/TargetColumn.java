package MisaRen;

/**
 * A column of a table that a query names: the table (or its alias, or null) and the column.
 */
class TargetColumn {
  private final String table;
  private final String name;

  TargetColumn(String table, String name) {
    this.table = table;
    this.name = name;
  }

  String getTable() {
    return table;
  }

  String getName() {
    return name;
  }
}
