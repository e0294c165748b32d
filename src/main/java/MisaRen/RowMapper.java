package MisaRen;

import java.util.List;
import java.util.Map;

/**
 * Maps the fields of rows read from a service onto a table's columns.
 */
final class RowMapper {
  /**
   * Lays out values with the fields, and maps each column to the field that its internal name
   * (other:internalname, as a custom table names it) gives, or that no field names to the field
   * that its attribute (such as other:mirror) names.
   */
  static void prepare(Map<String, Integer> fieldMap, TableInfo table, List<String> fields, Row values, String attribute) {
    for (ColumnInfo column : table.getColumns()) {
      String internalName = column.getAttribute("other:internalname");
      String source = internalName != null ? internalName : column.getAttribute(attribute);
      if ((internalName != null || !fieldMap.containsKey(column.getName())) && source != null && fieldMap.containsKey(source)) {
        fieldMap.put(column.getName(), fieldMap.get(source));
      }
    }
    for (String field : fields) {
      values.set(field, null);
    }
  }

  static void copy(Map<String, Integer> fieldMap, List<Object> rowValues, Row values) {
    for (int i = 0; i < values.size(); i++) {
      Integer ix = fieldMap.get(values.getName(i));
      values.getValues().set(i, ix == null ? null : rowValues.get(ix));
    }
  }
}
