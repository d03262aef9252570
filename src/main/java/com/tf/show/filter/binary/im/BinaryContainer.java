/*
 * A record node whose children list is filled in stream order by its reader.
 */
package com.tf.show.filter.binary.im;

import java.util.ArrayList;
import java.util.List;

/**
 * A record that holds records, in the stream's order.
 */
public class BinaryContainer extends BinaryRecord {

	public final List<BinaryRecord> children = new ArrayList<BinaryRecord>();

	public BinaryContainer(BinaryRecordHeader header) {
		super(header);
	}

	/**
	 * @return the first child of a record type; null when there is none
	 */
	public BinaryRecord getChild(int type) {
		// This is a linear scan in stream order, so a later child of the same type is never
		// returned.
		for (BinaryRecord child : children) {
			if (child.header.type == type) {
				return child;
			}
		}
		return null;
	}
}
