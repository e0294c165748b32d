/*
 * Gathers expressions in order as one node, such as the targets of IN, which callers walk by
 * iteration or getOperands; the list has no value of its own, so evaluating it always fails.
 */
package MisaRen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of expressions, such as the targets of IN.
 */
class ExpressionList extends Expression implements Iterable<Expression> {
  private final String name;
  private final List<Expression> items = new ArrayList<Expression>();

  ExpressionList(String name, ExpressionNode parent, boolean parenthesized) {
    this.name = name;
    this.parent = parent;
  }

  void add(Expression item) {
    items.add(item);
  }

  int size() {
    return items.size();
  }

  public Iterator<Expression> iterator() {
    return items.iterator();
  }

  /**
   * Returns a new list on each call, so changing it leaves the items untouched.
   */
  List<Operand> getOperands() {
    return new ArrayList<Operand>(items);
  }

  ConditionPlan simplify(boolean persistentIndependent) {
    return new ConditionPlan();
  }

  @Override
  Object evaluate(EvalContext context) throws DriverException {
    throw ErrorFactory.create("400", "A list {0} has no single value.", name);
  }
}
