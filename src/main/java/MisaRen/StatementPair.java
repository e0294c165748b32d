package MisaRen;

/**
 * Two statements combined by UNION, or UNION ALL that keeps duplicate rows.
 */
class StatementPair {
  private final SqlStatement first;
  private final SqlStatement second;
  final boolean all;

  StatementPair(SqlStatement first, SqlStatement second, boolean all) {
    this.first = first;
    this.second = second;
    this.all = all;
  }

  SqlStatement getFirst() {
    return first;
  }

  SqlStatement getSecond() {
    return second;
  }
}
