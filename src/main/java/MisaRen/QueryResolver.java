package MisaRen;

/**
 * Resolves the tables that a query names; a table the schema does not hold is an error.
 */
class QueryResolver {
  void resolve(SqlStatement query, ResolveContext context) throws Exception {
    if (query.table != null && context.metadata.getTable(query.table) == null) {
      throw ErrorFactory.create("404", "The table {0} does not exist.", query.table);
    }
  }
}
