package MisaRen;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A call of a function, with the label that names its column when it stands in a select list:
 * AVG (over its group, or over its window's partition) or SYSTEM_VARIABLE.
 */
class FunctionCall extends Expression {
  private final String name;
  private final String label;
  private final NodeList<Expression> arguments;
  WindowOrderClause over;

  FunctionCall(String name, String label, NodeList arguments) {
    this.name = name.toUpperCase();
    this.label = label;
    this.arguments = arguments;
  }

  FunctionCall(String name, NodeList arguments) {
    this(name, null, arguments);
  }

  private List<Row> partition(EvalContext context) throws DriverException {
    Row current = context.row;
    List<Row> rows = new ArrayList<Row>();
    try {
      List<Object> key = ((Row) over.evaluateChild(context)).getValues();
      for (Row row : context.all) {
        context.row = row;
        if (((Row) over.evaluateChild(context)).getValues().equals(key)) {
          rows.add(row);
        }
      }
    } catch (DriverException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new DriverException("400", StringUtil.messageOf(ex), ex);
    } finally {
      context.row = current;
    }
    return rows;
  }

  // The average of the argument over the rows: DECIMAL for decimals, a date, time or timestamp for those, else DOUBLE
  private Object average(EvalContext context, List<Row> rows) throws DriverException {
    Row current = context.row;
    BigDecimal sum = BigDecimal.ZERO;
    long units = 0;
    int count = 0;
    boolean decimal = true;
    Object time = null;
    for (Row row : rows) {
      context.row = row;
      Object value = arguments.get(0).evaluate(context);
      // Dates count in days and times in seconds of the day, so the zone's offsets cancel out
      if (value instanceof java.sql.Date) {
        units += ((java.sql.Date) value).toLocalDate().toEpochDay();
        time = value;
      } else if (value instanceof Time) {
        units += ((Time) value).toLocalTime().toSecondOfDay();
        time = value;
      } else if (value instanceof Date) {
        units += ((Date) value).getTime();
        time = value;
      } else if (value != null) {
        sum = sum.add(new BigDecimal(value.toString()));
        decimal &= value instanceof BigDecimal;
      }
      count += (value == null) ? 0 : 1;
    }
    context.row = current;
    if (count == 0) {
      return null;
    }
    if (time instanceof java.sql.Date) {
      return java.sql.Date.valueOf(LocalDate.ofEpochDay(units / count));
    }
    if (time instanceof Time) {
      return Time.valueOf(LocalTime.ofSecondOfDay(units / count));
    }
    if (time != null) {
      return new Timestamp(units / count);
    }
    BigDecimal average = sum.divide(BigDecimal.valueOf(count), MathContext.DECIMAL64);
    return decimal ? average : (Object) average.doubleValue();
  }

  String getName() {
    return name;
  }

  String getLabel() {
    return label;
  }

  NodeList<Expression> getArguments() {
    return arguments;
  }

  @Override
  public boolean isAggregate() {
    return name.equals("AVG") && over == null;
  }

  @Override
  Object evaluate(EvalContext context) throws DriverException {
    if (name.equals("AVG") && arguments.size() == 1) {
      return average(context, over == null ? context.group : partition(context));
    }
    if (name.equals("SYSTEM_VARIABLE")) {
      // The connection's setting of that name, else the product information, else NULL
      String variable = ((Literal) arguments.get(0)).getText().substring(2);
      String value = context.connection.getSetting(variable);
      return value != null ? value : StringUtil.isEmpty(ProductInfo.get(variable)) ? null : ProductInfo.get(variable);
    }
    throw ErrorFactory.create("400", "The function {0} is not supported.", name);
  }
}
