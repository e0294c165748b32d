/*
 * A procedure's parameter column that also records the procedure's name, its position among the
 * parameters and its DatabaseMetaData mode.
 */
package MisaRen;

import java.sql.Types;

/**
 * A parameter of a stored procedure; its mode is one of DatabaseMetaData's procedureColumn values.
 */
public class ProcedureParameter extends ColumnInfo {
  private final String procedureName;
  private final int ordinal;
  private final int mode;

  public ProcedureParameter(String procedureName, int ordinal, int mode, String name, String typeName) {
    super(name, typeName);
    this.procedureName = procedureName;
    this.ordinal = ordinal;
    this.mode = mode;
  }

  public String getProcedureName() {
    return procedureName;
  }

  public int getOrdinal() {
    return ordinal;
  }

  public int getMode() {
    return mode;
  }

  public int getLength() {
    // The length attribute read as a number, falling back to 2000 for VARCHAR and to the precision
    // for any other type.
    return StringUtil.toInt(getAttribute("length"), getSqlType() == Types.VARCHAR ? 2000 : getPrecision());
  }
}
