/*
 * A bar of six file-type filter buttons that marks one button selected and reports the chosen
 * filter index to a listener. Clicks map a button to its index and pass it through setFileFilter,
 * which redraws the selection and then notifies the listener. Focus changes are mirrored into the
 * pressed state, and long presses show the button's content description as a toast placed near the
 * button. At most one toast is live at a time, and it is cancelled when the view is detached.
 */
package com.tf.thinkdroid.manager;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tf.thinkdroid.manager.viewer.R;

public class FileFilterMenuView extends FrameLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
	private FileFilterMenuClickListener listener;
	private View		allButton;
	private View		writeButton;
	private View		calcButton;
	private View		showButton;
	private View		pdfButton;
	private View		hwpButton;
	// Filter indices: 0 all, 1 write, 2 calc, 3 show, 4 pdf, 5 hwp.
	private int			currentFilter	= 0;
	private Toast		toast;

	public FileFilterMenuView(Context context) {
		super(context);
		// Inflated with this view as the root, so the layout's contents become children of this
		// FrameLayout.
		View view = LayoutInflater.from(context).inflate(R.layout.file_filter, this);

		allButton = view.findViewById(R.id.file_filter_all);
		allButton.setOnClickListener(this);
		allButton.setOnLongClickListener(this);
		allButton.setOnFocusChangeListener(this);

		calcButton = view.findViewById(R.id.file_filter_calc);
		calcButton.setOnClickListener(this);
		calcButton.setOnLongClickListener(this);
		calcButton.setOnFocusChangeListener(this);

		showButton = view.findViewById(R.id.file_filter_show);
		showButton.setOnClickListener(this);
		showButton.setOnLongClickListener(this);
		showButton.setOnFocusChangeListener(this);

		writeButton = view.findViewById(R.id.file_filter_write);
		writeButton.setOnClickListener(this);
		writeButton.setOnLongClickListener(this);
		writeButton.setOnFocusChangeListener(this);

		pdfButton = view.findViewById(R.id.file_filter_pdf);
		pdfButton.setOnClickListener(this);
		pdfButton.setOnLongClickListener(this);
		pdfButton.setOnFocusChangeListener(this);

		hwpButton = view.findViewById(R.id.file_filter_hwp);
		hwpButton.setOnClickListener(this);
		hwpButton.setOnLongClickListener(this);
		hwpButton.setOnFocusChangeListener(this);
		// Forced visible, overriding whatever visibility the layout declares for the HWP button.
		hwpButton.setVisibility(View.VISIBLE);

		// Runs before any listener can be registered, so the initial selection of the all button
		// reports nothing.
		setFileFilter(currentFilter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (toast != null)
			toast.cancel();
	}

	/**
	 * Replaces any earlier listener; null is allowed because setFileFilter checks for it.
	 */
	public void setFileFilterMenuClickListener(FileFilterMenuClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Setting pressed on focus gives keyboard or trackball focus the same highlight as a
		// touch.
		if (v == allButton) {
			allButton.setPressed(hasFocus);
		} else if (v == writeButton) {
			writeButton.setPressed(hasFocus);
		} else if (v == calcButton) {
			calcButton.setPressed(hasFocus);
		} else if (v == showButton) {
			showButton.setPressed(hasFocus);
		} else if (v == pdfButton) {
			pdfButton.setPressed(hasFocus);
		} else if (v == hwpButton) {
			hwpButton.setPressed(hasFocus);
		}
	}

	@Override
	public void onClick(View v) {
		// A click from an unlisted view leaves currentFilter unchanged, but setFileFilter still
		// runs and notifies the listener again with the same index.
		if (v == allButton) {
			currentFilter = 0;
		} else if (v == writeButton) {
			currentFilter = 1;
		} else if (v == calcButton) {
			currentFilter = 2;
		} else if (v == showButton) {
			currentFilter = 3;
		} else if (v == pdfButton) {
			currentFilter = 4;
		} else if (v == hwpButton) {
			currentFilter = 5;
		}
		setFileFilter(currentFilter);
	}

	public void setFileFilter(int fileFilter) {
		// Deselect all buttons.
		allButton.setSelected(false);
		// Clearing every button first keeps at most one selected; an index outside 0 to 5 leaves
		// none selected but still reaches the listener. Calling this directly does not update
		// currentFilter.
		calcButton.setSelected(false);
		showButton.setSelected(false);
		writeButton.setSelected(false);
		pdfButton.setSelected(false);
		hwpButton.setSelected(false);

		switch (fileFilter) {
			case 0:
				allButton.setSelected(true);
				break;
			case 1:
				writeButton.setSelected(true);
				break;
			case 2:
				calcButton.setSelected(true);
				break;
			case 3:
				showButton.setSelected(true);
				break;
			case 4:
				pdfButton.setSelected(true);
				break;
			case 5:
				hwpButton.setSelected(true);
				break;
		}
		if (listener != null)
			listener.onFileFilterChanged(fileFilter);
	}

	public interface FileFilterMenuClickListener {
		void onFileFilterChanged(int filter);
	}

	@Override
	public boolean onLongClick(View v) {
		CharSequence title = v.getContentDescription();
		// With no description there is nothing to show, and returning false leaves the long press
		// unconsumed.
		if (TextUtils.isEmpty(title))
			return false;

		int[] location = new int[2];
		Rect windowRect = new Rect();

		v.getLocationOnScreen(location);
		v.getWindowVisibleDisplayFrame(windowRect);

		final Context context = getContext();
		final int height = v.getHeight();

		// Cancelling the previous toast keeps rapid long presses from queuing several tooltips.
		if (toast != null)
			toast.cancel();

		toast = Toast.makeText(context, title, Toast.LENGTH_SHORT);
		int screenY = location[1] - windowRect.top;
		int screenX = location[0];
		// With LEFT|TOP gravity the offsets count from the top-left corner, so the toast's left
		// edge lines up with the button's left edge on screen.
		int xOffset = screenX;
		// This reduces to windowRect.top - height / 2. For example, location[1]=300, top=50 and
		// height=80 give screenY=250 and yOffset=10.
		int yOffset = location[1] - screenY - height / 2;
		toast.setGravity(Gravity.LEFT | Gravity.TOP, xOffset, yOffset);
		toast.show();
		return true;
	}
}
