/*
 * Builds a light-themed alert dialog holding two radio groups, one for the sort key and one for
 * the sort direction. Each group is read and written as the position of a button among that
 * group's children. OK and Cancel set confirmed to 1 or 0 and dismiss, and the owning fragment
 * reads confirmed and both positions when the dialog is dismissed. Saved state stores both
 * positions, and restoring it re-checks the matching buttons.
 */
package com.tf.thinkdroid.manager.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tf.thinkdroid.manager.R;

public final class SortByDialog extends AlertDialog {
	private RadioGroup sortByGroup;
	private RadioGroup sortOrderGroup;
	private int sortBy = 0;
	private int sortOrder = 0;
	/**
	 * Package-visible so the fragment can read it in onDismiss. It is 1 only after OK was pressed.
	 */
	int confirmed = 0;

	public SortByDialog(final Context context) {
		super(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light));
		View view = View.inflate(context, R.layout.sortby_dialog, null);
		setView(view);
		setInverseBackgroundForced(true);
		sortByGroup = (RadioGroup) view.findViewById(R.id.sort_by_group);
		sortOrderGroup = (RadioGroup) view.findViewById(R.id.sort_order_group);
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				confirmed = 1;
				dismiss();
			}
		});
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				confirmed = 0;
				dismiss();
			}
		});
		// Touches outside the dialog do not dismiss it.
		setCanceledOnTouchOutside(false);
	}

	int getSortBy() {
		// The value is the checked button's child index, so it follows the order of buttons in the
		// layout, not their ids. Checking the third button gives 2.
		int id = sortByGroup.getCheckedRadioButtonId();
		View btn = sortByGroup.findViewById(id);
		sortBy = sortByGroup.indexOfChild(btn);
		return sortBy;
	}

	int getSortOrder() {
		int id = sortOrderGroup.getCheckedRadioButtonId();
		View btn = sortOrderGroup.findViewById(id);
		sortOrder = sortOrderGroup.indexOfChild(btn);
		return sortOrder;
	}

	void setSortBy(int selection) {
		sortBy = selection;
		// selection must be a valid child index whose child is a RadioButton.
		RadioButton btn = (RadioButton) sortByGroup.getChildAt(selection);
		btn.setChecked(true);
	}

	void setSortOrder(int selection) {
		sortOrder = selection;
		RadioButton btn = (RadioButton) sortOrderGroup.getChildAt(selection);
		btn.setChecked(true);
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Positions are read back under the same keys onSaveInstanceState writes, then applied
		// through the setters, which check the buttons.
		sortBy = savedInstanceState.getInt("state_sortby_position");
		sortOrder = savedInstanceState.getInt("state_sortorder_position");
		setSortBy(sortBy);
		setSortOrder(sortOrder);
	}

	@Override
	public final Bundle onSaveInstanceState() {
		Bundle outState = super.onSaveInstanceState();
		outState.putInt("state_sortby_position", getSortBy());
		outState.putInt("state_sortorder_position", getSortOrder());
		return outState;
	}
}
