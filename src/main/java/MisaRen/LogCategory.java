package MisaRen;

/**
 * Categories of log lines.
 */
public enum LogCategory {
  CONNECTION,
  QUERY
}
