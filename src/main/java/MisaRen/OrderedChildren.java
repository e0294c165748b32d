package MisaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * The children of an ordering plan node, in order.
 */
class OrderedChildren {
  private final boolean ordered;
  private final List<PlanElement> children = new ArrayList<PlanElement>();
  private int[] sortOrders;
  private int[] nullSortOrders;

  private OrderedChildren(boolean ordered) {
    this.ordered = ordered;
  }

  static OrderedChildren create(boolean ordered, Object planContext, PlanNode owner, Object frame, Object hint) {
    return new OrderedChildren(ordered);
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

  void sort(ExecutionState state) throws Exception {
  }

  PlanValue evaluate(EvalContext context) throws Exception {
    return null;
  }

  PlanValue evaluateWindow(EvalContext context) throws Exception {
    return null;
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
