package com.tf.thinkdroid.pdf.blocker;

import java.util.Vector;

/*****************************************************************************
 *
 * Class: BlockNode
 *
 * Description: - Internal node of document blocking.
 *
 */
public final class BlockNode {


    /* public fields*/
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int innerLeft;
    public int innerTop;
    public int innerRight;
    public int innerBottom;

    public int level;

    public int order;

    public int scrollY;

    public int rowIndex;
    public int colIndex;

    /**
     * The parent and sibling links stay null unless set by the caller.
     */
    public BlockNode parent = null;
    public BlockNode nextSibling = null;

    /**
     * Holds line segments added by includeSegment and any objects added by addChild.
     */
    public Vector<Object> children = new Vector<Object>(15, 10);


/*****************************************************************************
	Function: BlockNode
	Description: Constructor
	Parameters: [in] l, t, r, b
				[in] lvl - level
				[in] sx, sy - scroll positions (sx is not stored)
				[in] rIndex, cIndex - indices of row and column
	Return:
	Side Effects:
*****************************************************************************/
	public BlockNode(int l, int t, int r, int b, int lvl, int sx, int sy, int rIndex,
			int cIndex) {
		// sx is ignored. order stays -1 until it is assigned.
		left = l;
		top = t;
		right = r;
		bottom = b;
		level = lvl;
		scrollY = sy;
		rowIndex = rIndex;
		colIndex = cIndex;
		order = -1;
	}


/*****************************************************************************
	Function: includeSegment
	Description: Extend rectangle to include line segment
	Parameters: [in] segment - line segment
	Return:
	Side Effects:
*****************************************************************************/
	public final void includeSegment(LineSegment segment) {
		// The first child replaces the constructor bounds instead of merging with them, so this
		// check must run before the add.
		if (children.isEmpty()) {
			left = segment.left;
			top = segment.top;
			right = segment.right;
			bottom = segment.bottom;
		} else {
			left =  Math.min (left, segment.left);
			right = Math.max (right, segment.right);
			top =    Math.min (top, segment.top);
			bottom = Math.max (bottom, segment.bottom);
		}
		children.addElement(segment);
    }


/*****************************************************************************
	Function: addChild
	Description: Add child object
	Parameters: [in] child
	Return:
	Side Effects:
*****************************************************************************/
	public final void addChild(Object child) {
		// Unlike includeSegment, the bounds are not updated here.
		children.addElement(child);
    }

}
