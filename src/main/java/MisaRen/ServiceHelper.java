package MisaRen;

import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs statements on a connection, and keeps the connection's state. A table is fetched by its
 * listing task; the WHERE condition then filters the rows and the select list shapes them.
 */
public final class ServiceHelper {
  static final String PARAMETERS_TABLE = "INFORMATION_SCHEMA.PARAMETERS";

  public static ConnectionState getState(OperationContext context) {
    return context.getConnection().getState();
  }

  public static Object getValue(ConnectionState state, String key) {
    return state.values.get(key);
  }

  public static void setValue(ConnectionState state, String key, Object value) {
    state.values.put(key, value);
  }

  /**
   * Runs a SELECT and returns its rows.
   */
  public static Row[] query(String sql, CoreConnection connection) throws DriverException {
    return execute(connection, sql, Collections.emptyList()).getRows().toArray(new Row[0]);
  }

  /**
   * Runs a statement with the values of its parameters; an empty statement gives null.
   */
  public static QueryResult execute(CoreConnection connection, String sql, List<Object> parameters) throws DriverException {
    SqlStatement statement = new SqlParser(sql, parameters).parse();
    if (statement instanceof EmptyStatement) {
      return null;
    }
    return statement.procedure != null ? exec(connection, statement) : select(connection, statement);
  }

  private static QueryResult select(CoreConnection connection, SqlStatement statement) throws DriverException {
    TableInfo table = statement.table == null ? new TableInfo("") : connection.getMetadata().getTable(statement.table);
    if (table == null || table instanceof ProcedureInfo) {
      throw ErrorFactory.create("404", "The table {0} does not exist.", statement.table);
    }
    List<Row> rows;
    if (statement.table == null) {
      rows = Collections.singletonList(new Row());
    } else if (table.getName().equalsIgnoreCase(PARAMETERS_TABLE)) {
      rows = conform(procedureColumns(connection, table, statement).getRows(), table);
    } else {
      rows = fetch(connection, table, statement.where);
    }
    EvalContext context = new EvalContext(connection, null);
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    if (statement.columns.isEmpty()) {
      columns.addAll(table.getColumns());
    }
    for (int i = 0; i < statement.columns.size(); i++) {
      columns.add(columnOf((OperandExpression) statement.columns.get(i), table, i + 1));
    }
    List<Row> result = new ArrayList<Row>();
    for (Row row : rows) {
      context.row = row;
      if (statement.where != null && !Boolean.TRUE.equals(statement.where.evaluate(context))) {
        continue;
      }
      if (statement.columns.isEmpty()) {
        result.add(row);
        continue;
      }
      Row projected = new Row();
      for (int i = 0; i < columns.size(); i++) {
        projected.set(columns.get(i).getName(), statement.columns.get(i).evaluate(context));
      }
      result.add(projected);
    }
    return new RowListResult(columns, result, statement);
  }

  private static ColumnInfo columnOf(OperandExpression item, TableInfo table, int position) {
    Operand operand = item.getOperand();
    ColumnInfo column = operand instanceof ColumnReference ? table.getColumn(((ColumnReference) operand).getColumn().getName()) : null;
    String name = item.hasLabel() ? item.getLabel() : column != null ? column.getName() : "EXPR" + position;
    int type = column != null ? column.getSqlType() : (operand instanceof Literal && ((Literal) operand).getType() == LiteralType.NUMBER) ? Types.DECIMAL : Types.VARCHAR;
    return new ColumnInfo(name, type);
  }

  /**
   * Runs the table's listing task over every page, and converts the values to column types.
   */
  private static List<Row> fetch(CoreConnection connection, TableInfo table, Expression where) throws DriverException {
    Row settings = connection.getSettings();
    FetchRequest request = new FetchRequest();
    for (int i = 0; i < settings.size(); i++) {
      request.setParameter(settings.getName(i), settings.get(settings.getName(i)));
    }
    for (String name : table.getSettings().keySet()) {
      request.setParameter(name, table.getSettings().get(name));
    }
    OperationContext context = new OperationContext(connection, new Row(), settings);
    BucketListingTask task = new BucketListingTask();
    task.init(context, table, new BucketCriteria(where), request);
    task.fetch();
    return conform(context.getRows(), table);
  }

  private static List<Row> conform(List<Row> rows, TableInfo table) throws DriverException {
    List<Row> result = new ArrayList<Row>();
    for (Row row : rows) {
      Row typed = new Row();
      for (ColumnInfo column : table.getColumns()) {
        typed.set(column.getName(), column.convert(row.getObject(column.getName())));
      }
      result.add(typed);
    }
    return result;
  }

  private static QueryResult procedureColumns(CoreConnection connection, TableInfo table, SqlStatement statement) throws DriverException {
    ProcedureColumnsFunction function = new ProcedureColumnsFunction(new ResultList(table.getColumns()), new ParameterPattern[0]);
    CatalogInfo catalog = new CatalogInfo();
    catalog.schemas.add(new SchemaEntry(ProductInfo.get("Datasource"), connection.getMetadata()));
    function.setCatalog(catalog, statement);
    try {
      return function.getProcedureColumns();
    } catch (DriverException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new DriverException("500", StringUtil.messageOf(ex), ex);
    }
  }

  /**
   * Runs a procedure's operation with the statement's arguments; a stream argument reaches it
   * as the object stream:name. The result holds the rows it pushes, in its output columns.
   */
  private static QueryResult exec(CoreConnection connection, SqlStatement statement) throws DriverException {
    TableInfo procedure = connection.getMetadata().getTable(statement.procedure);
    if (!(procedure instanceof ProcedureInfo)) {
      throw ErrorFactory.create("404", "The procedure {0} does not exist.", statement.procedure);
    }
    Row settings = connection.getSettings();
    for (String name : procedure.getSettings().keySet()) {
      settings.set(name, procedure.getSettings().get(name));
    }
    OperationContext context = new OperationContext(connection, new Row(), settings);
    List<ColumnInfo> outputs = new ArrayList<ColumnInfo>();
    for (ColumnInfo column : procedure.getColumns()) {
      if (((ProcedureParameter) column).getMode() == ProcedureParameter.MODE_OUT) {
        outputs.add(column);
      }
    }
    for (int i = 0; i < statement.arguments.size(); i++) {
      String name = statement.arguments.getName(i);
      ColumnInfo parameter = procedure.getColumn(name);
      if (parameter == null || outputs.contains(parameter)) {
        throw ErrorFactory.create("400", "{0} is not an input of {1}.", name, procedure.getName());
      }
      Object value = statement.arguments.getValues().get(i);
      if (value instanceof InputStream) {
        context.setObject("stream:" + parameter.getName().toLowerCase(), value);
      } else {
        context.getParameters().set(parameter.getName(), value);
      }
    }
    Operation operation;
    try {
      operation = (Operation) Class.forName(ServiceHelper.class.getPackageName() + "." + procedure.getSettings().get("Operation")).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException ex) {
      throw new DriverException("500", "The procedure " + procedure.getName() + " has no operation.", ex);
    }
    operation.execute(context);
    TableInfo output = new TableInfo(procedure.getName());
    output.getColumns().addAll(outputs);
    return new RowListResult(outputs, conform(context.getRows(), output), statement);
  }
}
