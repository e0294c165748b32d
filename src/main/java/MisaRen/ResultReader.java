package MisaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the values of the result row last read.
 */
class ResultReader {
  protected final List<Object> values = new ArrayList<Object>();

  void read(Row row) {
    values.clear();
    values.addAll(row.getValues());
  }
}
