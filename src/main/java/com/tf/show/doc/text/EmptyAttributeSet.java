/*
 * Shared attribute set with no entries: every lookup returns null, nothing is defined, and copying
 * returns the same instance.
 */
package com.tf.show.doc.text;

import java.io.Serializable;

final class EmptyAttributeSet implements AttributeSet2, Serializable {
	public static final AttributeSet2 EMPTY = new EmptyAttributeSet();
	
	private EmptyAttributeSet() {
		
	}
	
	/**
	 * Equality is identity with EMPTY, the only instance the private constructor allows; hashCode
	 * is 0 to match.
	 */
	@Override
	public final boolean equals(Object other) {
		return other == EMPTY;
	}

	@Override
	public final boolean isEqual(AttributeSet2 other) {
		return other == EMPTY;
	}

	@Override
	public final AttributeSet2 copyAttributes() {
		return this;
	}

	@Override
	public final boolean isDefined(int type) {
		return false;
	}

	@Override
	public final AttributeSet2 getResolveParent() {
		return null;
	}

	@Override
	public final Object getAttribute(int type) {
		return null;
	}

	@Override
	public final Object getLocalAttribute(int type) {
		return null;
	}

	/**
	 * Returns null rather than an empty array.
	 */
	@Override
	public final int[] getAttributeNames() {
		return null;
	}
	
	@Override
	public final int hashCode() {
		return 0;
	}

    @Override
    public final int getLevel() {
        return 0;
    }
}
