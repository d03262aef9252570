/*
 * Keeps the handler bounds of a table and of its cells in two separate lists, in the order they
 * were added, with screen size fields and integer codes that name each handler kind.
 */
package com.tf.thinkdroid.write.ni.ui;

import java.util.ArrayList;

public class TableTrackerInfo{	
    
    /**
     * Each add call appends to the end, so duplicates are kept, and nothing here removes entries.
     */
    private ArrayList<HandlerBound> tableHandlerBounds = new ArrayList<HandlerBound>();
    private ArrayList<HandlerBound> cellHandlerBounds = new ArrayList<HandlerBound>();
    private int     screenWidth;
    private int     screenHeight;
    
    public int GetScreenWidth() { return screenWidth; }
    public int GetScreenHeight() { return screenHeight; }
    
    public void AddTableHandler(HandlerBound hb) { tableHandlerBounds.add(hb); }
    public void AddCellHandler(HandlerBound hb)  { cellHandlerBounds.add(hb); }    
    
    /**
     * Returns the live list itself, so changes a caller makes alter this tracker's contents.
     */
    public ArrayList<HandlerBound> GetTableHandlerBounds() { return tableHandlerBounds; }
    public ArrayList<HandlerBound> GetCellHandlerBounds() { return cellHandlerBounds; }
    
    public class HandlerType
    {
    	/**
    	 * Codes run from 0 to 15 with no gaps, and 0 means no handler is active.
    	 */
    	public static final int DEACTIVATED            = 0;
    	//Resize Handler
    	public static final int NW_RESIZE_HANDLER      = 1;	 //North West
        /**
         * With 1 at the top-left, resize codes walk the box row by row: 1 to 3 along the top, 4
         * and 5 on the sides, and 6 to 8 along the bottom.
         */
        public static final int TOP_RESIZE_HANDLER     = 2;
        public static final int NE_RESIZE_HANDLER      = 3;
        public static final int LEFT_RESIZE_HANDLER    = 4;
        public static final int RIGHT_RESIZE_HANDLER   = 5;
        public static final int SW_RESIZE_HANDLER      = 6;
        public static final int BOTTOM_RESIZE_HANDLER  = 7;
        public static final int SE_RESIZE_HANDLER      = 8;
    	//Move Handler
        public static final int MOVE_HANDLER           = 9;
    	//Delete Handler
        public static final int DELETE_TABLE_HANDLER   = 10;
        //Cell resize Handler
    	public static final int ROW_HEIGHT_RESIZE_HANDLER = 11;
    	public static final int COLUMN_WIDTH_RESIZE_HANDLER = 12;
    	public static final int CELL_SELECTION_HANDLER = 13;
    	public static final int ACTIVATED_TEXT = 14;
    	public static final int ACTIVATED_SELECTION = 15;
    }
}
