/*
 * A record type that parses itself. Each subclass is bound to one BiffRecordReader and, in parse,
 * reads the record that the reader currently holds, so parse must run after readRecord and before
 * the next readRecord.
 */
package com.tf.spreadsheet.filter.biff;

/**
 * A record that reads itself from the current record of a reader.
 */
public abstract class BiffRecord {

	private final BiffRecordReader reader;

	protected BiffRecord(BiffRecordReader reader) {
		this.reader = reader;
	}

	public BiffRecordReader getReader() {
		return reader;
	}

	/** Reads the data of the record from the reader. */
	public abstract void parse();
}
