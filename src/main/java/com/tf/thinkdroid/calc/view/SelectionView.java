/*
 * Paints the cell selection over the sheet as a cross-hatched fill with a border and drag handles.
 * setRange stores the bounding area of all selected areas in range. Its CellSelection overload
 * also sets formulaRange to the first area, narrowed to the protection manager's selectable area
 * when there is one. onDraw converts both areas to view pixels through bookView.viewport and
 * mirrors them for right-to-left sheets. It then picks a handle layout for whole-column, whole-row
 * or ordinary selections. During cell editing or outside selection mode it draws only the hatched
 * fill of range.
 */
package com.tf.thinkdroid.calc.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.View;

import com.tf.cvcalc.doc.ObjectDrawing;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.ProtectionManager;
import com.tf.spreadsheet.doc.CellSelection;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.drawing.view.PaintFactory;

/**
 * Draws the current cell selection and its handles.
 */
public class SelectionView extends View {

	/**
	 * Supplies the viewport, sheet, workbook and handle-drag flags that onDraw reads; it is never
	 * reassigned.
	 */
	protected final BookView bookView;
	
	/**
	 * drawRangeRect fills with this paint; its shader tiles the 10x10 crossed-line bitmap built in
	 * the constructor.
	 */
	protected Paint fillPaint;
	protected Paint borderPaint;
	
	/**
	 * View-pixel rectangle of range; onDraw recomputes it on every draw and then shifts, mirrors
	 * and widens it in place.
	 */
	protected Rect rangeRect;
	protected CellArea range;
	/**
	 * Selectable part of the first selection area and its view rectangle; only the CellSelection
	 * overload of setRange updates formulaRange.
	 */
	protected Rect formulaRect;
	protected CellArea formulaRange;
	
	/**
	 * Radii in pixels (7, 8 and 6 dp scaled by density). A handle whose drag flag on bookView is
	 * set gets the large radius plus an inner circle.
	 */
	protected float handleRadius;
	protected float handleRadiusLarge;
	
	protected float innerHandleRadius;
	
	protected Paint innerHandlePaint = null;
	
	protected Paint handlePaint = null;
	protected Paint formulaHandlePaint = null;
	
	/**
	 * Copy of rangeRect taken before the right-to-left mirroring and the 8-pixel extension; the
	 * extension checks compare against it.
	 */
	protected Rect selectionRect = new Rect();
	
	public SelectionView(BookView pBookView, Context context) {
		super(context);
		bookView = pBookView;
		
		final Resources resources = getResources();		
		
		// The hatch is drawn with a 1 dp stroke in the selection-box color. Two diagonals across a
		// 10x10 bitmap, repeated in both directions by the shader, give a cross pattern.
		Paint linePaint = PaintFactory.createPaint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(resources.getColor(R.color.calc_selection_box));
		linePaint.setStrokeWidth(1.0f * context.getResources().getDisplayMetrics().density);
		
		Bitmap fillBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		Canvas fillCanvas = new Canvas(fillBitmap);
		
		fillCanvas.drawLine(0, 0, fillCanvas.getWidth() - 1, fillCanvas.getHeight() - 1, linePaint);
		fillCanvas.drawLine(fillCanvas.getWidth() - 1, 0, 0, fillCanvas.getHeight() - 1, linePaint);		
		
		BitmapShader fillPattern = new BitmapShader(fillBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		fillPaint = PaintFactory.createPaint();
		fillPaint.setStyle(Paint.Style.FILL);	
		fillPaint.setShader(fillPattern);		
		
		borderPaint = PaintFactory.createPaint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(resources.getColor(R.color.calc_selection_handle));
		
		// The border is 2 dp wide, for example 4 pixels at density 2.0.
		float borderStrokeWidth = 2.0f * context.getResources().getDisplayMetrics().density;
		borderPaint.setStrokeWidth(borderStrokeWidth);
		
		range = new CellArea();
		rangeRect = new Rect();
		
		formulaRange = new CellArea();
		formulaRect = new Rect();
		
		// The handle sizes come from the window's display metrics, so context must be an Activity
		// or the cast throws ClassCastException.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		handleRadius = 7f * metrics.density;
		handleRadiusLarge = 8f * metrics.density;		
		innerHandleRadius = 6f * metrics.density;
		
		handlePaint = PaintFactory.createPaint();
		handlePaint.setStyle(Paint.Style.FILL);
		handlePaint.setColor(resources.getColor(R.color.calc_selection_handle));
		
		handlePaint.setAntiAlias(true);
		
		formulaHandlePaint = PaintFactory.createPaint();
		formulaHandlePaint.setStyle(Paint.Style.FILL);
		formulaHandlePaint.setColor(resources.getColor(R.color.calc_selection_formula_handle));
		
		formulaHandlePaint.setAntiAlias(true);
		
		innerHandlePaint = PaintFactory.createPaint();
		innerHandlePaint.setStyle(Paint.Style.FILL);
		innerHandlePaint.setColor(resources.getColor(R.color.calc_inner_selection_handle));
		
		innerHandlePaint.setAntiAlias(true);
		
	}
	
	/**
	 * Copies the four bounds into the existing range object instead of keeping newRange, so later
	 * changes to the caller's area do not move the drawing. A null argument collapses range
	 * through setCell(0, 0).
	 */
	public void setRange(CellArea newRange) {
		
		if (newRange == null) {
			range.setCell(0, 0);
		} else {
			range.set(newRange.firstRow, newRange.firstCol, newRange.lastRow, newRange.lastCol);
		}
	}
	
	/**
	 * Sets range from the bounding area of every selected area, then sets formulaRange from the
	 * first area. With no bookView, workbook or active sheet it returns after setting range and
	 * leaves formulaRange as it was.
	 */
	public void setRange(CellSelection selectionArea) {
		
		setRange(selectionArea.getBoundingArea());
		
		Workbook wb = null;
		Sheet sheet = null;
		if (bookView == null) {
			wb = null;
		} else {
			wb = bookView.workbook;
		}
		
		if (wb == null) {
			sheet = null;
		} else {
			sheet = wb.getActiveSheet();
		}
		
		if (bookView == null || wb == null || sheet == null) {
			return;
		}
		
		final ProtectionManager protectionManager = sheet.protectionManager;
		
		CellArea selectableArea = null;
		// A NullPointerException from this lookup, for example when protectionManager is null, is
		// handled the same way as having no selectable area.
		try {
			selectableArea = protectionManager.getSelectableArea(selectionArea.getFirstArea());
		} catch (NullPointerException e) {
			// no selectable area: the whole active area is used
		}
		
		// A selectable area from the protection manager narrows formulaRange; otherwise
		// formulaRange copies the whole first area.
		if (selectableArea != null) {
			formulaRange.copyFrom(selectableArea);
			return;
		}
		
		formulaRange.copyFrom(selectionArea.getFirstArea());
	}

	/**
	 * Fills selectionRect with the hatch and returns true, or returns false when the rectangle is
	 * empty. For right-to-left sheets it first mirrors the rectangle in place about the view width
	 * minus the right inset, so the caller's Rect stays mirrored. Example: width 1000, inset 40,
	 * left 100 and right 300 become left 660 and right 860.
	 */
	private boolean drawRangeRect(Canvas canvas, Rect selectionRect) {
		
		if (selectionRect.isEmpty()) {
			return false;
		}
		
		boolean rtl = bookView.sheet.isRightToLeft();
		if (rtl) {
			int left = selectionRect.left;
			int right = selectionRect.right;
			selectionRect.left = bookView.getWidth() - bookView.getRightInset() - (right + 0);
			selectionRect.right = bookView.getWidth() - bookView.getRightInset() - (left + 0);
		}
		
		// Adding 1 to right and bottom makes the fill cover the pixel column and row at those
		// edges, which drawRect would otherwise leave out.
		canvas.drawRect(
				selectionRect.left, selectionRect.top, selectionRect.right + 1, selectionRect.bottom + 1,
				fillPaint);
		
		return true;
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		Rect rangeRect = this.rangeRect;
		// range is converted to view pixels and then moved one pixel up and to the left.
		bookView.viewport.toViewRect(range, rangeRect);
		rangeRect.offset(-1, -1);
		
        // For a whole-column selection, the bottom edge becomes heightOf(3) + heightOf(1) instead
        // of the converted edge. For a whole-row selection, the right edge becomes widthOf(3) +
        // widthOf(2).
        if(bookView.sheet.getSelection().getArea(0).isWholeColumn(bookView.workbook)) {
        	rangeRect.bottom = bookView.heightOf(3) + bookView.heightOf(1);
        }
		
        if(bookView.sheet.getSelection().getArea(0).isWholeRow(bookView.workbook)) {
        	rangeRect.right = bookView.widthOf(3) + bookView.widthOf(2);
        }
        
        Sheet sheet = bookView.workbook.getActiveSheet();
		ObjectDrawing objectDrawing = sheet.objectDrawing;
		
		// While an object drawing is active, nothing is drawn unless it has state 16384. If it
		// lacks state 1024, nothing is drawn when the active cell's format is locked.
		if(objectDrawing != null && objectDrawing.isActive()) {
			if (!objectDrawing.hasState(16384)) return;
			if (!objectDrawing.hasState(1024)) {
				CellSelection selectArea = sheet.getSelection();
				if (sheet.getCellFormat(sheet.getFormatIndex(selectArea.getActiveRow(), selectArea.getActiveColumn())).isLocked()) return;
			}
		}
		
		// A sheet whose visibility value is 2 gets no selection drawing.
		if(sheet.getVisibility() == 2) return;
        selectionRect.set(rangeRect);
        
		if (!((CalcViewerActivity) getContext()).isCellEditing() && bookView.selectionMode) {
			
			// firstScreen marks a whole-column selection and lastScreen a whole-row one; when both
			// are true (every row and column), no handles are drawn.
			boolean firstScreen = bookView.sheet.getSelection().getArea(0).isWholeColumn(bookView.workbook);
			boolean lastScreen = bookView.sheet.getSelection().getArea(0).isWholeRow(bookView.workbook);
			
			if (!rangeRect.isEmpty()) {
				
				// Draw the selectable part of the selection, which may be smaller than the selection.
				Rect rtlFormulaRect = this.formulaRect;
				// formulaRect is converted the same way and hatched before the border, so the
				// border lies on top of the fill.
				bookView.viewport.toViewRect(formulaRange, rtlFormulaRect);
				rtlFormulaRect.offset(-1, -1);
				int restoreCount = -1;
				
				if (!rtlFormulaRect.isEmpty()) {
					restoreCount = canvas.save();
					drawRangeRect(canvas, rtlFormulaRect);
				}
				
				//Draw selection range
				
				boolean rtl = bookView.sheet.isRightToLeft();
				// Mirrors rangeRect with the same formula as drawRangeRect; it stays mirrored for
				// the handle positions below.
				if (rtl) {
					int temp = rangeRect.left;
					rangeRect.left = bookView.getWidth() - bookView.getRightInset() - (rangeRect.right + 0);
					rangeRect.right = bookView.getWidth() - bookView.getRightInset() - (temp + 0);
				}
				
				if (restoreCount >= 0) {
					canvas.restoreToCount(restoreCount);
				}

				if (bookView.sheet.isRightToLeft()) {
					canvas.drawRect(rangeRect, borderPaint);
				} else {
					canvas.drawRect(rangeRect, borderPaint);
				}
			}
			
			if (!rangeRect.isEmpty()) {
				// extend the rectangle past the last column or row
				if (!bookView.workbook.getActiveSheet().isExtendedGrid() && selectionRect.right == bookView.widthOf(bookView.getGridLimits().lastIndex()) - 1) {
					rangeRect.right += 8;
				} else if (!bookView.workbook.getActiveSheet().isExtendedGrid() && selectionRect.bottom == bookView.heightOf(bookView.getGridLimits().lastIndex()) - 1) {
					rangeRect.bottom += 8;
				}
				
				final Viewport scroll = bookView.viewport;

				if (!firstScreen || !lastScreen) {
					
					// The side handles sit at y = bottom / 2 (integer division, so 801 gives 400).
					// The left handle is drawn only if its circle stays right of x = 0 or the
					// viewport's left screen index is 0.
					if (firstScreen) {
						// handles at the left and right edges
						
						if (!bookView.rightHandleActive && !bookView.leftHandleActive) {
							canvas.drawCircle(rangeRect.right, rangeRect.bottom / 2, handleRadius, handlePaint);
							if (rangeRect.left - handleRadius > 0 || scroll.getLeftScreenIndex() == 0) {
								canvas.drawCircle(rangeRect.left, rangeRect.bottom / 2, handleRadius, handlePaint);
							}
						} else {
							// While either side handle is being dragged, both are drawn at the
							// large radius with an inner circle in the inner-handle color.
							canvas.drawCircle(rangeRect.right, rangeRect.bottom / 2, handleRadiusLarge, handlePaint);
							canvas.drawCircle(rangeRect.right, rangeRect.bottom / 2, innerHandleRadius, innerHandlePaint);
							if (rangeRect.left - handleRadiusLarge > 0 || scroll.getLeftScreenIndex() == 0) {
								canvas.drawCircle(rangeRect.left, rangeRect.bottom / 2, handleRadiusLarge, handlePaint);
								canvas.drawCircle(rangeRect.left, rangeRect.bottom / 2, innerHandleRadius, innerHandlePaint);
							}
						}
					} else if (lastScreen) {
						// handles at the top and bottom edges
						
						if (!bookView.topHandleActive && !bookView.bottomHandleActive) {
						
							// Handles sit at x = right / 2. The top one is skipped when its circle
							// would cross y = 0, unless the viewport's top screen index is 0.
							if (rangeRect.top - handleRadius > 0 || scroll.getTopScreenIndex() == 0) {
								canvas.drawCircle(rangeRect.right / 2, rangeRect.top, handleRadius, handlePaint);
							}
							
							canvas.drawCircle(rangeRect.right / 2, rangeRect.bottom, handleRadius, handlePaint);
						} else {
							if (rangeRect.top - handleRadiusLarge > 0 || scroll.getTopScreenIndex() == 0) {
								canvas.drawCircle(rangeRect.right / 2, rangeRect.top, handleRadiusLarge, handlePaint);
								canvas.drawCircle(rangeRect.right / 2, rangeRect.top, innerHandleRadius, innerHandlePaint);
							}
							
							canvas.drawCircle(rangeRect.right / 2, rangeRect.bottom, handleRadiusLarge, handlePaint);
							canvas.drawCircle(rangeRect.right / 2, rangeRect.bottom, innerHandleRadius, innerHandlePaint);
						}
					} else {
						// handle at the bottom corner
						
						if (bookView.cornerHandleActive) {

							if (bookView.sheet.isRightToLeft()) {
								canvas.drawCircle(rangeRect.left, rangeRect.bottom, handleRadius, handlePaint);
							} else {
								canvas.drawCircle(rangeRect.right, rangeRect.bottom, handleRadius, handlePaint);
							}
							
						} else {
							if (bookView.sheet.isRightToLeft()) {
								canvas.drawCircle(rangeRect.left, rangeRect.bottom, handleRadius, handlePaint);
							} else {
								canvas.drawCircle(rangeRect.right, rangeRect.bottom, handleRadius, handlePaint);
							}
						}
					}
				}
			}
		} else {
			// During cell editing or outside selection mode, only the hatched fill is drawn, with
			// no border or handles.
			drawRangeRect(canvas, rangeRect);
		}
	}
	
}
