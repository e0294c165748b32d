/*
 * Holds what a metadata listing needs: the result columns, a procedure name taken from a
 * SPECIFIC_NAME pattern, and the catalog and statement that setCatalog supplies later.
 */
package MisaRen;

/**
 * Base of the functions that list metadata as rows of an information-schema table.
 */
abstract class MetadataFunction {
  protected String procedureName;
  protected WarningList warnings;
  protected int position;
  protected ResultList resultColumns;
  protected Object statement;
  private CatalogInfo catalog;

  protected MetadataFunction(ResultList listResults, ParameterPattern[] parameterPatterns) {
    this.resultColumns = listResults;
    // The name is matched without regard to case; when several patterns are SPECIFIC_NAME, the
    // last one wins.
    for (ParameterPattern pattern : parameterPatterns) {
      if ("SPECIFIC_NAME".equalsIgnoreCase(pattern.name)) {
        this.procedureName = pattern.value;
      }
    }
  }

  void setCatalog(CatalogInfo catalog, Object statement) {
    this.catalog = catalog;
    this.statement = statement;
  }

  protected CatalogInfo getCatalog() {
    return catalog;
  }

  public QueryResult getProcedureColumns() throws Exception {
    throw ErrorFactory.create("501", "This function does not list procedure columns.");
  }
}
