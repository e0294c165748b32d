package MisaRen;

import java.util.List;

/**
 * The result of a query: its columns and its rows.
 */
public interface QueryResult {
  List<ColumnInfo> getColumns();

  List<Row> getRows();
}
