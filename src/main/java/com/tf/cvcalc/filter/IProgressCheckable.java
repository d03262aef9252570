/*
 * Three getters give a running loader's progress as a current value between a lower and an upper
 * bound.
 */
package com.tf.cvcalc.filter;

/**
 * A loader whose progress can be asked while it runs.
 */
public interface IProgressCheckable {

	int getProgressMax();

	int getProgressMin();

	int getProgressValue();
}
