package MisaRen;

/**
 * A plan item that gives a value: an expression or a sort spec.
 */
interface PlanElement extends PlanItem, PlanValue {
}
