/*
 * A block of layout fragments that holds a sort order and a box taken from its first fragment,
 * clipped when that fragment has a clip, with width, height and area kept at least 1.
 */
package com.tf.thinkdroid.pdf.blocker;

import com.tf.thinkdroid.pdf.render.LayoutFragment;

import java.util.Vector;

/*****************************************************************************
 *
 * Class: SpanBlock
 *
 * Description: - Block of layout fragments.
 *
 */
public final class SpanBlock {


    /* public fields*/
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int order;
    public int width;
    public int height;
    public int area;

    /**
     * Starts with room for one fragment, since the constructor adds exactly one.
     */
    public Vector<LayoutFragment> items = new Vector<LayoutFragment>(1, 10);


/*****************************************************************************
	Function: SpanBlock
	Description: Constructor
	Parameters: [in] lf - first layout fragment
				[in] ord - order
	Return:
	Side Effects:
*****************************************************************************/
	public SpanBlock(LayoutFragment lf, int ord) {
		items.addElement(lf);
		// Bounds are intersected with the clip, e.g. bounds y 0 height 30 and clip y 10 height 10
		// give top 10, bottom 20.
		if (lf.clip != null) {
			left = Math.max (lf.bounds.x, lf.clip.x);
			top =  Math.max (lf.bounds.y, lf.clip.y);
			right = Math.min (lf.bounds.x+lf.bounds.width, lf.clip.x+lf.clip.width);
			bottom = Math.min (lf.bounds.y+lf.bounds.height, lf.clip.y+lf.clip.height);
		} else {
			left = lf.bounds.x;
			top =  lf.bounds.y;
			right =  lf.bounds.x+lf.bounds.width;
			bottom =  lf.bounds.y+lf.bounds.height;
		}
		this.order = ord;
		// No overlap or a zero-size fragment still gives width and height 1, so area is never
		// zero.
		width = right - left;
		if (width <= 0) {
			width = 1;
		}
		height = bottom - top;
		if (height <= 0) {
			height = 1;
		}
		area = width*height;
    }


}
