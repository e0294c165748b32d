package MisaRen;

import java.util.Map;
import java.util.TreeMap;

/**
 * Values a connection keeps between queries: the service instance, the region, the token.
 */
public final class ConnectionState {
  final Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
}
