package com.tf.thinkdroid.show.widget;

import android.widget.PopupWindow;

import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.show.ShowActivity;

/**
 * The small toolbar that floats over the slide next to a selection (copy, share, ...): a row of
 * buttons of the viewer's text and shape actions.
 */
public final class FloatingToolbar {

	private final ShowActivity activity;
	private final int itemCount;
	private PopupWindow popup;

	public FloatingToolbar(ShowActivity activity, int itemCount) {
		this.activity = activity;
		this.itemCount = itemCount;
	}

	private int itemSize() {
		return Math.round(48 * activity.getResources().getDisplayMetrics().density);
	}

	/**
	 * @param items the buttons to show
	 * @param rows the rows they take
	 * @return whether a toolbar of that size fits above a point of the screen
	 */
	public boolean checkPosition(int items, int rows, int x, int y) {
		float[] screen = DisplayUtils.getScreenSize(activity);
		return y - rows * itemSize() >= 0 && x + Math.min(items, itemCount) * itemSize() / rows <= screen[0];
	}

	/**
	 * Shows the toolbar at a point of the screen, above it (direction 2) or below it, with the
	 * copy of a text view's selection.
	 *
	 * @param items the buttons to show
	 */
	public void show(int items, final android.view.View anchor, int direction, int x, int y, Object extra, Object listener) {
		dismiss();
		android.widget.Button copy = new android.widget.Button(activity);
		copy.setText(android.R.string.copy);
		copy.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				if (anchor instanceof android.widget.TextView) {
					android.widget.TextView text = (android.widget.TextView) anchor;
					CharSequence all = text.getText();
					int start = Math.max(0, text.getSelectionStart());
					int end = Math.max(start, text.getSelectionEnd());
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity
						.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(android.content.ClipData.newPlainText(null,
						start == end ? all : all.subSequence(start, end)));
				}
				dismiss();
			}
		});
		popup = new PopupWindow(copy, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, direction == 2 ? y - itemSize() : y);
	}

	public boolean isShowing() {
		return popup != null && popup.isShowing();
	}

	public void dismiss() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}

	/** The screen turned: the toolbar's place is no longer right. */
	public void onConfigurationChanged() {
		dismiss();
	}
}
