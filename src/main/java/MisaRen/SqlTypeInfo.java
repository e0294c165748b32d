package MisaRen;

/**
 * A SQL type with its column size, precision and scale.
 */
class SqlTypeInfo {
  final int sqlType;
  final int size;
  final int precision;
  final int scale;

  SqlTypeInfo(int sqlType, int size, int precision, int scale) {
    this.sqlType = sqlType;
    this.size = size;
    this.precision = precision;
    this.scale = scale;
  }
}
