/*
 * Identifies an indirect object by number and generation; equals and hashCode use both, so
 * references can key hash maps, while matchesObjectNumber ignores the generation.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A reference "N G R" to an indirect object of the file, looked up through the XRefTable.
 */
public final class IndirectRef {
	public int objectNumber;
	public short generation;

	public IndirectRef(int objectNumber, int generation) {
		this.objectNumber = objectNumber;
		// The generation is stored as a short, so values above 32767 wrap.
		this.generation = (short) generation;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IndirectRef && ((IndirectRef) o).objectNumber == objectNumber
				&& ((IndirectRef) o).generation == generation;
	}

	/** Whether this refers to the given object number, whatever the generation. */
	public boolean matchesObjectNumber(int number) {
		return objectNumber == number;
	}

	@Override
	public int hashCode() {
		return objectNumber * 31 + generation;
	}

	@Override
	public String toString() {
		return objectNumber + " " + generation + " R";
	}
}
