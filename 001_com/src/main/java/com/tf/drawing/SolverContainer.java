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

    public final Rule getRule(int index) {
        return rules.get(index);
    }

    public final void addRule(Rule rule) {
        rules.add(rule);
        fireRuleChanged(null, rule);
    }

    public final void removeRule(Rule rule) {
        if (rules.remove(rule)) {
            fireRuleChanged(rule, null);
        }
    }

    public final void replaceRule(Rule oldRule, Rule newRule) {
        int index = rules.indexOf(oldRule);
        if (index < 0) {
            rules.add(newRule);
        } else {
            rules.set(index, newRule);
        }
        fireRuleChanged(oldRule, newRule);
    }

    public final Rule getRuleById(int ruleID) {
        for (Rule rule : rules) {
            if (rule.ruleID == ruleID) {
                return rule;
            }
        }
        return null;
    }

    public final int getNextRuleId() {
        int max = 0;
        for (Rule rule : rules) {
            max = Math.max(max, rule.ruleID);
        }
        return max + 1;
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
