package com.tf.thinkdroid.show.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.tf.thinkdroid.common.widget.event.ScrollEventListener;
import com.tf.thinkdroid.show.ShowActivity;

/*
 * A simple zoomable view wrapper that can be embedded in a ZoomScrollView.
 */
public class ZoomableView extends View implements ScrollEventListener, DefaultShowScroller.ScrollerCallback {
	protected ShowActivity activity;
	
	/**
	 * The starting scale is also the floor, so zooming below it needs setMinScale first.
	 */
	protected float scale = 0.225f;
	protected float minScale = this.scale;
	protected float maxScale = 5.0f;
	protected int scrollPosition;
	
	public ZoomableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.activity = (ShowActivity) this.getContext();
	}
	
	public ZoomableView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		this.drawContent(canvas);
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The current scale is passed in so subclasses can size their content from it.
		this.onMeasureContent(widthMeasureSpec, heightMeasureSpec, this.scale);
	}
	
	/**
	 * Sets a minimum scale for this view.
	 */
	public final float setMinScale(float newMinScale) {
		// Clamped to [0, maxScale]. The current scale is not re-clamped to the new minimum.
		float realMinScale = Math.max(0f, Math.min(newMinScale, this.maxScale));
		if (realMinScale != this.minScale) {
			this.minScale = realMinScale;
		}
		return realMinScale;
	}
	
	/**
	 * Sets a maximum scale for this view.
	 */
	public final float setMaxScale(float newMaxScale) {
		float realMaxScale = Math.max(this.minScale, newMaxScale);
		if (realMaxScale != this.maxScale) {
			this.maxScale = realMaxScale;
		}
		return realMaxScale;
	}
	
	/**
	 * Returns the scale factor of content.
	 */
	public final float getScale() {
		return this.scale;
	}
	
	/**
	 * Sets the scale factor of content.
	 */
	public final float setScale(float newScale) {
		// Clamped to [minScale, maxScale]. Layout is requested only on a change, because measuring
		// depends on the scale.
		float realScale = Math.max(this.minScale, Math.min(newScale, this.maxScale));
		if (realScale != this.scale) {
			this.scale = realScale;
			this.requestLayout();
		}
		return realScale;
	}
	
	/**
	 * Returns the parent ZoomScrollView of this ZoomableView.
	 */
	protected final ZoomScrollView getZoomScrollView() {
		ViewParent parent = this.getParent();
		// Walks the ancestors up to the root and returns null if none is a ZoomScrollView.
		while (parent != null) {
			if (parent instanceof ZoomScrollView) {
				return (ZoomScrollView) parent;
			}
			parent = parent instanceof ViewParent ? parent.getParent() : null;
		}
		return null;
	}
	
	@Override
	public void onScrollStarted() {
	}
	
	@Override
	public void onScrollStopped(int scrollX, int scrollY) {
	}
	
	/**
	 * Sets the scrolling position to zoom.
	 */
	@Override
	public void setScrollPosition(int scrollPosition) {
		this.scrollPosition = scrollPosition;
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
	}
	
	/**
	 * Utility shortcut method for converting a value to a view pixel.
	 */
	public static int toPixels(float value, float pixelSize, float scale) {
		// pixelSize is added after scaling, then the sum is truncated toward zero. Value 101,
		// scale 0.5 and pixelSize 0.5 give 50.5 + 0.5 = 51.
		return (int) (value * scale + (pixelSize));
	}
	
	protected void setPositioning() {
	}
	
	/**
	 * As setMeasuredDimension should be called in this method,
	 * this method is equivalent to onMeasure().
	 */
	protected void onMeasureContent(int widthMeasureSpec, int heightMeasureSpec, float scale) {
	}
	
	/**
	 * This is the actual drawing method you should override in sub classes.
	 */
	protected void drawContent(Canvas canvas) {
	}
}
