package com.tf.cvcalc.doc;

/** The parameters of a template that has none. */
public class EmptyTemplateParams extends RuleTemplateParams {
}
