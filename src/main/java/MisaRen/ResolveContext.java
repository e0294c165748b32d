package MisaRen;

/**
 * What names in a statement are resolved against: the connection's schema.
 */
class ResolveContext {
  final SchemaMetadata metadata;

  ResolveContext(SchemaMetadata metadata) {
    this.metadata = metadata;
  }
}
