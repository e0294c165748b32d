package MisaRen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A row of named values, in order; names are matched without regard to case. As a plan value
 * it is the key of a row's group.
 */
public class Row implements PlanValue {
  private final List<String> names = new ArrayList<String>();
  private final List<Object> values = new ArrayList<Object>();

  public int size() {
    return names.size();
  }

  public List<String> getNames() {
    return names;
  }

  public String getName(int index) {
    return names.get(index);
  }

  public int indexOf(String name) {
    for (int i = 0; i < names.size(); i++) {
      if (names.get(i).equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the value as text, or null when the row has no such value.
   */
  public String get(String name) {
    Object value = getObject(name);
    return value == null ? null : value.toString();
  }

  public Object getObject(String name) {
    int ix = indexOf(name);
    return ix < 0 ? null : values.get(ix);
  }

  public void set(String name, Object value) {
    int ix = indexOf(name);
    if (ix < 0) {
      names.add(name);
      values.add(value);
    } else {
      values.set(ix, value);
    }
  }

  /**
   * Maps each name to the position of its value; looking up null finds nothing.
   */
  public Map<String, Integer> getFieldMap() {
    Map<String, Integer> map = new TreeMap<String, Integer>(Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
    for (int i = names.size() - 1; i >= 0; i--) {
      map.put(names.get(i), i);
    }
    return map;
  }

  public List<Object> getValues() {
    return values;
  }

  public Row copy() {
    Row row = new Row();
    row.names.addAll(names);
    row.values.addAll(values);
    return row;
  }
}
