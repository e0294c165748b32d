/*
 * Gives a java.sql.Types code its column size, precision and scale as a new three-int array: each
 * listed type starts from fixed defaults, and each non-null argument replaces its slot. The
 * dialect and nullable arguments do not change the result.
 */
package MisaRen;

import java.sql.Types;

/**
 * Sizes of the SQL types: { column size, precision, scale }. Sizes given (not null) are kept.
 */
final class TypeSizes {
  static int[] resolve(Object dialect, int sqlType, Integer size, Integer precision, Integer scale, boolean nullable) {
    int[] sizes;
    switch (sqlType) {
      case Types.BIGINT:
        sizes = new int[] {19, 19, 0};
        break;
      case Types.INTEGER:
        sizes = new int[] {10, 10, 0};
        break;
      case Types.DOUBLE:
        sizes = new int[] {15, 15, 0};
        break;
      case Types.DECIMAL:
        // DECIMAL defaults to precision 38 with scale 6.
        sizes = new int[] {38, 38, 6};
        break;
      case Types.BOOLEAN:
        sizes = new int[] {1, 1, 0};
        break;
      case Types.DATE:
        sizes = new int[] {10, 10, 0};
        break;
      case Types.TIME:
        sizes = new int[] {8, 8, 0};
        break;
      case Types.TIMESTAMP:
        sizes = new int[] {23, 23, 3};
        break;
      default:
        // Every unlisted type, VARCHAR included, starts at 2000: VARCHAR with size 255 and no
        // precision or scale gives {255, 2000, 0}.
        sizes = new int[] {2000, 2000, 0};
        break;
    }
    // A given value replaces the default whatever it is, zero or negative included.
    if (size != null) {
      sizes[0] = size;
    }
    if (precision != null) {
      sizes[1] = precision;
    }
    if (scale != null) {
      sizes[2] = scale;
    }
    return sizes;
  }
}
