/*
 * Keeps entries past count: clear only resets count, so the next calls to next hand back the same
 * objects, and create runs only for slots never filled. Callers must overwrite every field they
 * read, because old values stay in a reused entry.
 */
package com.tf.thinkdroid.calc.view.data;

/**
 * A growing array of the spans or header cells of the visible block; readers walk items up to
 * count. The entries are reused from one layout to the next.
 */
public abstract class ItemList {

	public Object[] items = new Object[16];

	public int count;

	/** Makes a new entry for the list. */
	protected abstract Object create();

	/** The next entry, reused when the list had one there before. */
	public final Object next() {
		if (count == items.length) {
			Object[] grown = new Object[items.length * 2];
			System.arraycopy(items, 0, grown, 0, count);
			items = grown;
		}
		Object item = items[count];
		if (item == null) {
			item = create();
			items[count] = item;
		}
		count++;
		return item;
	}

	public final Object last() {
		return count > 0 ? items[count - 1] : null;
	}

	public final void clear() {
		count = 0;
	}
}
