package MisaRen;

/**
 * A condition sent to a service as one request for each of its values.
 */
class MultiConditionPlan extends ConditionPlan {
}
