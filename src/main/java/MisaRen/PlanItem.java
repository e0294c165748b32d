package MisaRen;

/**
 * An item of a query plan.
 */
interface PlanItem {
  PlanItem getParent();

  boolean hasOrderBy();

  boolean isCorrelated();

  boolean isAggregate();
}
