/*
 * Builds the row header's list of RowCell entries on top of ItemList.
 */
package com.tf.thinkdroid.calc.view.data;

/** The cells of the row header, top to bottom. */
public final class RowDataList extends ItemList {

	/** The same array as items, under the name the header reads. */
	public Object[] cells = items;

	@Override
	protected Object create() {
		return new RowCell();
	}

	public final RowCell add(int index, int height) {
		RowCell cell = (RowCell) next();
		// next may swap items for a bigger array, so cells is pointed at it again after every add.
		cells = items;
		cell.index = index;
		cell.height = height;
		return cell;
	}
}
