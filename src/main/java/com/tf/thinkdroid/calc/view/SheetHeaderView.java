/*
 * Draws the sheet header box and turns a long press on it into a select-all of the active sheet.
 * Touches go to a GestureDetector, and onLongPress is its only callback that acts. It sets the
 * selection to the whole sheet, fires a selection event and a selection-mode event through
 * eventNotifier, and then starts search action mode. setEventNotifier must therefore be called
 * before any long press arrives.
 */
package com.tf.thinkdroid.calc.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tf.cvcalc.doc.Sheet;
import com.tf.spreadsheet.doc.CellSelection;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.calcchart.util.CVMutableEvent;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.drawing.view.PaintFactory;

/**
 * Header view of the sheet; a long press on it selects the whole sheet.
 */
public class SheetHeaderView extends View implements GestureDetector.OnGestureListener {

	protected BookView bookView;
	protected Paint linePaint;
	protected com.tf.thinkdroid.calcchart.EventNotifier eventNotifier;

	
	public SheetHeaderView(Context context, BookView pBookView) {
		super(context);
		bookView = pBookView;
		
		final Resources resources = getResources();
		setDrawingCacheEnabled(true);		
		setBackgroundColor(resources.getColor(R.color.calc_header_color_background));
		
		linePaint = PaintFactory.createPaint();
		linePaint.setColor(resources.getColor(R.color.calc_header_color_line));
		
		gestureDetector = new GestureDetector(context, this);
	}
	
	/**
	 * Returns true for every event so the view keeps getting the rest of the gesture, which lets
	 * the detector see a press held long enough.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The default drawing is skipped for sheets with visibility value 2; the border lines are
		// drawn either way.
		if (bookView.workbook.getActiveSheet().getVisibility() != 2) {
			super.onDraw(canvas);
		}
		int right = getWidth() - 1;
		int bottom = getHeight() - 1;	
		
		boolean rtl = ((CalcViewerActivity) getContext()).getBook().getActiveSheet().isRightToLeft();
		
		// Right-to-left sheets also get a line on the left edge; otherwise only the bottom, right
		// and top lines are drawn.
		if (rtl) {
			canvas.drawLine(0, 0, 0, bottom, linePaint);
		}
		
		// right is width - 1, so ending at right + 1 lets the bottom line reach the last pixel
		// column.
		canvas.drawLine(0, bottom, right + 1, bottom, linePaint);
		canvas.drawLine(right, 0, right, bottom, linePaint);
		canvas.drawLine(0, 0, right, 0, linePaint);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX,
			float velocityY) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent event) {
		CalcViewerActivity activity = (CalcViewerActivity) getContext();
		
		// A long press does nothing while search is expanded, while already in selection mode, or
		// on low-end devices below API 21.
		if (activity.isSearchExpanded()) {
			return;
		}
		
		if (FileTypes.isLowEndDevice(activity) &&  Build.VERSION.SDK_INT < 21) {
			return;
		}
		
		if (activity.getSheetBookView().selectionMode) {
			return;
		}
		
		Sheet sheet = activity.getSheetBookView().sheet;
		CellSelection selection = sheet.getSelection();	

		// The selection spans row and column 0 to the sheet's maximum row and column, with the
		// active cell at the top-left.
		selection.setArea(0, 0, sheet.getLimits().getMaxRow(), sheet.getLimits().getMaxColumn());
		selection.setActiveCell(0, 0);
		
		// Each event object is recycled right after it is fired. The second event puts the view
		// into selection mode before search action mode starts.
		CVMutableEvent selectionEvent = CVMutableEvent.obtain(sheet, "selction", null, selection);
		eventNotifier.fireEvent(selectionEvent);
		selectionEvent.recycle();
			
		selectionEvent = CVMutableEvent.obtain(this, "selectionMode", null, true);
		eventNotifier.fireEvent(selectionEvent);
		selectionEvent.recycle();
		activity.startSearchActionMode();		
	}

	private GestureDetector gestureDetector;

	@Override
	public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}
	
	public void setEventNotifier(final com.tf.thinkdroid.calcchart.EventNotifier eventNotifier) {
		this.eventNotifier = eventNotifier;
	}
}
