/*
 * Keeps the ordered children of a sorting or grouping plan node and uses them two ways: sort
 * evaluates every child once per row and orders the rows by those keys, while evaluate builds a
 * group key from the children that are not SortSpec. setSortOrders supplies the directions and
 * NULL placement, matched to the children by position.
 */
package MisaRen;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The children of an ordering plan node, in order: sort specs, then grouping expressions.
 */
class OrderedChildren {
  private final List<PlanElement> children = new ArrayList<PlanElement>();
  private int[] sortOrders;
  private int[] nullSortOrders;

  static OrderedChildren create(boolean ordered, Object planContext, PlanNode owner, Object frame, Object hint) {
    return new OrderedChildren();
  }

  List<PlanElement> getChildren() {
    return children;
  }

  int size() {
    return children.size();
  }

  PlanValue get(int index) {
    return children.get(index);
  }

  void add(int index, PlanValue child) {
    children.add(index, (PlanElement) child);
  }

  void remove(int index) {
    children.remove(index);
  }

  void remove(PlanElement child) {
    children.remove(child);
  }

  void replaceChild(PlanElement oldChild, PlanElement newChild) {
    int ix = children.indexOf(oldChild);
    // An old child that is null or absent makes the new one be appended; a null new child removes
    // the old one; otherwise the old one is replaced in place.
    if (oldChild == null || ix < 0) {
      children.add(newChild);
    } else if (newChild == null) {
      children.remove(ix);
    } else {
      children.set(ix, newChild);
    }
  }

  PlanItem[] getChildArray() {
    return children.toArray(new PlanItem[0]);
  }

  FrameInfo createFrame(int estimatedCardinality, int numChildren) {
    return new FrameInfo(estimatedCardinality, numChildren);
  }

  void setSortOrders(int[] sortOrders, int[] nullSortOrders) {
    this.sortOrders = sortOrders;
    this.nullSortOrders = nullSortOrders;
  }

  /**
   * Sorts the rows by the children in turn: each sort spec in its order, with its NULLs where
   * nullSortOrders says (1: after the values), then the grouping expressions ascending.
   */
  void sort(ExecutionState state) throws Exception {
    EvalContext context = new EvalContext(state.connection, null);
    // Keys are computed once per row and looked up by identity, so each row keeps its own key and
    // the comparator never evaluates expressions.
    Map<Row, Object[]> keys = new IdentityHashMap<Row, Object[]>();
    for (Row row : state.rows) {
      context.row = row;
      Object[] key = new Object[children.size()];
      for (int i = 0; i < key.length; i++) {
        key[i] = ((Expression) children.get(i)).evaluate(context);
      }
      keys.put(row, key);
    }
    // List.sort is stable, so rows with equal keys keep their earlier order.
    state.rows.sort((x, y) -> {
      Object[] a = keys.get(x);
      Object[] b = keys.get(y);
      for (int i = 0; i < a.length; i++) {
        // Where the arrays are missing or too short, the direction defaults to 1 (kept) and NULL
        // placement to -1 (NULLs first); a direction of -1 flips the comparison's sign but never
        // moves NULLs.
        int order = (sortOrders != null && i < sortOrders.length) ? sortOrders[i] : 1;
        int nulls = (nullSortOrders != null && i < nullSortOrders.length) ? nullSortOrders[i] : -1;
        int c = (a[i] == null || b[i] == null) ? (a[i] == b[i] ? 0 : a[i] == null ? nulls : -nulls) : order * ComparisonCondition.compare(a[i], b[i]);
        if (c != 0) {
          return c;
        }
      }
      return 0;
    });
  }

  /**
   * The key of the current row's group: the values of the children that are not sort specs.
   */
  PlanValue evaluate(EvalContext context) throws Exception {
    Row key = new Row();
    for (int i = 0; i < children.size(); i++) {
      if (!(children.get(i) instanceof SortSpec)) {
        // Each value is stored under its child's position, so children [SortSpec, x] give a key
        // holding only entry 1.
        key.set(String.valueOf(i), ((Expression) children.get(i)).evaluate(context));
      }
    }
    return key;
  }

  PlanValue evaluateWindow(EvalContext context) throws Exception {
    return evaluate(context);
  }

  boolean isComplete() {
    return true;
  }

  boolean isCorrelated() {
    return false;
  }

  boolean isAggregate() {
    return false;
  }

  void propagateHint(PlanHint hint) {
  }
}
