package com.tf.cvcalc.doc;

/** The parameters of a rule's template (CF12/CFEX records), by the template type. */
public abstract class RuleTemplateParams {
}
