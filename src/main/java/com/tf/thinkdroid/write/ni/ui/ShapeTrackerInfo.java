/*
 * Carries the tracking data of one selected shape: a line flag, a type code, an id, two rotation
 * angles, three bounding rectangles, and arrays of handle types and positions, including crop and
 * adjust handles. The fields are public and written directly by callers. The copy constructor
 * makes a snapshot whose arrays and Position objects are new, so changing the copy's handles
 * leaves the source's untouched.
 */
package com.tf.thinkdroid.write.ni.ui;

import com.tf.ni.Bounds;
import com.tf.ni.Position;

/**
 * Tracker information of a shape or group shape: bounds, handles and rotation.
 **/
public class ShapeTrackerInfo {
    /**
     * HANDLE_NONE has ordinal 0. It is followed by the eight resize handles clockwise from the
     * top-left corner (ordinals 1 to 8), then rotation, center, outline and adjust (9 to 12).
     */
    public static enum HandleType {
		HANDLE_NONE, 
		HANDLE_LEFT_TOP,
		HANDLE_TOP, HANDLE_RIGHT_TOP,
		HANDLE_RIGHT, HANDLE_RIGHT_BOTTOM, 
		HANDLE_BOTTOM, HANDLE_LEFT_BOTTOM,
		HANDLE_LEFT, 
		HANDLE_ROTATION, 
		HANDLE_CENTER, 
		HANDLE_OUTLINE, 
		HANDLE_ADJUST
	}
    
    public static enum TrackerType {
        AUTO_SHAPE,
        GROUP_SHAPE
    }
    
    // Fields ----------------------------------------------------------------------------
	public boolean isLineShape;
	/**
	 * Stored as a plain int rather than a TrackerType value; nothing here converts between the
	 * two.
	 */
	public int trackerType;
	public int shapeId;
	public Position[] handlePositionList;
	public int[] handleTypeList;
	public float rotation; 
	public float activatedRotation;
	public Bounds bounds;
	public Bounds activeBounds;
	public Bounds cropBounds;
	public int[] cropHandleTypeList;
	public Position[] cropHandlePositionList;
	public Position[] adjustHandlePositionList;
    
    // Constructor --------------------------------------------------------------------------
    public ShapeTrackerInfo() {
        super();
    }
    
    /**
     * Copy constructor. The argument must be non-null, and so must every element of its position
     * arrays, or the copy throws NullPointerException.
     */
    public ShapeTrackerInfo(ShapeTrackerInfo trackerInfo) {
        super();
        set(trackerInfo);
    }
    
    // Methods ---------------------------------------------------------------------------------
    /**
     * Copies the values of the given tracker information.
     * @param trackerInfo
     */
    private void set(ShapeTrackerInfo trackerInfo) {
    	
    	// 1. shape attributes
    	isLineShape = trackerInfo.isLineShape;
    	trackerType = trackerInfo.trackerType;
    	shapeId = trackerInfo.shapeId;
    	rotation = trackerInfo.rotation;
    	activatedRotation = trackerInfo.activatedRotation;
    	
    	// 2. bounds
    	if (bounds == null) {
    	    // An existing Bounds object is reused and one is allocated only when missing. From the
    	    // constructor all three are missing, so three new ones are made.
    	    bounds = new Bounds();
    	}
    	bounds.set(trackerInfo.bounds);
    	if (activeBounds == null) {
    	    activeBounds = new Bounds();
    	}
        activeBounds.set(trackerInfo.activeBounds);
        if (cropBounds == null) {
            cropBounds = new Bounds();
        }
        cropBounds.set(trackerInfo.cropBounds);
    	
        // 3. handler
    	if(trackerInfo.handleTypeList == null || trackerInfo.handleTypeList.length == 0) {
    	    // A null or empty source array both give null, so a copy never holds a zero-length
    	    // array.
    	    handleTypeList = null;
    	} else {
        	handleTypeList = new int[trackerInfo.handleTypeList.length];
    		// Values are copied one by one into a new array, so the copy does not share the
    		// source's array.
    		for (int i=0; i<trackerInfo.handleTypeList.length; ++i) {
    			handleTypeList[i] = trackerInfo.handleTypeList[i];
    		}
    	}
    	if(trackerInfo.handlePositionList == null || trackerInfo.handlePositionList.length == 0) {
            handlePositionList = null;
    	} else {
        	handlePositionList = new Position[trackerInfo.handlePositionList.length];
        	for (int i = 0; i < trackerInfo.handlePositionList.length; ++i) {
        		// Each handle gets a new Position with x and y copied, so the copy shares no
        		// Position objects with the source. A null element in the source throws
        		// NullPointerException here.
        		Position pos = new Position();
        		pos.x = trackerInfo.handlePositionList[i].x;
        		pos.y = trackerInfo.handlePositionList[i].y;
        		handlePositionList[i] = pos;
        	}
    	}
    	// Crop handle types follow the same rules: empty becomes null, and values are copied one
    	// by one.
    	if(trackerInfo.cropHandleTypeList == null || trackerInfo.cropHandleTypeList.length == 0) {
    	    cropHandleTypeList = null;
    	} else {
    	    cropHandleTypeList = new int[trackerInfo.cropHandleTypeList.length];
            for (int i=0; i < trackerInfo.cropHandleTypeList.length; ++i) {
                cropHandleTypeList[i] = trackerInfo.cropHandleTypeList[i];
            }
    	}
    	if(trackerInfo.cropHandlePositionList == null || trackerInfo.cropHandlePositionList.length == 0) {
    	    cropHandlePositionList = null;
    	} else {
            cropHandlePositionList = new Position[trackerInfo.cropHandlePositionList.length];
            for (int i=0; i < trackerInfo.cropHandlePositionList.length; ++i) {
                Position pos = new Position();
                pos.x = trackerInfo.cropHandlePositionList[i].x;
                pos.y = trackerInfo.cropHandlePositionList[i].y;
                cropHandlePositionList[i] = pos;
            }
    	}
        // Adjust handle positions are copied the same way; unlike the other handle groups, they
        // have no type array to copy.
        if(trackerInfo.adjustHandlePositionList == null || trackerInfo.adjustHandlePositionList.length == 0) {
            adjustHandlePositionList = null;
        } else {
            adjustHandlePositionList = new Position[trackerInfo.adjustHandlePositionList.length];
            for (int ii=0; ii < trackerInfo.adjustHandlePositionList.length; ++ii) {
                Position pos = new Position();
                pos.x = trackerInfo.adjustHandlePositionList[ii].x;
                pos.y = trackerInfo.adjustHandlePositionList[ii].y;
                adjustHandlePositionList[ii] = pos;
            }
        }
        
    }
}
