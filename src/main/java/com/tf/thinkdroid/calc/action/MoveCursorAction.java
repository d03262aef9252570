/*
 * Moves the active cell of the shown sheet one step for a D-pad key code passed in the action
 * arguments under "moveKeyCode". For each direction, doIt first widens the start to the edge of
 * any merged area using resolveTarget. It then steps past hidden rows or columns up to the sheet
 * limits and, except for down, asks isMoveAllowed before handing the target cell to moveSelection.
 * moveSelection selects the cell, or the merged area covering it, and scrolls the book view there.
 * The selection field is overwritten before each merged-area lookup, and a property-change event
 * goes to the viewer activity only after a move.
 */
package com.tf.thinkdroid.calc.action;

import android.view.KeyEvent;

import com.tf.cvcalc.doc.Sheet;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.CellSelection;
import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.view.BookView;
import com.tf.thinkdroid.calcchart.util.CVMutableEvent;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.TFActivity;

public final class MoveCursorAction extends CalcMenuAction
{
    /**
     * Scratch area for the merged-area lookups in the up, down and left cases. It is set right
     * before each findMergedArea call, so nothing carries over between key presses.
     */
    private CellArea selection = new CellArea();

    public MoveCursorAction(final TFActivity activity, int menuId) {
        super(activity, menuId);
    }

    @Override
    protected final void doIt(Action.ActionArgs param) {
    	    	
    	// With no arguments there is no key code to read, so nothing moves and no event is sent.
    	if( param == null ) { 
    		return; 
    	}
    	
        // A key code other than the four D-pad directions falls to default and leaves the
        // selection untouched.
        int mode = (Integer)param.get("moveKeyCode");
        boolean isCursorMoved = false;
        
        Sheet sheet;
        CalcViewerActivity activity;
        
        BookView view = getCalcActivity().getSheetBookView();

        switch(mode) {
	        case KeyEvent.KEYCODE_DPAD_UP : {
	        	sheet = view.sheet;
	        	
	        	CellSelection option = sheet.getSelection();
	        	// pc holds the active row and pr the active column; they are passed to
	        	// resolveTarget and isMoveAllowed in that order.
	        	int pc = option.getActiveRow();
	            int pr = option.getActiveColumn();
	        	
	            // Attempt to get the current selected range, either the merged
	            // range or the list range
	            int top = resolveTarget(sheet, pc, pr, true, false);
	            
	            // retrieve the first selected area
	            int left = option.getFirstArea().firstCol;
	            int right = option.getFirstArea().lastCol;
	            // The lookup spans the start row across the first selected area's columns, so a
	            // merged block touching any of those columns moves the start to its first row.
	            selection.set(top, left, top, right);
	            CellArea range = sheet.findMergedArea(selection);
	            
	            int cr = top;
	            if ( !(range == null) ) {
	            	
	            	if (range.firstRow >= 0) {
	            		cr = range.firstRow;
	            	}
	            }
	            
	            int N = cr;
	            
	            // Walks upward from the row above the start and stops at the first visible row;
	            // row 0 is taken without checking whether it is hidden. Example: start row 5 with
	            // rows 4 and 3 hidden stops at row 2; start row 0 gives -1, clamped to 0.
	            for (cr = N - 1; ; cr--) {
	            	
		            if (cr <= 0) {
		            	cr = 0;
		                break;
		            }
		            
	           	 	if ( !sheet.isRowHidden(cr) ) { // if the row is not hidden,
	            		break;
	            	}
	            	
	            }
	            
	            // A move happens when isMoveAllowed returns false: no merged area covers the
	            // start, the target lies outside it, or start and target are the same cell on a
	            // sheet edge.
	            if ( !isMoveAllowed(sheet, top, pr, cr, pr) ) {
	            	
	            	moveSelection(sheet, option, new CellArea(cr, pr, cr, pr));
	            	isCursorMoved = true;
	            }
	            break;
	        }
	        
	        case KeyEvent.KEYCODE_DPAD_DOWN : {
	        	
	        	sheet = view.sheet;
	        	CellSelection option = sheet.getSelection();
	    		
	        	int pc = option.getActiveRow();
	            int pr = option.getActiveColumn();
	            
	            // Attempt to get the current selected range
	            int y = resolveTarget(sheet, pc, pr, true, true);
	                        
	            // retrieve the first selected area
	            int left = option.getFirstArea().firstCol;
	            int right = option.getFirstArea().lastCol;
	            // The start is the last row of any merged area at the active cell. If a merged
	            // block meets that row within the first area's columns, the step begins from that
	            // block's last row instead.
	            selection.set(y, left, y, right);
	            CellArea range = sheet.findMergedArea(selection);
	            
	            int and = y;
	            
	            if ( !(range == null) ) {
	            	
	            	if ( range.firstRow >= 0) {
		            	
	            		and = range.lastRow;
	            		
		            }
	            }
	            
	            int N = and;
	            int cr = N; // normal down
	            int down = sheet.getLimits().getMaxRow();

	            for(;;) {
	            	// Pre-increment walks downward past hidden rows; reaching the sheet's maximum
	            	// row stops there without checking whether that row is hidden. Example: start
	            	// row 10 with row 11 hidden lands on row 12.
	            	if((++cr) >= (down)) {
	            		cr = down;
	            		break;
	            	} else if( !sheet.isRowHidden(cr) ) {
	            		break;
	            	}
	            }
            	
	            // to prevent scrolling only
	            if (cr == y) {
	            	// When the walk ends back on start row y, nothing is selected or scrolled and
	            	// no event is sent. For example, starting on the maximum row clamps cr to that
	            	// same row.
	            	break;
	            }
	            
	            // Down moves without consulting isMoveAllowed.
	            moveSelection(sheet, option, new CellArea(cr, pr, cr, pr));
	            isCursorMoved = true;
	        	break;
	        }
	        
	        case KeyEvent.KEYCODE_DPAD_LEFT : {
	        	
	        	sheet = view.sheet;
	        	CellSelection option = sheet.getSelection();
	    		
	        	int pc = option.getActiveRow();
	            int pr = option.getActiveColumn();
	            
	            // Attempt to get the current selected range
	            int x = resolveTarget(sheet, pc, pr, false, false);
	            
	            // Left looks up the merged area for the single start cell only, then steps from
	            // that area's first column.
	            selection.set(pc, x, pc, x);
	            CellArea range = sheet.findMergedArea(selection);
	            
	            int and = x;
	            
	            if ( !(range == null) ) {
	            	
	            	if ( range.firstCol >= 0) {
		            	
	            		and = range.firstCol;
	            		
		            }
	            }
	            
	            int N = and;
	            int cr;
	            
	            // Walks leftward past hidden columns and clamps at column 0 without checking
	            // whether it is hidden.
	            for (cr = N - 1; ; cr--) {
	            	
	            	if (cr <= 0) {
	            		cr = 0;
		                break;
	            	}
	            	
	            	if ( !(sheet.isColumnHidden(cr)) )
	            		break;
	            }
	            
	            if ( !isMoveAllowed(sheet, pc, x, pc, cr) ) { // cr is for column
	            	
	            	moveSelection(sheet, option, new CellArea(pc, cr, pc, cr));
	            	isCursorMoved = true;
	            }
	            break;
	        } // case 
	        
	        case KeyEvent.KEYCODE_DPAD_RIGHT : {

	        	sheet = view.sheet;
	            CellSelection option = sheet.getSelection();
	    		
	        	int pc = option.getActiveRow();
	            int pr = option.getActiveColumn();
	            
	            // Attempt to get the current selected range
	            int x = resolveTarget(sheet, pc, pr, false, true);
	            
	            
	            // No further merged-area lookup is made here: x is already the last column of any
	            // merged area at the active cell.
	            short right = sheet.getLimits().getMaxColumn();
	            int cr = x;
	            // skips hidden columns
	            boolean found = false;
	            // Steps right until a visible column is found. If every column up to the maximum
	            // is hidden, cr ends on the maximum column anyway; if x is already at or past it,
	            // cr stays at x.
	            while (cr < right && !found) {
	            	cr++;
	            	if ( !sheet.isColumnHidden(cr) ) {
	            		found = true;
	            	}
	            }

	            // At the maximum column cr equals x and isMoveAllowed returns false, so the same
	            // cell is selected again and scrolled to.
	            if ( !isMoveAllowed(sheet, pc, x, pc, cr) ) {
	            	
	            	moveSelection(sheet, option, new CellArea(pc, cr, pc, cr));
	            	isCursorMoved = true;
	            }	        
	            break;
	        } // case
	        
	        default :
	        	break;
        }
        
        // Only a branch that called moveSelection sets isCursorMoved, so the event goes out once
        // per actual move.
        if (isCursorMoved) {
        	
		    activity = getCalcActivity();
	        activity.propertyChange(CVMutableEvent.create(activity, "selction", null, null));
        }
    }

    /**
     * Moves and selects by the given target(range).
     */
    private void moveSelection(Sheet pSheet, CellSelection pSelection, CellArea pTarget) {
        
        // Only the target's first cell is checked. If it is merged, the whole merged area is
        // selected, but the scroll still goes to the target cell itself.
        int row = pTarget.firstRow;
        int col = pTarget.firstCol;
        
        if (pSheet.isMerged(row, col)) {
            pSelection.select(pSheet.getMergedArea(row, col));
        } else {
            pSelection.select(pTarget);
        }
        getCalcActivity().getSheetBookView().scrollTo(pTarget.firstRow, pTarget.firstCol, true);
    }
    
    /**
     * Returns whether both positions lie in the same merged area, except for moves along the sheet edges.
     */
    private static boolean isMoveAllowed(Sheet sheet, int x1, int y1, int x2, int y2) {
        
        // Returns true only when a merged area covers (x1, y1) and also contains (x2, y2), unless
        // both positions are the same cell on row 0, the maximum row, column 0 or the maximum
        // column. doIt moves the selection whenever this is false.
        CellArea area = sheet.getMergedArea(x1, y1);
        
        if (area != null && area.contains(x2, y2)) {
            
            final int maxRow = sheet.getLimits().getMaxRow(); 
            if(y1 == y2 && (( x1 == maxRow && x2 == maxRow ) )) {
            	return false;
            } else if(y1 == y2 && (( x1 == 0 && x2 == 0 ) )) {
            	return false;
            }
            
            final short maxCol = sheet.getLimits().getMaxColumn();
            if( (x1 == x2) && ( (y1 == maxCol && y2 == maxCol) || (y1 == 0 && y2 == 0)) ) {
            	return false;
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns a target column or row
     */
    private static int resolveTarget(Sheet pSheet, int pCol, int pRow, boolean pIsVertical, boolean pIsPlus) {
        // doIt passes the active row as pCol and the active column as pRow. A merged cell yields
        // the merged area's edge in the chosen direction; for example, moving down from inside
        // rows 3-5 returns 5. An unmerged cell returns pCol for vertical moves and pRow otherwise.
        if (pSheet.isMerged(pCol, pRow)) {
            CellArea area = pSheet.getMergedArea(pCol, pRow);
            if (pIsVertical) {
                return (pIsPlus) ? area.lastRow : area.firstRow;
            }
            return (pIsPlus) ? area.lastCol : area.firstCol;
        }
        return (pIsVertical) ? pCol : pRow;
    }
  
}
