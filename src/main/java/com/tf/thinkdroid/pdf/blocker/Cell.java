package com.tf.thinkdroid.pdf.blocker;

/*****************************************************************************
 *
 * Class: Cell
 *
 * Description: - Typed value with extra data.
 *
 */
public final class Cell {


    /* public fields*/
    public int type;
    public int extra;

    public Object value;


/*****************************************************************************
	Function: Cell
	Description: Constructor
	Parameters:
	Return:
	Side Effects:
*****************************************************************************/
	public Cell() {
		reset();
	}


/*****************************************************************************
	Function: reset
	Description: Clear cell
	Parameters:
	Return:
	Side Effects:
*****************************************************************************/
	public final void reset() {
		// extra is not cleared, so a reset cell keeps the previous extra value until set() is
		// called.
		type = 0;
		value = null;
	}


/*****************************************************************************
	Function: set
	Description: Set cell
	Parameters: [in] t - type
				[in] v - value
				[in] ext - extra data
	Return:
	Side Effects:
*****************************************************************************/
	public final void set(int t, Object v, int ext) {
		// All three fields are overwritten, unlike reset().
		type = t;
		value = v;
		extra = ext;
	}


}
