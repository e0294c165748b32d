package MisaRen;

/**
 * A schema of the catalog and the metadata of its tables and procedures.
 */
final class SchemaEntry {
  final String name;
  final SchemaMetadata metadata;

  SchemaEntry(String name, SchemaMetadata metadata) {
    this.name = name;
    this.metadata = metadata;
  }
}
