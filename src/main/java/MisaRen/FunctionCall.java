package MisaRen;

/**
 * A call of a function, with the label that names its column when it stands in a select list.
 */
class FunctionCall extends Expression {
  private final String name;
  private final String label;
  private final NodeList<Expression> arguments;

  FunctionCall(String name, String label, NodeList arguments) {
    this.name = name.toUpperCase();
    this.label = label;
    this.arguments = arguments;
  }

  FunctionCall(String name, NodeList arguments) {
    this(name, null, arguments);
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
  Object evaluate(EvalContext context) throws DriverException {
    if (name.equals("SYSTEM_VARIABLE")) {
      // The connection's setting of that name, else the product information, else NULL
      String variable = ((Literal) arguments.get(0)).getText().substring(2);
      String value = context.connection.getSetting(variable);
      return value != null ? value : StringUtil.isEmpty(ProductInfo.get(variable)) ? null : ProductInfo.get(variable);
    }
    throw ErrorFactory.create("400", "The function {0} is not supported.", name);
  }
}
