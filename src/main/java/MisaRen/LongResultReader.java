/*
 * Returns the value at an index of the inherited list, unboxed from Long.
 */
package MisaRen;

class LongResultReader extends ResultReader {
  public long getLongAt(int index) {
    return (Long) values.get(index);
  }  
}
