/*
 * Holds the columns and rows passed in and returns those same list objects, not copies, from its
 * getters.
 */
package MisaRen;

import java.util.List;

/**
 * A query result held in memory.
 */
public class RowListResult implements QueryResult {
  private final List<ColumnInfo> columns;
  private final List<Row> rows;

  public RowListResult(List<ColumnInfo> columns, List<Row> rows, Object statement) {
    this.columns = columns;
    this.rows = rows;
  }

  public List<ColumnInfo> getColumns() {
    return columns;
  }

  public List<Row> getRows() {
    return rows;
  }
}
