/*
 * Pairs a name the document gives a destination with that destination, both fixed when the object
 * is built.
 */
package com.tf.thinkdroid.pdf.pdf;

/** A destination that the document names (/Dests or the /Names /Dests tree). */
public final class NamedObject {
	public final String name;
	public final Destination destination;

	NamedObject(String name, Destination destination) {
		this.name = name;
		this.destination = destination;
	}
}
