/*
 * Shows a dialog with a scrollable grid of 40 palette colors in five rows of eight and, if
 * requested, a wide "No Color" row that stands for color 0. Each swatch is an inner view that
 * reads and writes the dialog's shared selection state (selectedColor, selectedIndex,
 * colorChanged), so input on one swatch moves the highlight for all of them. A touch-down or a
 * D-pad move only previews a color. Touch-up, a trackball press, Enter or D-pad center commits it
 * through selectAndDismiss, which calls the listener only when the color differs from the opening
 * color, then closes the dialog.
 */
package com.tf.thinkdroid.pdf.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.tf.thinkdroid.pdf.lib.R;

/**
 * A dialog showing a grid of color swatches, optionally with a "No Color" button.
 */
public final class ColorPickerDialog extends AlertDialog
{

	/**
	 * Palette colors, 5 rows of 8 colors.
	 */
	private static int COLORS[] =
	{ -16777216, -5619712, -12566528, -16760832, -16760747, -16777088,
			-12566358, -12566464,
			-8388608, -43776, -8355840, -16733696, -16744320,
			-16776961, -11184726, -8355712,
			-65536, -22016, -5587200, -12539307, -12533825,
			-12560897, -8388480, -5592406,
			-65281, -16640, -256, -16711936, -16711681,
			-16728065, -5619627, -4210753,
			-21825, -16470, -86, -4194369, -4194305,
			-5586945, -4216065, -1 };

	/**
	 * Receives the committed color, but only when the user picks a color other than the one the
	 * dialog opened with.
	 */
	public static interface ColorPickerListener
	{

		void onColorSelected(int color);
	}

	/**
	 * Notified from selectAndDismiss; when null, the dialog just closes.
	 */
	ColorPickerListener listener;

	/**
	 * Color currently highlighted. Each swatch draws its orange ring when its own color equals
	 * this value, so changing it and invalidating the table moves the ring.
	 */
	int selectedColor;
	/**
	 * Color passed in at construction, kept so selectAndDismiss can skip the listener when nothing
	 * changed.
	 */
	int initialColor;
	/**
	 * Has COLORS.length + 1 slots. Slot 0 stays empty and the swatch for COLORS[k] sits at slot k
	 * + 1, because the constructor increments index before storing.
	 */
	private ColorSwatch[] swatches;

	private int swatchSize;

	/**
	 * Starts as the 1-based slot of the swatch matching the opening color, or -1 when none
	 * matches. After the first D-pad move it becomes a 0-based index into COLORS, and -1 then
	 * means the "No Color" button is selected.
	 */
	private int selectedIndex;

	private NoColorButton noColorButton;

	private TableLayout swatchTable;

	private boolean hasNoColorOption;

	/**
	 * Set by the first stepSelectionBack, so the 1-based to 0-based shift of selectedIndex happens
	 * only once.
	 */
	private boolean colorChanged;

	protected ColorPickerDialog(
			Context context,
			String title,
			int selectedColor,
			boolean hasNoColorOption,
			ColorPickerListener listener)
	{
		super(context);
		this.selectedColor = selectedColor;
		this.initialColor = selectedColor;
		this.listener = listener;
		this.hasNoColorOption = hasNoColorOption;
		colorChanged = false;
		swatches = new ColorSwatch[COLORS.length + 1];

		// The context must be an Activity, since it is cast to one to read the display metrics.
		DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;

		int smallestDimension = Math.min(width, height);
		// Swatches are a tenth of the shorter screen side. For example, 720 x 1280 pixels gives
		// 72-pixel swatches and a 576-pixel row of eight.
		swatchSize = smallestDimension / 10;

		setTitle(title);

		selectedIndex = -1;
		swatchTable = new TableLayout(context);
		swatchTable.setGravity(Gravity.CENTER);
		swatchTable.setPadding(0, 0, 0, 0);

		int index = 0;

		for (int i = 1; i <= 5; i++) {
			new TableRow(context);
			TableRow row = new TableRow(context);
			ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(rowParams);
			row.setPadding(0, 0, 0, 0);

			for (int j = 1; j <= 8; j++) {
				// item is the 0-based color index, while index, already incremented, is the
				// 1-based swatch slot.
				int item = index++;
				int color = COLORS[item];
				swatches[index] = new ColorSwatch(context, color);
				row.addView(swatches[index]);
				// Only the swatch matching the opening color stays focusable and takes focus. All
				// others are made unfocusable, which leaves moves to the key handlers below.
				if (color == selectedColor) {
					selectedIndex = index;
					swatches[index].requestFocus();
				}
				else {
					swatches[index].setFocusable(false);
				}
			}
			swatchTable.addView(row);
		}

		if (hasNoColorOption) {
			// add a button for "No Color" option
			TableRow row = new TableRow(context);
			ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(rowParams);
			row.setPadding(0, 0, 0, 0);
			// The button's color is 0, so it draws as selected when selectedColor is 0.
			noColorButton = new NoColorButton(context);
			row.addView(noColorButton);
			swatchTable.addView(row);
		}

		// The ScrollView lets the grid scroll when the screen is too short for all rows.
		ScrollView sv = new ScrollView(context);
		sv.addView(swatchTable);

		setView(sv);
	}

	/**
	 * Full-width swatch with color 0 that draws a centred localized label and, at its right end, a
	 * white box crossed by a red line instead of a color fill.
	 */
	private final class NoColorButton extends ColorSwatch
	{

		private Context context;

		NoColorButton(Context context)
		{
			super(context, 0);
			this.context = context;
		}

		@Override
		protected final void onDraw(Canvas canvas)
		{
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			RectF rect = new RectF(0, 0, getWidth(), getHeight());
			rect.inset(6, 6);

			// The orange ring is drawn first with a wide stroke, so the thinner gray border drawn
			// next lies on top of it.
			if (color == selectedColor) {
				paint.setColor(0xFFFF9900);
				paint.setStrokeWidth(8);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRoundRect(rect, 5, 5, paint);
			}

			// Border with rounded corners
			paint.setColor(Color.LTGRAY);
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(rect, 5, 5, paint);

			// Text
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(swatchSize / 2);
			// ascent is negative, so (-ascent - descent) / 2 is about half the glyph height.
			// Adding it to the centre y puts the middle of the text on the middle of the
			// rectangle.
			int yText = Math.round((-paint.ascent() - paint.descent()) / 2.0f) + 1;
			canvas.drawText(context.getResources().getString(R.string.tfp_misc_no_color),
					rect.centerX(), rect.centerY() + yText, paint);

			// Icon at the right end: white box crossed by a red line
			RectF bounds = new RectF(0, 0, getWidth() - 6, getHeight());
			// Takes the rightmost swatchSize-wide square, 6 pixels in from the right edge, then
			// insets it 6 horizontally and 12 vertically to form the icon box.
			bounds = new RectF(bounds.right - swatchSize, bounds.top, bounds.right, bounds.bottom);
			bounds.inset(6, 12);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(bounds, 5, 5, paint);
			paint.setColor(Color.RED);

			paint.setStrokeWidth(3);
			paint.setStyle(Paint.Style.STROKE);
			// The red line runs from the box's bottom-left to its top-right, pulled in by half the
			// 3-pixel stroke so it stays inside the box.
			canvas.drawLine(bounds.left + 1.5f, bounds.bottom - 1.5f, bounds.right - 1.5f,
					bounds.top + 1.5f, paint);
			// Yellow Border if focused
			if (hasFocus()) {
				paint.setColor(0xFFffcc00);
				paint.setStrokeWidth(2);
				canvas.drawRoundRect(rect, 5, 5, paint);
			}
		}

		@Override
		protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// Eight swatches wide so it lines up with a full palette row, and 12 pixels taller
			// than a swatch.
			setMeasuredDimension(swatchSize * 8, swatchSize + 12);
		}
	}

	/**
	 * Square view for one palette color. It draws itself and turns touch, trackball and key input
	 * into changes of the dialog's shared selection state.
	 */
	private class ColorSwatch extends View
	{

		protected int color;

		public ColorSwatch(Context context, int color)
		{
			super(context);
			this.color = color;
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			RectF bounds = new RectF(0, 0, getWidth(), getHeight());
			bounds.inset(6, 6);

			// The 8-pixel ring is drawn before the fill, so the fill covers its inner half and
			// leaves an orange halo outside the rounded rectangle.
			if (color == selectedColor) {
				paint.setColor(0xFFFF9900);
				paint.setStrokeWidth(8);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRoundRect(bounds, 5, 5, paint);
			}

			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(bounds, 5, 5, paint);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(bounds, 5, 5, paint);
			// On the focused swatch, a yellow 2-pixel outline is drawn over the white border.
			if (hasFocus()) {
				paint.setColor(0xFFffcc00);
				paint.setStrokeWidth(2);
				paint.setStyle (Paint.Style.STROKE);
				canvas.drawRoundRect(bounds, 5, 5, paint);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			setMeasuredDimension(swatchSize, swatchSize);
		}

		@Override
		public boolean onTrackballEvent(MotionEvent event)
		{
			// Pressing the trackball commits this swatch's color at once.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				selectAndDismiss();
			}
			return super.onTrackballEvent(event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// Touch-up commits the color. Touch-down only previews it: it moves the ring and focus
			// to this swatch and plays a click. Other actions go to the default View handling.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				selectAndDismiss();
			}
			else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				selectedColor = color;
				requestFocus();
				swatchTable.invalidate();
				playSoundEffect(SoundEffectConstants.CLICK);
				return true;
			}
			else {
				return super.onTouchEvent(event);
			}

			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event)
		{
			// Enter commits this swatch's own color with no further checks.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				selectAndDismiss();
			}
			else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
				// After a D-pad move, COLORS[selectedIndex] is written into color just before
				// selectAndDismiss reads it, so the navigated color is committed rather than this
				// view's own. When the "No Color" button is focused, the current color is kept.
				if (hasNoColorOption) {
					if (noColorButton != null && !noColorButton.isFocused() && colorChanged) {
						color = COLORS[selectedIndex];
					}
				}
				else if (colorChanged) {
					color = COLORS[selectedIndex];
				}
				selectAndDismiss();
			}

			else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
				// special handling for selecting No Color option and keeping focus
				if (hasNoColorOption && selectedIndex > 0 && noColorButton != null) {
					noColorButton.setFocusable(false);
				}

				if (hasNoColorOption && noColorButton != null && noColorButton.isFocused()) {
					return super.onKeyUp(keyCode, event);
				}
				stepSelectionBack();
				// Moves one row down, for example from 0-based index 12 to 20. From the bottom
				// row, index 39 goes to the "No Color" button when it exists; any other index
				// stays put, since 35 + 8 = 43 is past the end.
				if (selectedIndex + 8 >= 0 && selectedIndex + 8 < COLORS.length) {
					moveSelection(8);
				}
				else if (hasNoColorOption && (selectedIndex + 8) >= 0
						&& selectedIndex == (COLORS.length - 1)) {
					// Last Color in Menu selected, move to No Color Option
					setFocusable(false);
					selectedColor = 0;
					selectedIndex = -1;
					if (noColorButton != null) {
						noColorButton.setFocusable(true);
						noColorButton.requestFocus();
					}
				}
				else {
					moveSelection(0);
				}
			}

			else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				// Left from the "No Color" button returns to the last color. stepSelectionBack
				// runs first only so colorChanged gets set.
				if (hasNoColorOption && selectedIndex == -1) {
					// Move from No Color Option back to the last color
					stepSelectionBack();
					selectedIndex = COLORS.length - 1;
					moveSelection(0);
				}
				else {
					// Move left as long as in Color Swatches
					stepSelectionBack();
					// Left steps through the flat index, so from the first color of a row it goes
					// to the last color of the row above. Index 0 stays put.
					if (selectedIndex - 1 >= 0 && selectedIndex - 1 < COLORS.length) {
						moveSelection(-1);
					}
					else {
						moveSelection(0);
					}
				}
			}
			else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				// do not move across when No Color button focused
				if (hasNoColorOption && noColorButton != null && noColorButton.isFocused()) {
					return super.onKeyUp(keyCode, event);
				}
				else
				// move right as long as in Color Swatches
				{
					stepSelectionBack();
					if (selectedIndex + 1 >= 0 && selectedIndex + 1 < COLORS.length) {
						moveSelection(1);
					}
					else if (hasNoColorOption && (selectedIndex + 1) >= COLORS.length) {
						// Last Color in Menu selected, move to No Color Option
						setFocusable(false);
						selectedColor = 0;
						selectedIndex = -1;
						if (noColorButton != null) {
							noColorButton.setFocusable(true);
							noColorButton.requestFocus();
						}
					}
					else {
						moveSelection(0);
					}
				}
			}
			else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
				if (hasNoColorOption && selectedIndex == -1) {
					// Move from No Color Option back to the last color
					stepSelectionBack();
					selectedIndex = COLORS.length - 1;
					moveSelection(0);
				}
				// Move up as long as in Color Swatches
				else {
					stepSelectionBack();
					// Up moves back eight places; in the top row the selection stays.
					if (selectedIndex - 8 >= 0 && selectedIndex - 8 < COLORS.length) {
						moveSelection(-8);
					}
					else {
						moveSelection(0);
					}
				}
			}
			// Every key, handled or not, also goes to the default View handling.
			return super.onKeyUp(keyCode, event);
		}

		/**
		 * This method selects the color for preview
		 * 
		 * @param numIndices
		 *            number of indices to select the next color ahead
		 */
		private void moveSelection(int numIndices)
		{
			// Only the upper bound is checked here; callers make sure the target is not negative,
			// and moveSelection(0) re-applies the current selection. The method clears this view's
			// focusability, sets selectedColor to the new color, focuses that color's swatch at
			// slot selectedIndex + 1 and redraws the table.
			if (selectedIndex + numIndices < COLORS.length) {
				setFocusable(false);
				selectedIndex += numIndices;
				selectedColor = COLORS[selectedIndex];
				swatches[selectedIndex + 1].setFocusable(true);
				swatches[selectedIndex + 1].requestFocus();
				requestFocus();
				swatchTable.invalidate();
			}
		}

		private void stepSelectionBack()
		{
			// Each D-pad handler calls this before its index arithmetic, so selectedIndex is
			// 0-based from then on.
			if (!colorChanged) {
				// On the first move, turn the 1-based swatch index into a 0-based color index
				selectedIndex--;
				colorChanged = true;
			}
		}

		private void selectAndDismiss()
		{
			// Commits this view's color, which D-pad center may have just replaced. The dialog is
			// dismissed whether or not the listener fires.
			selectedColor = color;
			requestFocus();
			swatchTable.invalidate();
			//	Only post event if color is changed
			if (listener != null && selectedColor != initialColor) {
				listener.onColorSelected(selectedColor);
			}
			dismiss();
		}
	}
}
