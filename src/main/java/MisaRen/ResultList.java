package MisaRen;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The columns of a metadata function's result.
 */
class ResultList extends ArrayList<ColumnInfo> {
  ResultList(Collection<ColumnInfo> columns) {
    super(columns);
  }
}
