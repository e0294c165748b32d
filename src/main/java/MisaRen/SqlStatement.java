package MisaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed statement: a SELECT (its columns, table and WHERE) or an EXEC of a procedure with
 * its arguments. A SELECT is its own source; a statement made of two others has the first as
 * its source and the second nested. A JOIN chains the joined statements.
 */
public class SqlStatement {
  final List<Expression> columns = new ArrayList<Expression>();
  String table;
  String alias;
  Expression where;
  NodeList<Expression> groupBy;
  NodeList<SortSpec> orderBy;
  String procedure;
  final Row arguments = new Row();
  private SqlStatement source;
  private SqlStatement nested;
  private Join join;

  SqlStatement() {
    this.source = this;
  }

  SqlStatement(SqlStatement first, SqlStatement second) {
    this.source = first;
    this.nested = second;
  }

  boolean hasSource() {
    return source != null;
  }

  SqlStatement getSource() {
    return source;
  }

  boolean hasNested() {
    return nested != null;
  }

  SqlStatement getNested() {
    return nested;
  }

  boolean hasJoin() {
    return join != null;
  }

  Join getJoin() {
    return join;
  }

  void setJoin(Join join) {
    this.join = join;
  }
}
