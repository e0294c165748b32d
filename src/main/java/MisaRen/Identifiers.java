package MisaRen;

/**
 * Comparison of SQL identifiers, which ignores case.
 */
final class Identifiers {
  static boolean same(String a, String b) {
    return a != null && a.equalsIgnoreCase(b);
  }
}
