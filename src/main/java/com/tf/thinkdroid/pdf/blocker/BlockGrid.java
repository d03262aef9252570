package com.tf.thinkdroid.pdf.blocker;

import java.util.Vector;

/*****************************************************************************
 *
 * Class: BlockGrid
 *
 * Description: - Blocks grid
 *
 */
public final class BlockGrid {


    /* public fields*/
    public int columns;
    public int rows;

    public Vector<LineBlock>[] columnBuckets;
    public Vector<LineBlock>[] rowBuckets;


/*****************************************************************************
	Function: BlockGrid
	Description: Constructor
	Parameters: [in] cols, rws - number of columns and rows
	Return:
	Side Effects:
*****************************************************************************/
	public BlockGrid(int cols, int rws) {
		columns = cols;
		rows = rws;
		// Both arrays start with every slot null, so each bucket must be created before use.
		rowBuckets = new Vector[rows];
		columnBuckets = new Vector[columns];
	}


}
