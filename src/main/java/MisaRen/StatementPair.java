package MisaRen;

/**
 * Two statements combined, as by UNION.
 */
class StatementPair {
  private final SqlStatement first;
  private final SqlStatement second;

  StatementPair(SqlStatement first, SqlStatement second) {
    this.first = first;
    this.second = second;
  }

  SqlStatement getFirst() {
    return first;
  }

  SqlStatement getSecond() {
    return second;
  }
}
