/*
 * Holds a constant value with its SQL text and kind; evaluation returns the stored value
 * unchanged, except that a system variable fails.
 */
package MisaRen;

import java.math.BigDecimal;

/**
 * A literal value, as written in the SQL or bound to a parameter.
 */
class Literal extends Expression {
  private final LiteralType type;
  private final String text;
  private final Object value;

  Literal(LiteralType type, String text) {
    // A number is parsed once into a BigDecimal, so 1.50 keeps scale 2; any other kind stores the
    // text itself as its value.
    this(type, text, type == LiteralType.NUMBER ? new BigDecimal(text) : text);
  }

  private Literal(LiteralType type, String text, Object value) {
    this.type = type;
    this.text = text;
    this.value = value;
  }

  /**
   * The literal of a parameter's value.
   */
  static Literal of(Object value) {
    if (value == null) {
      return new Literal(LiteralType.NULL, null, null);
    }
    // Strings and Numbers get their own kinds and any other object gets OBJECT; the text is the
    // value's toString, while the value is kept as given.
    LiteralType type = value instanceof String ? LiteralType.STRING : value instanceof Number ? LiteralType.NUMBER : LiteralType.OBJECT;
    return new Literal(type, value.toString(), value);
  }

  LiteralType getType() {
    return type;
  }

  String getText() {
    return text;
  }

  Object getValue() {
    return value;
  }

  @Override
  public boolean isConstant() {
    return true;
  }

  @Override
  Object evaluate(EvalContext context) throws DriverException {
    if (type == LiteralType.VARIABLE) {
      throw ErrorFactory.create("400", "The system variable {0} cannot be used here.", text);
    }
    return value;
  }
}
