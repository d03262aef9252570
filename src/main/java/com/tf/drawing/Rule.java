/*
 * Identifies a drawing rule by an integer id, and derives both equality and hashing from that id
 * and the concrete class. copy builds a new instance and fills it through copyFrom, which
 * ConnectorRule extends to carry a connector and two shape endpoints.
 */
package com.tf.drawing;

import com.tf.base.TFLog;

import java.io.Serializable;

public class Rule implements Serializable {
    
    /** serial version UID */
    private static final long serialVersionUID = -2105742758138346016L;
    
    public int ruleID;

    public Rule(int ruleID) {
        this.ruleID = ruleID;
    }

    public void copyFrom(Rule from) {
        ruleID = from.ruleID;
    }

    /**
     * Rules are equal only when their classes match and their hash codes, that is their ruleIDs,
     * match. For example, Rule(5) equals Rule(5) but not ConnectorRule(5), and two ConnectorRules
     * with the same id but different shapes compare equal.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null) {
            return false;
        } else if(getClass() != o.getClass()) {
            return false;
        } else if(o instanceof Rule) {
            Rule rule = (Rule) o;
            if(hashCode() != rule.hashCode()) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    public int hashCode() {
        // Integer.hashCode returns the int value itself, so the hash is simply ruleID.
        return Integer.valueOf(ruleID).hashCode();
    }

    /**
     * A plain Rule is built directly, while subclasses are created reflectively, which needs an
     * accessible no-argument constructor. If creation fails, the exception is logged and null is
     * returned, so callers must handle null.
     */
    public Rule copy() {
        Rule rule;
        try {
            rule = getClass() == Rule.class ? new Rule(ruleID) : (Rule) getClass().newInstance();
            rule.copyFrom(this);
        } catch (Exception e) {

            TFLog.debug(TFLog.Category.DRAWING, e.getMessage(), e);
            rule = null;
        }
       
        return rule;
    }

    public static class ConnectorRule extends Rule {
        public long connectorID;

        public long     shapeIDA;
        public long     shapeIDB;
        public int      connectionSiteIDA;
        public int      connectionSiteIDB;

        /**
         * Connection sites start at -1 and shape ids at 0; connectorID keeps its field default of
         * 0.
         */
        public ConnectorRule(int ruleID) {
            super(ruleID);
            shapeIDA = 0;
            shapeIDB = 0;
            connectionSiteIDB = -1;
            connectionSiteIDA = -1;
        }

        public String toString() {
            return "<Rule id=" + ruleID + " connector= " + connectorID + " shapeA=" + shapeIDA + " connectionSiteA=" + connectionSiteIDA + " shapeB=" + shapeIDB + " connectionSiteB=" + connectionSiteIDB + ">";
        }

        /**
         * When the source is a plain Rule, only ruleID is copied; the connector fields are copied
         * only from another ConnectorRule.
         */
        public final void copyFrom(Rule from) {
            super.copyFrom(from);
            if(from instanceof ConnectorRule) {
                ConnectorRule cRule = (ConnectorRule) from;
                connectorID       = cRule.connectorID;
                connectionSiteIDA = cRule.connectionSiteIDA;
                connectionSiteIDB = cRule.connectionSiteIDB;
                shapeIDA          = cRule.shapeIDA;
                shapeIDB          = cRule.shapeIDB;
            }
        }

        public final Rule copy() {
            // copyFrom overwrites the -1 id, so the copy keeps the source's ruleID.
            ConnectorRule rule = new ConnectorRule(-1);
            rule.copyFrom(this);
            return rule;
        }
    }
}
