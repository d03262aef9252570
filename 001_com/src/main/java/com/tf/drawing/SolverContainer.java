package com.tf.drawing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The connector rules of a drawing (which shapes a connector joins). Rule listeners are told of
 * every change.
 */
public class SolverContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<Rule> rules = new ArrayList<Rule>();

    public transient List<RuleListener> ruleListeners;

    public final List<Rule> getRules() {
        return rules;
    }

    public final int size() {
        return rules.size();
    }

    public final void addRule(Rule rule) {
        rules.add(rule);
        fireRuleChanged(null, rule);
    }

    private void fireRuleChanged(Rule oldRule, Rule newRule) {
        if (ruleListeners == null) {
            return;
        }
        for (RuleListener l : new ArrayList<RuleListener>(ruleListeners)) {
            l.onRuleChanged(oldRule, newRule);
        }
    }
}
