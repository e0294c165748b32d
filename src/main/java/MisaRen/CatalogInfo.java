package MisaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog of a connection: its schemas.
 */
final class CatalogInfo {
  final List<SchemaEntry> schemas = new ArrayList<SchemaEntry>();
}
