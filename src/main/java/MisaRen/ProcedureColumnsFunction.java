/*
 * Builds parameter metadata rows for the stored procedures of every schema in the catalog. For
 * each schema it gathers procedure names, asks the schema's metadata for their parameters, and
 * turns each parameter into one row through buildColumnRow. Lookup failures are added as warnings
 * when a warning list exists, and leave that schema or procedure without rows instead of failing
 * the call.
 */
package MisaRen;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds one row per stored procedure parameter.
 */
final class ProcedureColumnsFunction extends MetadataFunction {

    public ProcedureColumnsFunction(final ResultList listResults, final ParameterPattern[] parameterPatterns) {
        super(listResults, parameterPatterns);
    }

    @Override
    public QueryResult getProcedureColumns() throws Exception {

        final List<Row> result = new ArrayList<Row>();
        for (final SchemaEntry schema : getCatalog().schemas) {
            final ArrayList<String> procedures = new ArrayList<String>();

            // A given procedure name is looked up in every schema; without one, all procedures the
            // schema reports are used.
            if (procedureName != null) {
                procedures.add(procedureName);
            }
            else {
                // Starts empty so that a failed lookup just adds no names.
                ProcedureInfo[] procedureInfos = new ProcedureInfo[0];
                try {
                    procedureInfos = schema.metadata.getProcedures(null, null);
                }
                catch (Exception e) {
                    if (warnings != null)
                        warnings.add(0, position, StringUtil.messageOf(e));
                }
                for (ProcedureInfo proc : procedureInfos) {
                    procedures.add(proc.getName());
                }
            }

            for (String proc : procedures) {
                ProcedureParameter[] parameters = new ProcedureParameter[0];
                try {
                   parameters = schema.metadata.getProcedureParameters(null, null, proc); 
                }
                catch (Exception e) {
                    if (warnings != null)
                        warnings.add(0, position, StringUtil.messageOf(e));
                }
                for (ProcedureParameter column : parameters) {
                    result.add(buildColumnRow(schema,column));
                }
            }
        }

        // Rows come out grouped by schema, then by procedure, in the order the metadata returns
        // them.
        return new RowListResult(this.resultColumns, result, statement);
    }
    
    private Row buildColumnRow(SchemaEntry schema, ProcedureParameter column) throws DriverException {
        final Row columnRow = RowFactory.create();

        // The catalog is always the constant "def", and numbers are stored as strings.
        columnRow.set("SPECIFIC_CATALOG","def");
        columnRow.set("SPECIFIC_SCHEMA", schema.name);
        columnRow.set("SPECIFIC_NAME", column.getProcedureName());
        columnRow.set("ORDINAL_POSITION", column.getOrdinal()+"");
        // A mode other than in, out or in-out leaves PARAMETER_MODE unset.
        if (DatabaseMetaData.procedureColumnIn==column.getMode())
            columnRow.set("PARAMETER_MODE", "IN");
        else if (DatabaseMetaData.procedureColumnOut==column.getMode())
            columnRow.set("PARAMETER_MODE", "OUT");
        else if (DatabaseMetaData.procedureColumnInOut==column.getMode())
            columnRow.set("PARAMETER_MODE", "INOUT");
        columnRow.set("PARAMETER_NAME", column.getName());
        columnRow.set("DATA_TYPE", column.getTypeName());
        // VARCHAR parameters get character sizes, with the octet length at three bytes per
        // character, so a length of 50 gives 150; every other type gets precision and scale
        // instead.
        if (column.getSqlType()==Types.VARCHAR) {
            columnRow.set("CHARACTER_MAXIMUM_LENGTH", column.getLength()+"");
            columnRow.set("CHARACTER_OCTET_LENGTH", column.getLength()*3+"");
            columnRow.set("CHARACTER_SET_NAME", "utf8");
            columnRow.set("COLLATION_NAME", "utf8");
        }
        else {
            columnRow.set("NUMERIC_PRECISION", column.getPrecision()+"");
            columnRow.set("NUMERIC_SCALE", column.getScale()+"");
        }
        columnRow.set("DTD_IDENTIFIER", SqlTypeNames.format(column.getSqlType(), column.getLength(), true));       
        columnRow.set("ROUTINE_TYPE", "PROCEDURE");

        return columnRow;
    }
  
}
