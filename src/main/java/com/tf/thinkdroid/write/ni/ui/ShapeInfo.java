package com.tf.thinkdroid.write.ni.ui;

/**
 * A shape of the document as the engine reports it: id, type, bounds in pixels, extent,
 * rotation and flips.
 */
public class ShapeInfo {
    public int mId;
    public int mType;
    public float mX;
    public float mY;
    public float mW;
    public float mH;
    public float mExtentW;
    public float mExtentH;
    public float mDeg;
    public boolean mFlipH;
    public boolean mFlipV;
    public boolean mHasTextbox;
    public boolean mIsEmbeddedObject;
    public boolean mIsGrpSp;
}
