package MisaRen;

/**
 * Something of a plan that gives a value.
 */
interface PlanValue {
}
