/*
 * Holds a table's name, its ordered columns and its set-line settings; getColumns and getSettings
 * hand out the live collections, which callers fill in place. Settings keys and column lookups
 * ignore case.
 */
package MisaRen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The definition of a table: its columns and the request settings (set lines) its fetch takes.
 */
public class TableInfo {
  private final String name;
  private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
  /**
   * The case-insensitive order makes Rate and rate one key, the later put replacing the earlier
   * value.
   */
  private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  public TableInfo(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public List<ColumnInfo> getColumns() {
    return columns;
  }

  public List<String> getFields() {
    List<String> fields = new ArrayList<String>();
    for (ColumnInfo column : columns) {
      fields.add(column.getName());
    }
    return fields;
  }

  /**
   * With two columns whose names differ only in case, the first in list order wins; no match gives
   * null.
   */
  public ColumnInfo getColumn(String columnName) {
    for (ColumnInfo column : columns) {
      if (column.getName().equalsIgnoreCase(columnName)) {
        return column;
      }
    }
    return null;
  }

  public Map<String, String> getSettings() {
    return settings;
  }
}
