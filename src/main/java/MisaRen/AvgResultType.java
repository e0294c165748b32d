package MisaRen;

import java.sql.Types;
import java.util.List;

/**
 * Result type of AVG: DECIMAL and date/time arguments keep their own type,
 * every other argument type averages to DOUBLE.
 */
final class AvgResultType extends FunctionResultType {

    private SqlTypeInfo cachedType;

    public AvgResultType(final FunctionCall ownerFn, final List<ArgumentNode> fnArgs) {
        super(ownerFn, "AVG", fnArgs);
    }

    @Override
	public SqlTypeInfo resolveType(final TypeContext context) throws Exception {
        if (cachedType == null) {
        	final SqlTypeInfo fnArgType = super.resolveType(context);
        	
        	//Determine the output type; -1 keeps the argument's type.
        	int outputType = -1;
        	switch (fnArgType.sqlType) {
        	case Types.DECIMAL:
        	case Types.DATE:
        	case Types.TIME:
        	case Types.TIMESTAMP:
        		break;
        	default:
        		outputType = Types.DOUBLE;
        		break;
        	}

        	//Build the type description for the chosen output type.
            if (outputType == -1) {
                cachedType = fnArgType;
            }
            else {
				final int [] resultDetails = TypeSizes.resolve(context.getDialect(), outputType, null, null, null, false);
            	cachedType = new SqlTypeInfo(outputType, resultDetails[0], resultDetails[1], resultDetails[2]);
            }
        }

        return cachedType;
    }
}
