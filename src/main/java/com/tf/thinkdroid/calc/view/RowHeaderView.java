/*
 * Draws the row-number header beside a sheet and turns touches on it into row selection and row
 * resizing. computeWidth asks the SheetView for the visible rows, stores them in rowData and
 * scrollOffset, and sizes the header from the digit widths of the last row number; onDraw then
 * paints those rows, caching each number's Picture by row index. onPressDown resets the
 * per-gesture fields that onLongPress, onPressMove and onPressUp then read. Height changes go
 * through setRowHeight and applyRowSize, which update the Sheet's Row records and post events;
 * propertyChange reacts to such events by refreshing the selection bounds, width, zoom or picture
 * cache.
 */
package com.tf.thinkdroid.calc.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tf.base.DebugFlags;
import com.tf.common.util.algo.SparseArray;
import com.tf.cvcalc.doc.AutoFilter;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.FilterInfo;
import com.tf.cvcalc.doc.Row;
import com.tf.drawing.DrawingObject;
import com.tf.spreadsheet.doc.CellRange;
import com.tf.spreadsheet.doc.CellSelection;
import com.tf.spreadsheet.doc.util.UnitUtils;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.util.CalcUtil;
import com.tf.thinkdroid.calc.util.ShapeImageExporter;
import com.tf.thinkdroid.calc.view.data.RowCell;
import com.tf.thinkdroid.calc.view.data.RowDataList;
import com.tf.thinkdroid.calcchart.util.CVMutableEvent;
import com.tf.thinkdroid.calcchart.view.data.pane.RowOffsets;
import com.tf.thinkdroid.calcchart.view.util.PaintUtils;
import com.tf.thinkdroid.common.util.DisplayUtils;

import java.beans.PropertyChangeEvent;
import java.lang.ref.WeakReference;

public class RowHeaderView extends HeaderView {

	 /**
	  * Runs setRowHeight off the UI thread behind a progress dialog shown from the activity
	  * context; the row index is fixed at construction and the new pixel height is the single
	  * execute argument.
	  */
	 protected final class ResizeTask extends AsyncTask {
		  protected int row;
		  protected ProgressDialog progressDialog;

		  protected ResizeTask(int r){
		   row = r;
		  }
		  
		  @Override
		  protected void onPreExecute() {
		   CalcViewerActivity CalcViewer = (CalcViewerActivity) getContext();
		   progressDialog = CalcUtil.createProgressDialog(CalcViewer, null);
		   progressDialog.show();
		  };

		  @Override
		  protected Object doInBackground(Object[] params) {
		   // execute receives an Integer array, so params is cast back and its first element is
		   // the requested height in pixels.
		   Integer[] h = (Integer[]) params;
		   setRowHeight(row, h[0]);
		   return null;
		  }

		  @Override
		  protected void onPostExecute(Object result) {
		   if (progressDialog.isShowing()) {
		    progressDialog.cancel();
		   }
		  }
		 };
	
	/**
	 * Measured together in setZoom to fill digitWidths, so digitWidths[d] is the drawn width of
	 * digit d.
	 */
	private static final char[] digits = new char[] { '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9' };
	/**
	 * Minimum header width in pixels, set in setZoom as room for two zero digits plus density
	 * padding; computeWidth never returns less.
	 */
	private int headerWidth;

	/**
	 * Rows laid out in the header, replaced by each computeWidth call and read by onDraw.
	 */
	private RowDataList rowData;
	private float[] digitWidths = new float[10];

	/**
	 * Filled by getRowData with the scrolling pane's first row and how many pixels of it are
	 * scrolled out of view.
	 */
	private RowOffsets scrollOffset = new RowOffsets();

	/**
	 * Set by the cellSelectionVisibility event; when false onDraw paints no highlight.
	 */
	private boolean cellSelectionVisible = true;
	protected float downX;
	protected float downY;

	/**
	 * Set on each press unless an applied autofilter lacks flag 16; onLongPress needs it together
	 * with downTime to auto-fit on a second tap.
	 */
	protected boolean tapArmed = false;
	/**
	 * Passed to every SheetView row lookup so positions are read for this header's pane axis.
	 */
	protected int axisIndex;
	/**
	 * Ordered bounds of the highlighted rows, kept by updateSelectionRange so that start is never
	 * above end.
	 */
	protected int selectionStart;
	protected int selectionEnd;
	/**
	 * Rows under the finger: set on press, its lastRow moved during a drag, and copied into the
	 * sheet selection on release or long press.
	 */
	protected CellRange selectionRange;

	protected int doubleTapTimeout;

	/**
	 * True when a press lands on the active row of a current full-row selection with a handle
	 * showing; only then does a drag extend selectionRange.
	 */
	protected boolean selectionStarted;
	protected boolean selectable = false;
	/**
	 * Set when the press cleared a shape selection, so onPressUp refreshes the book view.
	 */
	protected boolean drawingSelected = false;

	/**
	 * All columns of the long-pressed border row, the range handed to ResizeCommand for auto-fit.
	 */
	protected CellRange resizeRange;

	protected boolean resizing;
	/**
	 * Drag-resize state: pressedRow is the border row, startRowHeight holds its top position and
	 * adjustStartHeight the position of the row after it, all in header pixels.
	 */
	protected int adjustStartHeight;
	protected int pressedRow;
	protected int startRowHeight;
	protected boolean touchMoved;

	/**
	 * Down time of the last released press, compared with the next long press's down time.
	 */
	protected long downTime;

	public RowHeaderView(Context context, int axisIndex) {
		super(context);
		this.axisIndex = axisIndex;
		selectionRange = new CellRange();
		doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
		resizeRange = new CellRange();
	}

	/**
	 * Paints each row in rowData as a band stacked from the top: optional highlight, the cached
	 * number picture, then a bottom divider; zero-height rows get only a line.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas == null || sheetView == null || sheetView.sheet == null)
			return;
		if (sheetView.bookView == null)
			return;
		if (sheetView.sheet.getViewMode() == 2)
			return;

		int width = getWidth();
		int height = getHeight();
		Paint linePaint = this.linePaint;

		RowDataList rowData = this.rowData;
		if (rowData == null) {
			return;
		}
		// An empty row list leaves the header blank before any picture work.
		int rows = rowData.count;
		if (rows <= 0) {
			return;
		}

		SparseArray pictures = pictureCache;
		Paint textPaint = this.textPaint;
		Paint highlightPaint = this.highlightPaint;

		// Range of the filtered table, or null when no filter is active; rows inside it other than
		// its first are drawn in blue.
		final CellRange selectedTables;
		{
			FilterInfo f = sheetView.sheet.filterInfo;
			if (f != null && f.isFiltered()) {
				selectedTables = f.getRange();
			}
			else {
				selectedTables = null;
			}
		}

		// Highlighting needs a tablet, an active book-view selection and visible cell selection.
		boolean selectionVisible = (cellSelectionVisible && sheetView.bookView
				.isTablet() && sheetView.bookView.selectionActive);

		boolean rtl = sheetView.sheet.isRightToLeft();
		int selectionStart = this.selectionStart;
		int selectionEnd = this.selectionEnd;
		// Starts one pixel above the view. The scrolling pane's first row is shifted by the part
		// of it scrolled out of view; frozen rows, which come first, are not.
		int firstRow = ((RowCell) rowData.cells[0]).index;
		int top = (firstRow == scrollOffset.startRow ? -scrollOffset.offset : 0) - 1;
		int saveCount = canvas.getSaveCount();
		int defaultColor = this.defaultColor;
		int i = 0;
		// If the row just before the first drawn row has no height, a line marks that hidden row
		// at the top edge.
		if (firstRow > 0) {
			if (sheetView.getRowHeight(firstRow - 1, false) <= 0) {
				canvas.drawLine(0, top + 1, width, top + 1, linePaint);
			}
		}
		while (i < rows) {
			RowCell cell = (RowCell) rowData.cells[i];
			int cellHeight = cell.height;
			// Below frozen rows the pane starts here, clipped so that it does not cover them.
			if (i > 0 && cell.index == scrollOffset.startRow) {
				// This save is left open inside the loop; restoreToCount after the loop pops it.
				canvas.save();
				canvas.clipRect(0, top + 1, width, height);
				top -= scrollOffset.offset;
			}

			// A hidden row takes no space: only a line is drawn and top is not advanced.
			if (cellHeight <= 0) {
				canvas.drawLine(0, top + 1, width, top + 1, linePaint);
				i++;
				continue;
			}

			int row = cell.index;
			if (selectionVisible) {
				if (row >= selectionStart && row <= selectionEnd) {
					CalcViewerActivity activity = (CalcViewerActivity) this.getContext();
					Sheet sheet = activity.getBook().getActiveSheet();
					AutoFilter autofilter = sheet.autoFilter;
					// With an applied autofilter, highlighting needs flag 16384; with flag 1024 as
					// well every selected row is highlighted, otherwise only while the active cell
					// is not blank.
					if (autofilter != null && autofilter.isApplied()) {
						if (autofilter.hasFlag(16384)) {
							if (autofilter.hasFlag(1024))
								canvas.drawRect(0, top + 1, width, top + cellHeight,
										highlightPaint);
							else {
								// If the selected cell is not blank, highlight
								// the row.
								CellSelection selectionRange = sheet.getSelection();
								if (!CalcUtil.isBlank(sheet.getCell(
										selectionRange.getRow(),
										selectionRange.getCol())))
									canvas.drawRect(0, top + 1, width, top
											+ cellHeight, highlightPaint);
							}
						}
					} else
						// Without an active autofilter the selected rows are
						// always highlighted
						canvas.drawRect(0, top + 1, width, top + cellHeight,
								highlightPaint);
				}
			}

			RectF rect;
			// Right-to-left sheets clip from the row top to the view bottom, other sheets only to
			// the row's own band.
			if (rtl) {
				rect = new RectF(0, top, width, height);
			} else {
				rect = new RectF(0, top, width, top + cellHeight);
			}
			canvas.save();
			canvas.clipRect(rect);

			// Pictures are cached by row index behind weak references, so the garbage collector
			// may drop them; a missing one is recorded again below.
			WeakReference<Picture> ref = (WeakReference<Picture>) pictures
					.get(cell.index);
			Picture picture = ref != null ? ref.get() : null;
			if (picture == null) {
				boolean filtered;
				if (selectedTables != null && row != selectedTables.firstRow
						&& selectedTables.containsRow(row)) {
					filtered = true;
				} else {
					filtered = false;
				}

				if (filtered) {
					textPaint.setColor(Color.BLUE);
				} else {
					textPaint.setColor(defaultColor);
				}
				// Recorded at the current header width and row height with the 1-based row number
				// centered.
				picture = new Picture();
				Canvas c = picture.beginRecording(width, cellHeight);
				PaintUtils.drawCenteredText(c, textPaint, String.valueOf(row + 1), 0, 0,
						width, cellHeight);
				ref = new WeakReference<Picture>(picture);
				// Blue pictures for filtered rows are not stored in the cache.
				if (!filtered) {
					pictures.put(cell.index, ref);
				}
			}
			// A cached picture may have been recorded at another row height, so it is scaled to
			// cellHeight with its width scaled by the same ratio and centered. Example: a 40x20
			// picture in a 30-pixel row scales by 1.5 to 60 wide; in an 80-wide header xPos is
			// (80-60)/2 = 10, so it fills x 10 to 70.
			float rateOfScale = cellHeight / (float) picture.getHeight();
			float scaledWidth = picture.getWidth() * rateOfScale;
			float xPos = (width - scaledWidth) / 2;
			int bottom = top + cellHeight;

			tempRect.set(xPos, top, width - xPos, bottom);
			canvas.drawPicture(picture, tempRect);

			// The clip is popped before the divider so the line at bottom is not cut off.
			canvas.restore();
			canvas.drawLine(0, bottom, width, bottom, linePaint);
			i++;
			top = bottom;
			continue;
		}
		// Also pops the frozen-pane clip saved in the loop; the edge line then goes on the left
		// edge for right-to-left sheets and the right edge otherwise.
		canvas.restoreToCount(saveCount);
		if (sheetView.sheet.isRightToLeft()) {
			canvas.drawLine(0, 0, 0, height, linePaint);
		} else {
			canvas.drawLine(width - 1, 0, width - 1, height, linePaint);
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
		CalcViewerActivity CalcViewer = (CalcViewerActivity)this.getContext();
		Sheet sheet = CalcViewer.getBook().getActiveSheet();
		if (sheet.isProtected())
			return;
		if(CalcViewer.isSearchExpanded()){
			return;
		}
			SheetView view = sheetView;
			resizing = false;
			// -1 when the press is not on a row border; otherwise the row that a resize would
			// change.
			int idx = view.getResizeRowAt(axisIndex, (int) e.getY());
			resizing = (idx != -1);
			if (resizing) {
				resizeRange.setColumns(0, view.sheet.getDocument().getMaxCol());
				resizeRange.extendTo(idx);
			}
			if (resizing && tapArmed) {
				// downTime comes from the previous release, so t is the gap between the two
				// presses; e.g. a 200 ms gap against a 300 ms timeout auto-fits.
				long t = e.getDownTime() - downTime;
				// A second tap on a row border auto-fits the row height.
				if (t <= doubleTapTimeout) {
					// autoFitting keeps the rowHeightAdjusting preview below from being posted.
					autoFitting = true;
					BookView bookView = ((CalcViewerActivity) getContext()).getSheetBookView();
					Workbook book = bookView.workbook;
					Sheet osheet = bookView.sheet;
					
				    CellSelection range = new CellSelection(resizeRange);		    
					range.topLeft = CalcUtil.getTopLeftIndex(osheet);
				    ResizeCommand cmd = new ResizeCommand(book);
				    cmd.execute(range);
				    // 'autofit' is one of the names propertyChange handles by recomputing width
				    // and clearing cached pictures.
				    postEvent(osheet, "autofit", null, null);
				}
				this.downX = e.getX();
				this.downY = e.getY();
				touchMoved = false;
				
				SheetView sview = sheetView;
				int row = sview.getRowIndexAt(axisIndex, (int) downY);
				int hidx = sview.getResizeRowAt(axisIndex, (int) e.getY());
				if (row <= sview.resizeThreshold && hidx < 0) {
					 return;
				} else if (hidx >= 0) {
					resizing = true;
				}
				pressedRow = hidx;
				startRowHeight = sview.getRowTop(hidx);
				int next = hidx + 1;
				// Rows in the frozen part use rowOffsets[0], others rowOffsets[1]. Example: with 3
				// frozen rows and hidx 2, next is 3 and next-1 = 2 < 3, so part 0 is used.
				int part = (sview.frozenRows && (next - 1 < sview.frozenRowCount)) ? 0: 1;
				RowOffsets ro = sview.rowOffsets[part];
				adjustStartHeight = sview.getRowPosition(next, ro.startRow, ro.offset);
				// getTop is added so the preview position is given in the parent's coordinates.
				if (!autoFitting)
					postEvent(this, "rowHeightAdjusting", null, Integer.valueOf(
							adjustStartHeight + getTop()));
				return;
			}
			
			resizing = false;
			touchMoved = false;

			// With a selection already active the long press stops here; otherwise selection mode
			// starts on non-phone devices or on API 21 and later.
			if (sheetView.bookView.selectionActive){
				return;
			} else{
						
						if(!DisplayUtils.isPhone((CalcViewerActivity)getContext()) || Build.VERSION.SDK_INT >= 21){
						// start selection
						Sheet osheet = view.sheet;
						// The sheet selection becomes the pressed rows across every column, and
						// 'selction' is posted, the name propertyChange uses to refresh the
						// highlight.
						CellSelection range = osheet.getSelection();
						CellRange selectionRange = this.selectionRange;
						int row = selectionRange.firstRow;
						selectionRange.setAnchor(row);
						range.set(selectionRange.firstRow,
								0,
								selectionRange.lastRow,
								osheet.getDocument().getMaxCol());
						int nrows = view.getVisibleRowCount();
						range.setActiveCell(row, nrows);
						postEvent(osheet, "selction", null, range);
						dispatcher.dispatch(CVMutableEvent.obtain(this, "selectionMode", null, Boolean.TRUE));
						CalcViewer.startSearchActionMode();
						}
			}
			}

	@Override
	protected final boolean onPressDown(MotionEvent e) {
		CalcViewerActivity CalcViewer = (CalcViewerActivity) getContext();
		BookView bview = sheetView.bookView;
		DrawingObject shapeRange = CalcViewer.getShapeRange();
		if (shapeRange != null && shapeRange.size() > 0) {
			ShapeImageExporter.setAllShapesSelected(shapeRange, false);
			CalcViewer.setShapeRange(null);
			drawingSelected = true;
		} else {
			drawingSelected = false;
		}

		
		SheetView view = sheetView;
		int row = view.getRowIndexAt(axisIndex, (int) e.getY());
		Sheet osheet = view.sheet;
		tapArmed = true;
		selectable = true;
		
		AutoFilter autofilter = osheet.autoFilter;

		if (autofilter != null && autofilter.isApplied()) {

			if (!autofilter.hasFlag(16))
				tapArmed = false;

			if (autofilter.hasFlag(16384)) {
				if (autofilter.hasFlag(1024))
					selectable = true;
				else {
					// Here the filter is known to be non-null and applied, so isBlank depends on
					// the row lying outside the filter's range while the filter does not cover all
					// rows; e.g. a range not containing row 50 makes isBlank true for row 50.
					boolean isBlank = (autofilter == null
							|| !autofilter.isApplied() || (!(autofilter.coversAllRows()) && (!(autofilter
							.hasRange()) || !autofilter.range.containsRow(row))));
					selectable = isBlank ? true : false;
				}
			} else
				selectable = false;
		}
		
		if(CalcViewer.isSearchExpanded()){
			selectable = false;
		}

		resizing = false;
		autoFitting = false;
		SheetView sview = sheetView;
		int idx = sview.getRowIndexAt(axisIndex, (int) e.getY());
		selectionStarted = false;
		CellRange selectionRange = this.selectionRange;
		// selectionRange is given every column and extended to the pressed row; onPressMove later
		// replaces only its lastRow.
		selectionRange.setColumns(0, osheet.getDocument().getMaxCol());
		selectionRange.extendTo(idx);

		// A drag may extend the selection only when it starts on the active row of a current
		// full-row selection and a selection handle is visible.
		if (selectable && CalcViewer.actionMode != null && !CalcViewer.isSearchExpanded()) {
			if (bview.startHandleVisible || bview.endHandleVisible) {
				CellSelection range = osheet.getSelection();
				CellRange selRange = range.getRange();
				if (selRange.isRowSelection(osheet) && range.getRow() == idx)
					selectionStarted = true;
			}
		}
		return true;
	}

	@Override
	protected final boolean onPressMove(MotionEvent e) {
		if (selectionStarted) {
			int idx = sheetView.getRowIndexAt(axisIndex, (int) e
					.getY());
			CellRange selectionRange = this.selectionRange;
			// An event is posted only when the row under the finger changes.
			if (selectionRange.lastRow != idx) {
				selectionRange.lastRow = idx;
				int count = sheetView.getVisibleRowCount();
				CellRange adjustRange = new CellRange(idx, count, idx, count);
				postEvent(this, "selectionAdjusting", null, 
						new Object[] { adjustRange, new CellSelection(selectionRange) });
			}
		}
		if (DebugFlags.isEnabled())
			Log.i("Calcdroid", "moved x " + (int) e.getX() + " y " + (int) e.getY());
		
		if (resizing) {
			int move = (int) (e.getY() - downY);
			// The adjusted position never passes the row's start
			int h = adjustStartHeight + move;
			// Example: adjustStartHeight 120 and a drag of -50 gives 70; with startRowHeight 100
			// it is raised to 100.
			if (h <= startRowHeight) {
				h = startRowHeight;
			}

			Integer height = h;
			postEvent(this, "rowHeightAdjusting", null, Integer.valueOf(height + getTop()));
		} else if (!touchMoved) {
			
			AutoFilter autoFilter = sheetView.bookView.workbook.getActiveSheet().autoFilter;
			// With an applied autofilter the move is not measured, so touchMoved stays false.
			if (autoFilter != null && autoFilter.isApplied())
				return true;               
			float i = e.getX() - downX;
			float j = e.getY() - downY;
			// The distance is truncated to an int before the comparison.
			if ((int) Math.hypot(i, j) >= touchSlop)
				touchMoved = true;
		}
		return true;
	}

	/**
	 * Applies a height in twips to rows startRow through endRow inclusive: zero or less hides them
	 * and posts hiddenAttributeChanged with the full-width range; a positive height unhides them,
	 * marks the height custom and posts one sizeChanged.
	 */
	private void applyRowSize(int startRow, int endRow, short h) {
		Sheet osheet = sheetView.sheet;
		if (h <= 0) {
			for (int index = startRow; index <= endRow; ++index) {
				Row rinfo = osheet.getRowInfo(index);
				// Rows with no Row yet get one, so every row in the range is affected.
				if (rinfo == null)
					rinfo = osheet.getRowInfo(index);
				if (!rinfo.isHidden())
					rinfo.setHidden(true);
			}
			CellSelection range = new CellSelection(startRow, 0, endRow, osheet.getDocument().getMaxCol());
			postEvent(osheet, "hiddenAttributeChanged", null, range);

		} else {
			for (int index = startRow; index <= endRow; ++index) {
				Row rinfo = osheet.getRowInfo(index);
				if (rinfo == null)
					rinfo = osheet.getRowInfo(index);
				if (rinfo.isHidden())
					rinfo.setHidden(false);
				
				rinfo.setCustomHeight(true);
				rinfo.setHeight(h);
			}
			postEvent(osheet, "sizeChanged", null, null);
		}
	}

	@Override
	protected final boolean onPressUp(MotionEvent e) {

		BookView bview = sheetView.bookView;
		try {
			// Saved for the double-tap test in the next onLongPress.
			downTime = e.getDownTime();
			if (bview.selectionActive && !resizing && (selectionStarted || selectable)) {
				SheetView view = sheetView;
				Sheet osheet = view.sheet;
				CellSelection range = osheet.getSelection();
				CellRange selectionRange = this.selectionRange;
				int row = selectionRange.firstRow;
				selectionRange
						.setAnchor(row);
				range.set(selectionRange.firstRow,
						0,
						selectionRange.lastRow,
						osheet.getDocument().getMaxCol());
				int nrows = view.getVisibleRowCount();
				range.setActiveCell(row, nrows);
				postEvent(osheet, "selction", null, range);
			}

			float y = e.getY();

			if (resizing) {
				Integer height;
				height = null;
				// rowHeightAdjusted is posted with no height to end the preview.
				postEvent(this, "rowHeightAdjusted", null, height);
				// Example: a 40-pixel row released 15 pixels below downY passes 55 pixels to
				// setRowHeight; a zero move changes nothing.
				int move = (int) (y - downY);
				if (move != 0) {
					SheetView sview = sheetView;
					int idx = pressedRow;
					CellRange range = sview.sheet.getSelection().getRange();
					
					int end = range.lastRow;
					int start =  range.firstRow;
					// Large selections are resized in the background
					if (end - start + 1 > 1000) {
						// Example: a selection of rows 0 to 1499 holds 1500 rows and goes to
						// ResizeTask.
						new ResizeTask(idx)
								.execute(new Integer[] { sheetView.getRowHeight(idx, false) + move });
					} else {
						setRowHeight(idx, (sheetView.getRowHeight(idx, false) + move));
					}
				}
			}

		} catch (Exception localException) {
		
		} finally {
			// In finally, so a cleared shape selection is repainted even when the handler threw.
			if (drawingSelected) {
				bview.refresh(true);
			}
		}
		return true;
	}

	/**
	 * Converts a pixel height to twips at the current zoom and applies it to the whole selection
	 * when index lies inside a full-row selection, otherwise to that row alone. Example: size 60
	 * at zoom 2.0 gives toTwips(30.0). The cast to short wraps values above 32767.
	 */
	protected final void setRowHeight(int index, int size) {
		Sheet sheet = sheetView.sheet;

		CellRange selection = sheet.getSelection().getRange();
		int startRow = selection.firstRow;
		int endRow = selection.lastRow;
		if (index >= startRow && index <= endRow && selection.isRowSelection(sheet)) {
			short h = (short) (int) UnitUtils.toTwips((double) size
					/ sheetView.zoom);
			applyRowSize(startRow, endRow, h);
			// Layout is requested only when the changed rows start before the sheet's last row.
			if (startRow < sheet.getLastRow())
				requestLayout();
		} else {
			short h = (short) (int) UnitUtils.toTwips((double) size
					/ sheetView.zoom);
			applyRowSize(index, index, h);
			if (index < sheetView.sheet.getLastRow())
				requestLayout();
		}
	}

	@Override
	public boolean onLongClick(View arg0) {
		// Long clicks are consumed here; long presses are handled in onLongPress.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is taken as given; width follows from it, because the visible rows, and so the
		// widest number, depend on height.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = computeWidth(height);
		setMeasuredDimension(width, height);
	}

	@Override
	public final void setSheetView(SheetView view) {
		super.setSheetView(view);
		// Zoom is applied first so digitWidths and headerWidth are measured before the selection
		// and width are refreshed.
		setZoom(view.zoom);
		CellSelection range = view.sheet.getSelection();
		CellRange selectionRange = range.getRange();
		updateSelectionRange(selectionRange);
		int height = getHeight();
		updateWidth(height);
		invalidate();
	}

	@Override
	protected int getSuggestedMinimumWidth() {
		return headerWidth;
	}

	/**
	 * Also refreshes rowData and scrollOffset, which onDraw reads. The width is the sum of digit
	 * widths of the last visible row's 1-based number plus padding; e.g. last index 1234 gives
	 * 1235, summing the widths of 5, 3, 2 and 1.
	 */
	public final int computeWidth(int height) {
		RowDataList rdlist = sheetView.getRowData(axisIndex, height,
				scrollOffset);
		rowData = rdlist;
		int lastRow;
		if (rdlist != null && rdlist.count > 0) {
			RowCell c = (RowCell) rdlist.last();
			lastRow = c.index;
		} else {
			lastRow = 0;
		}

		int x = lastRow + 1;
		if (x < 0)
			throw new IllegalArgumentException("negative number: " + x);

		float width = 0;
		if (x == 0) {
			width = digitWidths[0];
		} else {
			float[] digitWidths = this.digitWidths;
			do {
				width += digitWidths[x % 10];
				x /= 10;
			} while (x > 0);
		}

		// Example: digit widths summing to 30.0 at density 2 give (int)(30 + 4 + 0.5) = 34, plus 1
		// = 35.
		int w = (int) (width + 2 * sheetView.density + 0.5f) + 1;
		return (w < headerWidth) ? headerWidth : w;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		invalidate();
	}

	@Override
	protected final void setZoom(float zoom) {
		super.setZoom(zoom);
		textPaint.getTextWidths(digits, 0, 10, digitWidths);
		// Example: a zero digit 8 pixels wide at density 1.5 gives (int)(2 * 9.5 + 0.5) = 19, plus
		// 1 = 20.
		headerWidth = (int) ((2 * (digitWidths[0] + sheetView.density)) + 0.5f) + 1;
		int height = getHeight();
		updateWidth(height);
		invalidate();
	}

	/**
	 * Layout is requested only when the width changes, after which onMeasure runs computeWidth
	 * again.
	 */
	private void updateWidth(int height) {
		int width = computeWidth(height);
		if (getWidth() != width)
			requestLayout();
	}

	/**
	 * Orders the bounds so a range dragged upward, e.g. firstRow 9 and lastRow 4, gives
	 * selectionStart 4 and selectionEnd 9.
	 */
	private void updateSelectionRange(CellRange range) {
		int v1 = range.firstRow;
		int v2 = range.lastRow;
		if (v2 >= v1) {
			selectionStart = v1;
			selectionEnd = v2;
		} else {
			selectionStart = v2;
			selectionEnd = v1;
		}
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		String eventName = e.getPropertyName();
		if (attached && sheetView != null && !sheetView.isBusy()) {
		} else if ("activeSheet".equals(eventName)) {
			// Cached pictures are keyed by row index only, so they are dropped when the sheet
			// changes.
			pictureCache.clear();
			return;
		} else if ("movedBy".equals(eventName) || "x".equals(eventName)
				|| "y".equals(eventName) || "rowTop".equals(eventName)
				|| "colLeft".equals(eventName)) {
			if (!attached) {
				int height = getHeight();
				updateWidth(height);
				invalidate();
			}
			return;
		} else if ("selectionAdjusting".equals(eventName)) {
			// The new value is the Object array posted by onPressMove, with the CellSelection as
			// element 1.
			Object[] args = (Object[]) e.getNewValue();
			CellSelection range = (CellSelection) args[1];
			updateSelectionRange(range.getRange());
			int height = getHeight();
			updateWidth(height);
			invalidate();
			return;
		} else if ("selction".equals(eventName)) {
			CellSelection range = sheetView.sheet.getSelection();
			CellRange selectionRange = range.getRange();
			updateSelectionRange(selectionRange);
			int height = getHeight();
			updateWidth(height);
			invalidate();
			return;
		} else if ("zoom".equals(eventName) || "pivotZoomAdjusting".equals(eventName) || "pivotZoomAdjusted".equals(eventName) ) {
			// For these three names the new value must be a Float.
			float zoom = ((Float) e.getNewValue()).floatValue();
			setZoom(zoom);
			return;
		} else if ("cellSelectionVisibility".equals(eventName)) {
			boolean visible = ((Boolean) e.getNewValue()).booleanValue();
			// Only an actual change of visibility triggers a redraw.
			if (visible != cellSelectionVisible) {
				cellSelectionVisible = visible;
				int height = getHeight();
				updateWidth(height);
				invalidate();
			}
			return;
		} else if ("sizeChanged".equals(eventName) || "hiddenAttributeChanged".equals(eventName)
				|| "autofit".equals(eventName) || "cellDataShifted".equals(eventName) 
				|| "cellData".equals(eventName) || "cellFormat".equals(eventName) 
				|| "activeSheet".equals(eventName)) {
			int height = getHeight();
			updateWidth(height);
			invalidate();
			// Row heights, content or formats may have changed, so cached pictures are dropped and
			// recorded again at the next draw.
			pictureCache.clear();
			return;
		} else if ("autoFilterApplied".equals(eventName)) {
			// Clearing lets filtered rows be drawn in blue, since pictures recorded before
			// filtering use the default color.
			pictureCache.clear();
			return;
		} else if ("appStoped".equals(eventName)) {
			pictureCache.clear();
			return;
		}
	}
}
