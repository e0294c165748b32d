package MisaRen;

import java.sql.Types;

/**
 * A parameter of a stored procedure: mode 1 is IN, 2 INOUT and 4 OUT.
 */
public class ProcedureParameter extends ColumnInfo {
  public static final int MODE_IN = 1;
  public static final int MODE_OUT = 4;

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
    return StringUtil.toInt(getAttribute("length"), getSqlType() == Types.VARCHAR ? 2000 : getPrecision());
  }
}
