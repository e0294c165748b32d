package MisaRen;

/**
 * An argument of a function call.
 */
class ArgumentNode {
  final Expression expression;

  ArgumentNode(Expression expression) {
    this.expression = expression;
  }
}
