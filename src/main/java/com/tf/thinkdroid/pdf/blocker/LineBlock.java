/*
 * A line of layout elements with a bounding box, width, height, area and flags that classify it.
 * It is built either from one element, whose bounds are clipped, or from a prepared vector whose
 * first element alone sets the box. Later elements can be appended without changing the box.
 */
package com.tf.thinkdroid.pdf.blocker;

import com.tf.thinkdroid.pdf.render.LayoutElement;

import java.util.Vector;

/*****************************************************************************
 *
 * Class: LineBlock
 *
 * Description: - Line of layout elements.
 *
 */
public final class LineBlock {


    /* public fields*/
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int width;
    public int height;
    /**
     * Always at least 1, because width and height are clamped to 1 before being multiplied.
     */
    public int area;
    public int level;

    public Vector<LayoutElement> elements;

    /**
     * Set from the first element's flags; the package-private flags are meant for the blocker
     * code.
     */
    boolean special;
    boolean hasLeadingBreak;
    boolean hasTrailingBreak;

    boolean visited;


/*****************************************************************************
	Function: LineBlock
	Description: Constructor 1
	Parameters:
	Return:
	Side Effects:
*****************************************************************************/
	public LineBlock(LayoutElement le, boolean leadBreak, boolean trailBreak, int lvl) {
		elements = new Vector<LayoutElement>(25, 15);
		elements.addElement(le);
		// With a clip the box is the intersection of bounds and clip: bounds x 10 width 50 and
		// clip x 20 width 20 give left 20, right 40.
		if (le.clip != null) {
			left = Math.max (le.bounds.x, le.clip.x);
			top =  Math.max (le.bounds.y, le.clip.y);
			right = Math.min (le.bounds.x+le.bounds.width, le.clip.x+le.clip.width);
			bottom = Math.min (le.bounds.y+le.bounds.height, le.clip.y+le.clip.height);
		} else {
			left = le.bounds.x;
			top =  le.bounds.y;
			right =  le.bounds.x+le.bounds.width;
			bottom =  le.bounds.y+le.bounds.height;
		}
		hasLeadingBreak = leadBreak;
		hasTrailingBreak = trailBreak;
		level = lvl;
		width = right - left;
		// An empty or inverted box (no overlap with the clip) still gets size 1 rather than zero
		// or negative.
		if (width <= 0) {
			width = 1;
		}
		height = bottom - top;
		if (height <= 0) {
			height = 1;
		}
		area = width*height;
		// Special when flag bit 1 is set and either bit 4 is clear or size is at most 5.
		if (((le.flags&1) != 0) && (((le.flags&4) == 0) || (le.size<=5))) {
			special = true;
		}
		visited = false;
	}


    /*****************************************************************************
	Function: LineBlock
	Description: Constructor 2
	Parameters:
	Return:
	Side Effects:
*****************************************************************************/
	public LineBlock(Vector<LayoutElement> elements, boolean leadBreak, boolean trailBreak, int lvl) {
		this.elements = elements;
		// The vector must not be empty. Only the first element's unclipped bounds set the box,
		// both break flags start false and level starts at 0, whatever values are passed.
		LayoutElement le = this.elements.elementAt(0);
		left = le.bounds.x;
		top =  le.bounds.y;
		right =  le.bounds.x+le.bounds.width;
		bottom =  le.bounds.y+le.bounds.height;
		hasLeadingBreak = false;
		hasTrailingBreak = false;
		level = 0;
		width = right - left;
		if (width <= 0) {
			width = 1;
		}
		height = bottom - top;
		if (height <= 0) {
			height = 1;
		}
		area = width*height;
		if (((le.flags&1) != 0) && (((le.flags&4) == 0) || (le.size<=5))) {
			special = true;
		}
		visited = false;
	}


/*****************************************************************************
	Function: addElements
	Description: Add elements
	Parameters: [in] v - vector of layout elements
	Return:
	Side Effects:
*****************************************************************************/
	public final void addElements(Vector<LayoutElement> v) {
		// Bounds, size and area are left as they were.
		elements.addAll(v);
    }


}
