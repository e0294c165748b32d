/*
 * A plan node for an ORDER BY, GROUP or OVER clause that keeps optional sort specs and order
 * expressions as children. It forwards child access, framing, evaluation, sorting and correlation
 * checks to an OrderedChildren delegate. The constructor adds the sort specs first, then the order
 * expressions, and creates a delegate if none exists yet. A map supplied by the caller, from
 * expressions to their sort specs, lets replaceChild keep that link when an expression is swapped
 * and lets removeSortSpec drop both an expression and its spec.
 */
package MisaRen;

import java.util.Hashtable;
import java.util.List;

class WindowOrderClause
        extends PlanNode
        implements PlanElement
{
    private OrderedChildren delegate;
    private boolean ordered;
    private NodeList<SortSpec> sortSpecs;
    private Hashtable<PlanItem, SortSpec>
            specByExpr;

    public WindowOrderClause(NodeList<Expression> orderExprs, NodeList<SortSpec> sortSpecs, PlanItem parent)
    {
        // The label depends on both inputs. With no parent, a null expression list gives ORDER BY
        // and a non-null one gives GROUP; with a parent, a null list gives OVER(ORDER BY) and a
        // non-null one gives OVER(PARTITION BY). A non-null but empty list still takes the second
        // label of its pair.
        super(parent == null ? orderExprs == null ? "ORDER BY" : "GROUP" : orderExprs == null ? "OVER(ORDER BY)" : "OVER(PARTITION BY)", parent);



        // ordered is true only for a non-empty expression list, so an empty list adds no children.
        this.ordered = (orderExprs != null ? orderExprs.size() > 0 : false);
        // Specs are copied into a new list only when at least one is given, so hasSortSpecs is
        // false for both null and empty input.
        if ((sortSpecs != null) && (sortSpecs.size() > 0))
        {
            this.sortSpecs = new NodeList();
            for (SortSpec ss : sortSpecs) {
                this.sortSpecs.add(ss);
            }
        }

        if (hasSortSpecs()) {
            for (SortSpec sortSpec : this.sortSpecs) {
                addChild(sortSpec);
            }
        }
        if (this.ordered) {
            for (Expression orderExpr : orderExprs) {
                addChild(orderExpr);
            }
        }
        // With no sort specs and no order expressions, no child created it: OVER () is one partition
        if (this.delegate == null) {
            this.delegate = OrderedChildren.create(this.ordered, getPlanContext(), this, null, null);
        }
    }

    public NodeList<SortSpec> getSortSpecs()
    {
        return this.sortSpecs;
    }

    @Override
    public List<PlanElement> getChildren()
    {
        return this.delegate.getChildren();
    }

    @Override
    protected FrameInfo getFrame(int estimatedCardinality, int numChildren)
    {
        return this.delegate.createFrame(estimatedCardinality, numChildren);
    }

    @Override
    protected PlanValue getWindowFrame(EvalContext context)
            throws Exception
    {
        return this.delegate.evaluateWindow(context);
    }

    @Override
    public void replaceChild(PlanElement oldChild, PlanElement newChild)
    {
        // A missing delegate is created before the replacement, with the same arguments as in the
        // constructor.
        if (this.delegate == null) {
            this.delegate = OrderedChildren.create(
                    this.ordered, getPlanContext(), this, null, null);
        }
        this.delegate.replaceChild(oldChild, newChild);

        // Moving the spec to the new key keeps removeSortSpec able to find it after the expression
        // is replaced.
        if ((oldChild != null) && (this.specByExpr != null) &&
                (this.specByExpr.containsKey(oldChild))) {
            SortSpec ss = this.specByExpr.get(oldChild);
            this.specByExpr.remove(oldChild);
            this.specByExpr.put(newChild, ss);
        }
    }

    @Override
    public void sort(ExecutionState state)
            throws Exception
    {
        if (hasSortSpecs()) {
            int[] sortOrders = new int[this.sortSpecs.size()];
            int[] nullSortOrders = new int[this.sortSpecs.size()];
            int i = 0;
            // Descending gives -1 and any other direction 1, and the null order is multiplied by
            // it. Descending with nulls high gives 1 times -1 = -1; ascending with nulls low gives
            // -1 times 1 = -1.
            for (SortSpec sortSpec : this.sortSpecs) {
                sortOrders[i] = (sortSpec.getDirection().equals(SortDirection.Desc) ? -1 : 1);
                nullSortOrders[i] = (sortSpec.isNullsHigh() ? 1 : -1);
                nullSortOrders[i] *= sortOrders[i];
                i++;
            }
            this.delegate.setSortOrders(sortOrders, nullSortOrders);
        }

        this.delegate.sort(state);
    }

    @Override
    public PlanValue evaluateChild(EvalContext windowContext)
            throws Exception
    {
        return this.delegate.evaluate(windowContext);
    }

    @Override
    public boolean isComplete()
    {
        return this.delegate.isComplete();
    }

    @Override
    public boolean hasOrderBy()
    {
        // True when this clause has order expressions or its parent reports an order by.
        return (((getParent() != null) && (getParent().hasOrderBy())) || (this.ordered));
    }

    @Override
    public boolean hasSortSpecs()
    {
        return this.sortSpecs != null;
    }

    @Override
    public boolean isCorrelated()
    {
        return (((getParent() != null) && (getParent().isCorrelated())) || ((this.delegate != null) && (this.delegate.isCorrelated())));
    }

    @Override
    public boolean isAggregate()
    {
        return (((getParent() != null) && (getParent().isAggregate())) || ((this.delegate != null) && (this.delegate.isAggregate())));
    }

    @Override
    public void applyHint(PlanHint hint)
    {
        if (this.delegate != null) {
            this.delegate.propagateHint(hint);
        }
    }

    @Override
    public String getAlias()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public int getLowerBound()
    {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getUpperBound()
    {
        return Integer.MAX_VALUE;
    }

    // Moves the first child that is an ancestor of the given expression to the front
    void moveToFront(PlanElement expr)
    {
        if (this.delegate == null) {
            return;
        }
        for (int i = 0; i < this.delegate.size(); i++) {
            PlanValue child = this.delegate.get(i);
            // The walk climbs from expr through its parents, comparing by identity, and stops
            // before the topmost item that has no parent. So expr itself can match, but that
            // topmost item is never compared.
            for (PlanItem pexpr = expr; pexpr.getParent() != null; pexpr = pexpr.getParent()) {
                if (child == pexpr) {
                    child = this.delegate.get(i);
                    this.delegate.remove(i);
                    this.delegate.add(0, child);
                    return;
                }
            }
        }
    }

    @Override
    public PlanItem[] getChildArray()
    {
        return this.delegate.getChildArray();
    }

    public void removeSortSpec(PlanElement expr)
    {
        // Does nothing unless specs exist, the map has been set and expr is one of its keys. The
        // expression is removed from the delegate, and its spec from the list and from the
        // children. When the last spec goes, the list becomes null, so hasSortSpecs turns false.
        if ((hasSortSpecs()) && (this.specByExpr != null)) {
            if (!this.specByExpr.containsKey(expr)) {
                return;
            }
            SortSpec ss = this.specByExpr.get(expr);
            this.delegate.remove(expr);
            this.sortSpecs.remove(ss);
            if (this.sortSpecs.size() == 0)
                this.sortSpecs = null;
            removeChild(ss);
        }
    }

    /**
     * The map is stored by reference, so replaceChild's changes are made in the caller's map.
     */
    public void setSortSpecMap(Hashtable<PlanItem, SortSpec> specMap)
    {
        this.specByExpr = specMap;
    }
}
