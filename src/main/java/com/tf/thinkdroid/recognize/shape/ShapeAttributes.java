/*
 * Holds one recognized shape: its type code, centre, two axis lengths, angle, a declared point
 * count and a list of vertex points. The numeric type is translated to a Constants._ShapeType only
 * when read, and the point count is stored separately from the list, so the two can differ.
 */
package com.tf.thinkdroid.recognize.shape;

import android.graphics.PointF;

import com.tf.thinkdroid.recognize.Constants;

import java.util.ArrayList;

public class ShapeAttributes {

    /**
     * Single-bit code; getShapeType maps only the listed powers of two.
     */
    private long shapeType;
    private float midPointX;
    private float midPointY;
    private float axisA_Y;
    private float axisB_X;
    private float angle;
    private int pointCnt;
    private ArrayList<PointF> points;
    
    public ShapeAttributes(long type, float x, float y, 
            float aAxis, float bAxis, float angle,
            int pointCount) {
        this.shapeType = type;
        this.midPointX = x;
        this.midPointY = y;
        this.axisA_Y = aAxis;
        this.axisB_X = bAxis;
        this.angle = angle;
        this.pointCnt = pointCount;
        
        points = new ArrayList<PointF>();
    }
    
    public void addPoint(float x, float y){
        points.add(new PointF(x, y));
    }
    public void setShapeType(long type) {
        this.shapeType = type;
    }
    
    /**
     * Any code not in the chain, such as 64 or a combination like 3, yields S_UNKNOWN.
     */
    public Constants._ShapeType getShapeType() {
        Constants._ShapeType ret = Constants._ShapeType.S_UNKNOWN;
        if(shapeType == 1L) {
            ret = Constants._ShapeType.S_TRIANGLE;
        }  
        else if(shapeType == 2L) {
            ret = Constants._ShapeType.S_CIRCLE;
        } 
        else if(shapeType == 4L) {
            ret = Constants._ShapeType.S_ELLIPSE;
        }
        else if(shapeType == 8L) {
            ret = Constants._ShapeType.S_RECTANGLE;
        }
        else if(shapeType == 16L) {
            ret = Constants._ShapeType.S_LINE;
        }
        else if(shapeType == 32L) {
            ret = Constants._ShapeType.S_ARROW;
        }
        else if(shapeType == 128L) {
            ret = Constants._ShapeType.S_POLYGON;
        }
        else if(shapeType == 256L) {
            ret = Constants._ShapeType.S_ARC;
        }
        else if(shapeType == 512L) {
            ret = Constants._ShapeType.S_POLYLINE;
        }

        return ret;
    }
    
    public PointF getMiddlePoint(){
        // A new PointF is built on each call, so changing it does not move the shape's centre.
        return new PointF(midPointX, midPointY) ;
    }
    
    public float getAxisA_Y(){
        return axisA_Y;
    }
    
    public float getAxisB_X(){
        return axisB_X;
    }
    
    public float getAngle(){
        return angle;
    }
    
    public void setPointCount(int count) {
        pointCnt = count;
    }
    
    public int getPointCount() {
        // Returns the stored count, not points.size(); addPoint does not update it.
        return pointCnt;
    }
    
    public ArrayList<PointF> getPoints(){
        // Returns the live list, so callers' edits change this shape's points.
        return points;
    }
}
