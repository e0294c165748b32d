/*
 * Works out the SQL type and sizes of a function's result from its first argument only.
 */
package MisaRen;

import java.sql.Types;
import java.util.List;

/**
 * The result type of a function; by default the type of its first argument.
 */
class FunctionResultType {
  private final List<ArgumentNode> arguments;

  FunctionResultType(FunctionCall function, String name, List<ArgumentNode> arguments) {
    this.arguments = arguments;
  }

  /**
   * VARCHAR is the fallback: a column reference takes its column's type when the table knows that
   * column, a numeric literal gives DECIMAL, and anything else, or no argument, stays VARCHAR.
   */
  SqlTypeInfo resolveType(TypeContext context) throws Exception {
    int sqlType = Types.VARCHAR;
    Expression first = arguments.isEmpty() ? null : arguments.get(0).expression;
    if (first instanceof ColumnReference && context.table != null) {
      ColumnInfo column = ServiceHelper.columnFor((ColumnReference) first, context.table);
      if (column != null) {
        sqlType = column.getSqlType();
      }
    } else if (first instanceof Literal && ((Literal) first).getType() == LiteralType.NUMBER) {
      sqlType = Types.DECIMAL;
    }
    int[] sizes = TypeSizes.resolve(context.getDialect(), sqlType, null, null, null, true);
    return new SqlTypeInfo(sqlType, sizes[0], sizes[1], sizes[2]);
  }
}
