package MisaRen;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * What an expression is evaluated against: the current row and the connection, and the rows of
 * each subquery, which runs once for the query.
 */
class EvalContext {
  final CoreConnection connection;
  Row row;
  // The rows of the current group, and all rows, for AVG and its windows
  List<Row> group;
  List<Row> all;
  private final Map<SqlStatement, List<Row>> subqueries = new IdentityHashMap<SqlStatement, List<Row>>();

  EvalContext(CoreConnection connection, Row row) {
    this.connection = connection;
    this.row = row;
  }

  List<Row> subquery(SqlStatement query) throws DriverException {
    List<Row> rows = subqueries.get(query);
    if (rows == null) {
      rows = ServiceHelper.select(connection, query).getRows();
      subqueries.put(query, rows);
    }
    return rows;
  }
}
