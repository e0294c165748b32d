/*
 * Turns SQL text into a QueryResult. execute parses the text, returns null for an empty statement
 * and resolves the statement with QueryResolver. It then sends a UNION to union, a statement
 * naming a procedure to exec, and any other to select. select gets its base rows from a listing
 * fetch, from procedure metadata, or as one empty row, then joins, filters, groups, evaluates,
 * sorts and projects them, in that order. getValue and setValue use the values map of the
 * connection's ConnectionState.
 */
package MisaRen;

import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs statements on a connection, and keeps the connection's state. A table is fetched by its
 * listing task; the WHERE condition then filters the rows and the select list shapes them.
 */
public final class ServiceHelper {
  /**
   * A SELECT from this name, matched in any case, is answered from the schema's procedure
   * parameters instead of a fetch.
   */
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
    // An empty SQL text makes execute return null, so this needs a statement that is not empty; no
    // parameter values are bound.
    return execute(connection, sql, Collections.emptyList()).getRows().toArray(new Row[0]);
  }

  /**
   * Runs a statement with the values of its parameters, once it is resolved; an empty statement
   * gives null.
   */
  public static QueryResult execute(CoreConnection connection, String sql, List<Object> parameters) throws DriverException {
    Object statement = new SqlParser(sql, parameters).parse();
    if (statement instanceof EmptyStatement) {
      return null;
    }
    new QueryResolver().validate(statement, new ResolveContext(connection.getMetadata()));
    if (statement instanceof StatementPair) {
      return union(connection, (StatementPair) statement);
    }
    SqlStatement single = (SqlStatement) statement;
    // A statement that carries a procedure name is an EXEC; every other single statement is a
    // SELECT.
    return single.procedure != null ? exec(connection, single) : select(connection, single);
  }

  private static QueryResult union(CoreConnection connection, StatementPair pair) throws DriverException {
    QueryResult first = select(connection, pair.getFirst());
    QueryResult second = select(connection, pair.getSecond());
    // Only the numbers of columns are compared, and the result takes the first side's columns.
    if (first.getColumns().size() != second.getColumns().size()) {
      throw ErrorFactory.create("400", "The statements of a UNION must have as many columns.");
    }
    List<Row> rows = new ArrayList<Row>(first.getRows());
    rows.addAll(second.getRows());
    if (!pair.all) {
      Set<List<Object>> seen = new HashSet<List<Object>>();
      // Without ALL, a row is dropped when its value list equals one kept earlier; names are not
      // compared. Rows (1,'a'),(2,'b') and (1,'a') give two rows, or three with ALL.
      rows.removeIf(row -> !seen.add(row.getValues()));
    }
    return new RowListResult(first.getColumns(), rows, pair);
  }

  private static TableInfo table(CoreConnection connection, String name) throws DriverException {
    // No table name, as in a SELECT without FROM, gives an empty definition with no columns; a
    // procedure cannot be selected from and fails as a missing table.
    TableInfo table = name == null ? new TableInfo("") : connection.getMetadata().getTable(name);
    if (table == null || table instanceof ProcedureInfo) {
      throw ErrorFactory.create("404", "The table {0} does not exist.", name);
    }
    return table;
  }

  static QueryResult select(CoreConnection connection, SqlStatement statement) throws DriverException {
    TableInfo table = table(connection, statement.table);
    List<Row> rows;
    if (statement.table == null) {
      rows = Collections.singletonList(new Row());
    } else if (table.getName().equalsIgnoreCase(PARAMETERS_TABLE)) {
      rows = conform(procedureColumns(connection, table, statement).getRows(), table);
    } else {
      // With a join the WHERE is not passed to the fetch, so it applies only to the joined rows;
      // without a join it is passed and is still applied again below.
      rows = fetch(connection, table, statement.hasJoin() ? null : statement.where);
    }
    // The columns of every table joined, for SELECT * and the types of the select list
    TableInfo all = new TableInfo(table.getName());
    all.getColumns().addAll(statement.hasJoin() ? qualified(table, statement) : table.getColumns());
    EvalContext context = new EvalContext(connection, null);
    // Nested-loop inner join: each row so far is tried against every row of the next table, which
    // is fetched with no condition. A pair is kept only when ON gives TRUE, so 3 left rows and 4
    // right rows cost 12 evaluations. Only the first pass qualifies the left rows, because later
    // passes already hold alias.column names.
    for (SqlStatement left = statement; left.hasJoin(); left = left.getJoin().getJoinedStatement()) {
      SqlStatement right = left.getJoin().getJoinedStatement();
      TableInfo joined = table(connection, right.table);
      all.getColumns().addAll(qualified(joined, right));
      List<Row> rightRows = qualify(fetch(connection, joined, null), right);
      List<Row> combined = new ArrayList<Row>();
      for (Row row : (left == statement) ? qualify(rows, statement) : rows) {
        for (Row other : rightRows) {
          // A right value whose name matches a left one, in any case, replaces it in the copy.
          context.row = row.copy();
          for (int i = 0; i < other.size(); i++) {
            context.row.set(other.getName(i), other.getValues().get(i));
          }
          if (Boolean.TRUE.equals(left.getJoin().on.evaluate(context))) {
            combined.add(context.row);
          }
        }
      }
      rows = combined;
    }
    SystemVariableFunction variables = new SystemVariableFunction();
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    // With SELECT * every joined column is output; the evaluation loop sets nothing, and the
    // projection picks the copied source values by name.
    if (statement.columns.isEmpty()) {
      columns.addAll(all.getColumns());
    }
    for (int i = 0; i < statement.columns.size(); i++) {
      OperandExpression item = (OperandExpression) statement.columns.get(i);
      try {
        if (variables.isSystemVariable(item)) {
          // The statement itself is changed, so the evaluation loop and columnOf both see the
          // function instead of the variable.
          statement.columns.set(i, variables.toFunction(item));
        }
      } catch (Exception ex) {
        throw new DriverException("400", StringUtil.messageOf(ex), ex);
      }
      columns.add(columnOf(statement.columns.get(i), all, i + 1));
    }
    List<Row> filtered = new ArrayList<Row>();
    for (Row row : rows) {
      context.row = row;
      // Only TRUE keeps a row; a condition that gives null or FALSE drops it.
      if (statement.where == null || Boolean.TRUE.equals(statement.where.evaluate(context))) {
        filtered.add(row);
      }
    }
    context.all = filtered;
    // Each output row keeps its source row's values too, for ORDER BY
    ExecutionState state = new ExecutionState(connection);
    for (List<Row> group : groups(connection, statement, filtered, context)) {
      context.group = group;
      // Values outside the select list come from the group's first row. An aggregate over no rows
      // gives an empty group and an empty row, so COUNT on an empty table still gives one output
      // row.
      context.row = group.isEmpty() ? new Row() : group.get(0);
      Row output = context.row.copy();
      for (int i = 0; i < statement.columns.size(); i++) {
        // Select-list values are set over the source values, so a label equal to a source column
        // name replaces that value, and ORDER BY sees the computed one.
        output.set(columns.get(i).getName(), statement.columns.get(i).evaluate(context));
      }
      state.rows.add(output);
    }
    List<Row> result = new ArrayList<Row>();
    try {
      if (statement.orderBy != null) {
        new WindowOrderClause(null, statement.orderBy, null).sort(state);
      }
    } catch (DriverException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new DriverException("400", StringUtil.messageOf(ex), ex);
    }
    // Projection keeps only the output columns, in select-list order, dropping the source values
    // kept for the sort.
    for (Row output : state.rows) {
      Row row = new Row();
      for (ColumnInfo column : columns) {
        row.set(column.getName(), output.getObject(column.getName()));
      }
      result.add(row);
    }
    return new RowListResult(columns, result, statement);
  }

  /**
   * The groups of rows that each give an output row: with GROUP BY those that a "GROUP" clause
   * keys alike, with an aggregate alone all rows, else each row by itself.
   */
  private static List<List<Row>> groups(CoreConnection connection, SqlStatement statement, List<Row> rows, EvalContext context) throws DriverException {
    List<List<Row>> groups = new ArrayList<List<Row>>();
    boolean aggregate = statement.groupBy != null;
    for (Expression column : statement.columns) {
      aggregate |= column.isAggregate();
    }
    if (!aggregate) {
      for (Row row : rows) {
        groups.add(Collections.singletonList(row));
      }
      return groups;
    }
    if (statement.groupBy == null) {
      // An aggregate without GROUP BY makes all filtered rows one group, even when there are none.
      return Collections.singletonList(rows);
    }
    WindowOrderClause clause = new WindowOrderClause(statement.groupBy, null, null);
    ExecutionState state = new ExecutionState(connection);
    state.rows.addAll(rows);
    try {
      // Sorting by the GROUP keys puts equal keys next to each other, so a group starts whenever
      // the key list differs from the previous row's. Keys A,B,A sort to A,A,B and give two
      // groups; last starts as null, so the first row opens a group.
      clause.sort(state);
      List<Object> last = null;
      for (Row row : state.rows) {
        context.row = row;
        List<Object> key = ((Row) clause.evaluateChild(context)).getValues();
        if (!key.equals(last)) {
          groups.add(new ArrayList<Row>());
        }
        groups.get(groups.size() - 1).add(row);
        last = key;
      }
    } catch (DriverException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new DriverException("400", StringUtil.messageOf(ex), ex);
    }
    return groups;
  }

  private static List<ColumnInfo> qualified(TableInfo table, SqlStatement statement) {
    // The prefix is the alias, or the table name when there is none, as in o.Key; each copy keeps
    // only the column's name and SQL type.
    String prefix = (statement.alias != null ? statement.alias : statement.table) + ".";
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    for (ColumnInfo column : table.getColumns()) {
      columns.add(new ColumnInfo(prefix + column.getName(), column.getSqlType()));
    }
    return columns;
  }

  private static List<Row> qualify(List<Row> rows, SqlStatement statement) {
    String prefix = (statement.alias != null ? statement.alias : statement.table) + ".";
    List<Row> result = new ArrayList<Row>();
    for (Row row : rows) {
      Row named = new Row();
      for (int i = 0; i < row.size(); i++) {
        named.set(prefix + row.getName(i), row.getValues().get(i));
      }
      result.add(named);
    }
    return result;
  }

  private static ColumnInfo columnOf(Expression item, TableInfo table, int position) throws DriverException {
    String label = item instanceof FunctionCall ? ((FunctionCall) item).getLabel() : ((OperandExpression) item).getLabel();
    Object operand = item instanceof FunctionCall ? item : ((OperandExpression) item).getOperand();
    ColumnInfo column = operand instanceof ColumnReference ? columnFor((ColumnReference) operand, table) : null;
    // The name is the label, else the referenced column's name, else EXPR with the position. The
    // type is the referenced column's, DECIMAL for a number literal, else VARCHAR, so SELECT Size,
    // 'x', 5 AS n gives Size, EXPR2 as VARCHAR and n as DECIMAL.
    String name = label != null ? label : column != null ? ((ColumnReference) operand).getColumn().getName() : "EXPR" + position;
    int type = column != null ? column.getSqlType() : (operand instanceof Literal && ((Literal) operand).getType() == LiteralType.NUMBER) ? Types.DECIMAL : Types.VARCHAR;
    if (operand instanceof FunctionCall && ((FunctionCall) operand).getName().equals("SYSTEM_VARIABLE")) {
      name = label != null ? label : ((Literal) ((FunctionCall) operand).getArguments().get(0)).getText();
    } else if (operand instanceof FunctionCall && ((FunctionCall) operand).getName().equals("AVG")) {
      List<ArgumentNode> arguments = new ArrayList<ArgumentNode>();
      for (Expression argument : ((FunctionCall) operand).getArguments()) {
        arguments.add(new ArgumentNode(argument));
      }
      try {
        type = new AvgResultType((FunctionCall) operand, arguments).resolveType(new TypeContext(table)).sqlType;
      } catch (Exception ex) {
        throw new DriverException("400", StringUtil.messageOf(ex), ex);
      }
    }
    return new ColumnInfo(name, type);
  }

  /**
   * The column that a reference names among the table's columns: table.column, or column alone.
   */
  static ColumnInfo columnFor(ColumnReference reference, TableInfo table) {
    // The position found in getFields is used in getColumns, so both must list columns in the same
    // order; a name not found gives null.
    int ix = reference.getColumn().indexIn(table.getFields());
    return ix < 0 ? null : table.getColumns().get(ix);
  }

  /**
   * Fetches a table's rows. With Bucket IN (...) whose plan asks for a request for each value,
   * each bucket named is listed once.
   */
  private static List<Row> fetch(CoreConnection connection, TableInfo table, Expression where) throws DriverException {
    Condition in = bucketTargets(where);
    // Without a Bucket IN, or when its plan is not a MultiConditionPlan, the table is fetched once
    // with the whole condition.
    if (in == null || !(((InTargetsExpression) in.getRight()).simplify(false) instanceof MultiConditionPlan)) {
      return fetchOnce(connection, table, where);
    }
    EvalContext context = new EvalContext(connection, new Row());
    Set<Object> buckets = new LinkedHashSet<Object>();
    for (Expression target : (InTargetsExpression) in.getRight()) {
      // Targets are evaluated against an empty row, and the linked set drops repeats in first
      // order, so Bucket IN ('a','b','a') fetches 'a', then 'b', each with the original condition
      // added by AND.
      buckets.add(target.evaluate(context));
    }
    List<Row> rows = new ArrayList<Row>();
    for (Object bucket : buckets) {
      rows.addAll(fetchOnce(connection, table, new Condition("AND", new ComparisonCondition("=", in.getLeft(), Literal.of(bucket)), where)));
    }
    return rows;
  }

  // The condition Bucket IN (values) among those joined by AND, or null
  private static Condition bucketTargets(Expression expression) {
    if (!(expression instanceof Condition)) {
      return null;
    }
    Condition c = (Condition) expression;
    // AND is searched left side first, and the first match wins; any other operator ends the
    // search, so an IN under OR is not found. The name Bucket matches in any case.
    if ("AND".equals(c.getOperator())) {
      Condition left = bucketTargets(c.getLeft());
      return left != null ? left : bucketTargets(c.getRight());
    }
    boolean onBucket = c.getLeft() instanceof ColumnReference && ((ColumnReference) c.getLeft()).getColumn().getName().equalsIgnoreCase("Bucket");
    return (onBucket && c.getRight() instanceof InTargetsExpression) ? c : null;
  }

  /**
   * Runs the table's listing task over every page, and converts the values to column types.
   */
  private static List<Row> fetchOnce(CoreConnection connection, TableInfo table, Expression where) throws DriverException {
    Row settings = connection.getSettings();
    FetchRequest request = new FetchRequest();
    for (int i = 0; i < settings.size(); i++) {
      request.setParameter(settings.getName(i), settings.get(settings.getName(i)));
    }
    // Table settings are set after the connection's, so on a shared name the table's value is set
    // last; connection values are passed as text.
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
      // Each result row holds exactly the table's columns, in table order; source fields with no
      // column are dropped, and a missing field is converted from null.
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
    // The catalog holds one schema, named by the Datasource product value (or "" when the file
    // lacks it), with this connection's metadata.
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
      // Procedure settings are written into the Row that getSettings returns, and the operation
      // context receives that Row.
      settings.set(name, procedure.getSettings().get(name));
    }
    OperationContext context = new OperationContext(connection, new Row(), settings);
    List<ColumnInfo> outputs = new ArrayList<ColumnInfo>();
    for (ColumnInfo column : procedure.getColumns()) {
      if (((ProcedureParameter) column).getMode() == DatabaseMetaData.procedureColumnOut) {
        outputs.add(column);
      }
    }
    for (int i = 0; i < statement.arguments.size(); i++) {
      String name = statement.arguments.getName(i);
      ColumnInfo parameter = procedure.getColumn(name);
      // Each argument must name a declared input; naming an output or an unknown parameter is a
      // 400 error.
      if (parameter == null || outputs.contains(parameter)) {
        throw ErrorFactory.create("400", "{0} is not an input of {1}.", name, procedure.getName());
      }
      Object value = statement.arguments.getValues().get(i);
      if (value instanceof InputStream) {
        // The key uses the declared name in lower case, so a parameter Body gives stream:body.
        context.setObject("stream:" + parameter.getName().toLowerCase(), value);
      } else {
        context.getParameters().set(parameter.getName(), value);
      }
    }
    Operation operation;
    try {
      // The Operation setting names a class in this package, built with its no-argument
      // constructor; when the setting is missing, the lookup is for a class named null and fails
      // as a 500 error.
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
