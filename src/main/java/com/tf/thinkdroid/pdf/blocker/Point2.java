package com.tf.thinkdroid.pdf.blocker;

/*****************************************************************************
 *
 * Class: Point2
 *
 * Description: - Integral point coordinates.
 *
 */
public final class Point2 {

    /* public fields*/
    public int x;
    public int y;

/*****************************************************************************
	Function: Point2
	Description: Constructor
	Parameters: [in] xCoord, yCoord - coordinates
	Return:
	Side Effects:
*****************************************************************************/
public Point2(int xCoord, int yCoord) {
		// The coordinates are public and mutable after construction.
		this.x = xCoord;
		this.y = yCoord;
	}


}
