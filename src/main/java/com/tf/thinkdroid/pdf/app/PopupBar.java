/*
 * Builds a horizontal row of transparent buttons on a dark background, wrapped in a horizontal
 * scroll view when scrollable, and shows it as a popup placed from two candidate points. Each
 * click calls the listener with what the constructor's arrays give for that button. show measures
 * the content first so it can choose a side and centre the bar.
 */
package com.tf.thinkdroid.pdf.app;

import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A row of text buttons shown over the page next to a selection or an annotation. A button
 * reports its index and key; with no keys, the scrollable bar (the edit bar's tools) reports its
 * label's string id and text, the other (the long press's bar) its index. The bar stands
 * above the top point, or below the bottom point when there is no room above.
 */
public final class PopupBar extends PopupWindow {
	public interface OnItemSelectedListener {
		void onItemSelected(int id, String key);
	}

	/** The size of the bar's pointer towards its anchor. */
	static final class Arrow {
		int width;
		int height;
	}

	private final View anchor;
	final Arrow arrow;

	PopupBar(View anchor, final int[] labels, final String[] keys, boolean scrollable, int style,
			final OnItemSelectedListener listener) {
		super(anchor.getContext());
		this.anchor = anchor;
		this.arrow = null;
		LinearLayout row = new LinearLayout(anchor.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(0xF0303030);
		for (int i = 0; i < labels.length; i++) {
			final int index = i;
			Button button = new Button(anchor.getContext());
			button.setText(labels[i]);
			button.setTextColor(0xFFFFFFFF);
			button.setBackgroundColor(0x00000000);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Buttons still show without a listener; clicks then do nothing.
					if (listener == null) {
						return;
					}
					if (keys != null) {
						listener.onItemSelected(index, keys[index]);
					} else {
						// On a scrollable bar the id is the label's resource id; otherwise it is
						// the button's position, 0 for the first.
						listener.onItemSelected(scrollable ? labels[index] : index, v.getContext().getString(labels[index]));
					}
				}
			});
			row.addView(button);
		}
		View content = row;
		if (scrollable) {
			HorizontalScrollView scroll = new HorizontalScrollView(anchor.getContext());
			scroll.addView(row);
			content = scroll;
		}
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background drawable leaves the row's own colour as the only visible
		// background.
		setBackgroundDrawable(new ColorDrawable(0));
		// Only style 2 makes the popup outside-touchable.
		setOutsideTouchable(style == 2);
	}

	/** Shows the bar centred on top (or bottom), in the anchor's coordinates. */
	void show(Point top, Point bottom) {
		View content = getContentView();
		// The bar is not yet on screen, so it is measured unbounded to learn its natural width and
		// height.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
		int[] origin = new int[2];
		anchor.getLocationInWindow(origin);
		// The bar goes above when it fits between the top point and the anchor's top edge. With
		// top.y at 40 and a bar 60 high, it goes at the bottom point instead.
		Point at = top.y - h >= 0 ? new Point(top.x, top.y - h) : new Point(bottom.x, bottom.y);
		// The anchor's position in the window turns anchor coordinates into window coordinates,
		// and subtracting half the width centres the bar on the point.
		showAtLocation(anchor, Gravity.NO_GRAVITY, origin[0] + at.x - w / 2, origin[1] + at.y);
	}
}
