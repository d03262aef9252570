/*
 * Holds the rules in a list that getRules hands out directly, so changes made through that list
 * change this container.
 */
package com.tf.drawing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The connector rules of a drawing (which shapes a connector joins), and the listeners (undo
 * managers) that register for their changes.
 */
public class SolverContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<Rule> rules = new ArrayList<Rule>();

    /**
     * This field is transient and not initialised here, so it is null until assigned and null
     * again after deserialization.
     */
    public transient List<RuleListener> ruleListeners;

    public final List<Rule> getRules() {
        return rules;
    }
}
