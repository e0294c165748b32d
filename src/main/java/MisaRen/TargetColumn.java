package MisaRen;

import java.util.List;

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

  /**
   * The position among the names (those of a row or a result, table.name in a join) of the one
   * this column names: table.name, else name, else, with no table given, any table's name.
   */
  int indexIn(List<String> names) {
    int ix = (table == null) ? -1 : indexOf(names, table + "." + name);
    for (int i = 0; ix < 0 && i < names.size(); i++) {
      String candidate = names.get(i);
      ix = (candidate.equalsIgnoreCase(name) || (table == null && candidate.toLowerCase().endsWith("." + name.toLowerCase()))) ? i : -1;
    }
    return ix;
  }

  private static int indexOf(List<String> names, String wanted) {
    for (int i = 0; i < names.size(); i++) {
      if (names.get(i).equalsIgnoreCase(wanted)) {
        return i;
      }
    }
    return -1;
  }
}
