package MisaRen;

/**
 * Creates the rows that metadata functions fill.
 */
final class RowFactory {
  static Row create() {
    return new Row();
  }
}
