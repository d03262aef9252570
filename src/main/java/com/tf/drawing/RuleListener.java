package com.tf.drawing;

/**
 * Listens to a shape list and to the connector rules of a {@link SolverContainer}.
 */
public interface RuleListener extends ShapeListListener {

    /**
     * Called when a rule is replaced; oldRule is null for an added rule, newRule null for a removed one.
     */
    public void onRuleChanged(Rule oldRule, Rule newRule);
}
