package com.tf.thinkdroid.pdf.blocker;

import com.tf.thinkdroid.pdf.pdf.Destination;
import com.tf.thinkdroid.pdf.render.IntRect;

import java.util.Vector;

/*****************************************************************************
 *
 * Class: BlockItem
 *
 * Description: - Created after finding items in nodes leaves.
 *
 */
public final class BlockItem {


    /* public fields*/
    public Vector<IntRect> elements;

    public String text; // word text or URI
    public Vector<Integer> xOffsets;
    public Vector<Integer> yOffsets;

    public Destination destination;
    public int startIndex;
    public int endIndex;

    /**
     * 0 is left by the default constructor, which starts with an empty element list.
     */
    public int kind; // 1 - text, 3 - pdf link, 4 - URI link


    /*****************************************************************************
	Function: BlockItem
	Description: Constructor 1
	Parameters:
	Return:
	Side Effects:
	*****************************************************************************/
	public BlockItem() {
		elements = new Vector<IntRect>();
		kind = 0;
	}


    /*****************************************************************************
	Function: BlockItem
	Description: Constructor 2
	Parameters: [in] elm - bounding rectangles
				[in] elmType - type of item
	Return:
	Side Effects:
	*****************************************************************************/
	public BlockItem(Vector<IntRect> elm, int elmType) {
		// Here kind is taken exactly as passed.
		elements = elm;
		kind = elmType;
	}


/*****************************************************************************
	Function: BlockItem
	Description: Constructor 3 - link to PDF document destination
	Parameters: [in] elm - bounding rectangles
				[in] dst - PDF document destination
				[in] elmType - type of item
				[in] begIx, endIx - start and end index
	Return:
	Side Effects:
*****************************************************************************/
	public BlockItem(Vector<IntRect> elm, Destination dst,
			int elmType, int begIx, int endIx) {
		// elmType is not used, and kind is always 3.
		elements = elm;
		destination = dst;
		kind = 3;
		startIndex = begIx;
		endIndex = endIx;
	}


    /*****************************************************************************
	Function: BlockItem
	Description: Constructor 4 - link to URI
	Parameters: [in] elm - bounding rectangles
				[in] dst - URI
				[in] elmType - type of item
				[in] begIx, endIx - start and end index
	Return:
	Side Effects:
*****************************************************************************/
	public BlockItem(Vector<IntRect> elm, String dst,
			int elmType, int begIx, int endIx) {
		// elmType is not used. The URI goes into text, and kind is always 4.
		elements = elm;
		text = dst;
		kind = 4;
		startIndex = begIx;
		endIndex = endIx;
	}


    /*****************************************************************************
	Function: BlockItem
	Description: Constructor 5 - word
	Parameters:
	Return:
	Side Effects:
	*****************************************************************************/
	public BlockItem(Vector<IntRect> elm, Vector<Integer> xPos, Vector<Integer> yPos,
			String txt, int elmType) {
		// elmType is not used, and kind is always 1. Only this constructor sets the offset
		// vectors.
		elements = elm;
		xOffsets = xPos;
		yOffsets = yPos;
		text = txt;
		kind = 1;
	}


}
