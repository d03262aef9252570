package com.tf.thinkdroid.pdf.blocker;

import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.TextCell;

import java.util.Vector;

/*****************************************************************************
 *
 * Class: ColumnBlock
 *
 * Description: - Block representing column of text cells (TextCell) and vector
 *				of graphical rules
 *
 */
public final class ColumnBlock {


    /* public fields*/
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Vector<TextCell> cells = new Vector<TextCell>(5, 5);

    public Vector<IntRect> rules;


/*****************************************************************************
	Function: addRule
	Description: Add rule - rectangle of height 2 below t
	Parameters: [in] l, r - horizontal extent
				[in] t - vertical position
	Return:
	Side Effects:
*****************************************************************************/
	public final void addRule(int l, int r, int t) {
		IntRect rule;
		// rules stays null until the first rule is added.
		if (rules == null) {
			rules = new Vector<IntRect>(3, 3);
		}
		// For example, addRule(10, 50, 100) passes 10, 101, 40 and 2.
		rule = new IntRect(l, t+1, r-l, 2);
		rules.addElement(rule);
	}


/*****************************************************************************
	Function: addCell
	Description: Add cell
	Parameters: [in] ch - text cell
	Return:
	Side Effects:
*****************************************************************************/
	public final void addCell(TextCell ch) {
		// The first cell sets the bounds, and later cells widen them.
		if (cells.isEmpty()) {
			left = ch.bounds.x;
			top = ch.bounds.y;
			right = ch.bounds.x+ch.bounds.width;
			bottom = ch.bounds.y+ch.bounds.height;
		} else {
			left =  Math.min (left, ch.bounds.x);
			top =    Math.min (top, ch.bounds.y);
			right = Math.max (right, ch.bounds.x+ch.bounds.width);
			bottom = Math.max (bottom, ch.bounds.y+ch.bounds.height);
		}
		cells.addElement(ch);
    }


}
