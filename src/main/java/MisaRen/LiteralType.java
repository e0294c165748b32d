package MisaRen;

/**
 * Kinds of literal values; VARIABLE is a system variable written @@name.
 */
enum LiteralType {
  STRING,
  NUMBER,
  NULL,
  VARIABLE,
  OBJECT
}
