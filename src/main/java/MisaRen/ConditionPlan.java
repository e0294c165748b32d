package MisaRen;

/**
 * How a condition is sent to a service: as one request.
 */
class ConditionPlan {
}
