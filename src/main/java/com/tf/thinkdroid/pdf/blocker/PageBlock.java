package com.tf.thinkdroid.pdf.blocker;

import java.util.Vector;

/*****************************************************************************
 *
 * Class: PageBlock
 *
 * Description: - Root blocks node
 *
 */
public final class PageBlock {


    /* public fields*/
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int pageWidth;
    public int pageHeight;
    public int zoomNumerator;
    public int zoomDenominator;
    public int offsetX;
    public int offsetY;

    public Vector<Object> children;


/*****************************************************************************
	Function: PageBlock
	Description: Constructor
	Parameters: [in] width, height - page frame
	Return:
	Side Effects:
*****************************************************************************/
	public PageBlock(int width, int height) {
		pageWidth = width;
		pageHeight = height;
		children = new Vector<Object>(15, 10);
		// The zoom starts at 1/1 with zero offsets, so screen coordinates equal page coordinates.
		// Change these before addPage, because it converts at insertion time.
		zoomNumerator = 1;
		zoomDenominator = 1;
		offsetX = 0;
		offsetY = 0;
	}


/*****************************************************************************
	Function: addLine
	Description: Add line block
	Parameters: [in] lb - line block
	Return:
	Side Effects:
*****************************************************************************/
	public final void addLine(LineBlock lb) {
		// Only addColumn extends the page bounds.
		children.addElement(lb);
    }


/*****************************************************************************
	Function: addColumn
	Description: Add column block
	Parameters: [in] cb - column block
	Return:
	Side Effects:
*****************************************************************************/
	public final void addColumn(ColumnBlock cb) {
		// The first column sets the bounds outright, and later ones widen them.
		if (children.isEmpty()) {
			left = cb.left;
			top = cb.top;
			right = cb.right;
			bottom = cb.bottom;
		} else {
			left =  Math.min (left, cb.left);
			top =    Math.min (top, cb.top);
			right = Math.max (right, cb.right);
			bottom = Math.max (bottom, cb.bottom);
		}
		children.addElement(cb);
    }


/*****************************************************************************
	Function: addPage
	Description: Add line segment, computing screen coordinates of its characters
	Parameters: [in] ls - line segment
	Return:
	Side Effects:
*****************************************************************************/
	public final void addPage(LineSegment ls) {
		TextRun td = ls.firstRun; // first child
		while (td != null) {
			CharBlock cb = td.firstChar;
			while (cb != null) {
				// Multiplying before dividing keeps precision, and the result is truncated. For
				// example, left 101, zoom 3/2 and offset 10 give 151 + 10 = 161. The product must
				// fit in an int.
				cb.screenLeft = cb.left*zoomNumerator/zoomDenominator+offsetX;
				cb.screenTop = cb.top*zoomNumerator/zoomDenominator+offsetY;
				cb.screenRight = cb.right*zoomNumerator/zoomDenominator+offsetX;
				cb.screenBottom = cb.bottom*zoomNumerator/zoomDenominator+offsetY;
				cb = cb.next;
			}
			td = td.next; // next text run
		}
		children.addElement(ls);
	}


}
