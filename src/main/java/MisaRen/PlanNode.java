/*
 * Base of plan nodes that have children. It keeps a name and a parent item, and getParent returns
 * that parent, while children, frames, sorting, hints and evaluation are left to subclasses.
 */
package MisaRen;

import java.util.List;

/**
 * A node of a query plan with children, such as an ORDER BY or a window.
 */
abstract class PlanNode implements PlanItem {
  private final String name;
  private final PlanItem parent;

  PlanNode(String name, PlanItem parent) {
    this.name = name;
    this.parent = parent;
  }

  public PlanItem getParent() {
    return parent;
  }

  Object getPlanContext() {
    return null;
  }

  /**
   * Adding is replaceChild with no old child, and removing is replaceChild with no new child, so
   * every replaceChild must accept null on either side.
   */
  void addChild(PlanElement child) {
    replaceChild(null, child);
  }

  void removeChild(PlanElement child) {
    replaceChild(child, null);
  }

  public abstract List<PlanElement> getChildren();

  protected abstract FrameInfo getFrame(int estimatedCardinality, int numChildren);

  protected abstract PlanValue getWindowFrame(EvalContext context) throws Exception;

  public abstract void replaceChild(PlanElement oldChild, PlanElement newChild);

  public abstract void sort(ExecutionState state) throws Exception;

  public abstract PlanValue evaluateChild(EvalContext windowContext) throws Exception;

  public abstract boolean isComplete();

  public abstract boolean hasSortSpecs();

  public abstract void applyHint(PlanHint hint);

  public abstract String getAlias();

  public abstract String getName();

  public abstract int getLowerBound();

  public abstract int getUpperBound();

  public abstract PlanItem[] getChildArray();
}
