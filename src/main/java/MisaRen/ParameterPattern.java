package MisaRen;

/**
 * A value that a metadata function's result is restricted to, such as SPECIFIC_NAME = 'X'.
 */
final class ParameterPattern {
  final String name;
  final String value;

  ParameterPattern(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
