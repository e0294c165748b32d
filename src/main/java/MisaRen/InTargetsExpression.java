/*
 * Holds the value list of an IN condition and decides whether it can serve as column targets of a
 * join, whether it is nested, and how it simplifies.
 */
package MisaRen;

/**
 * Expression list holding the targets of an IN condition.
 */
class InTargetsExpression extends ExpressionList {
    public InTargetsExpression(ExpressionNode parent) {
        super("IN(targets)", parent, true);
    }

    /**
     * Returns the targets only if every element is a column reference on the join's table; any
     * other element, such as a literal, makes the result null.
     */
    public TargetColumn[] resolveTargets(JoinExpression joinExpr) {
        TargetColumn[] targets = new TargetColumn[size()];
        int ix = 0;
        for (final Expression expr : this) {
            if (expr instanceof ColumnReference && Identifiers.same(((ColumnReference) expr).getColumn().getTable(), joinExpr.getTable())) {
                targets[ix++] = ((ColumnReference) expr).getTarget();
            }
            else {
                return null;
            }
        }
        return targets;
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
	public boolean isNested() {
    	// Walks up to the root; a list with no parent is never nested.
    	ExpressionNode rootExpr = this;
    	while (rootExpr.getParent() != null)
    		rootExpr = rootExpr.getParent();
		return rootExpr != this && rootExpr.isNested();
	}

    @Override
	public boolean hasSubExpression() {
    	for (final Operand o : getOperands()) {
    		if (o.hasSubExpression())
    			return true;
    	}
		return false;
	}

    @Override
    public ConditionPlan simplify(boolean persistentIndependent) {
        // More than one element always yields a MultiConditionPlan.
        return this.size() > 1 ? new MultiConditionPlan() : super.simplify(persistentIndependent);
    }
}
