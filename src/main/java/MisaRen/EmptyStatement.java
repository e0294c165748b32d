package MisaRen;

/**
 * A statement with nothing to run.
 */
class EmptyStatement extends SqlStatement {
}
