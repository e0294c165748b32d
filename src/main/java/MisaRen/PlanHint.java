package MisaRen;

/**
 * A hint that a plan node passes to its children.
 */
class PlanHint {
}
