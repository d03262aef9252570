/*
 * Holds an action's name as a destination of kind NAMED, for callers to dispatch on.
 */
package com.tf.thinkdroid.pdf.pdf;

/** A named action (NextPage, PrevPage, FirstPage, LastPage ...), its name without the slash. */
public final class NamedAction extends Destination {
	public final String name;

	NamedAction(String name) {
		super(NAMED);
		this.name = name;
	}
}
