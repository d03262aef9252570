package com.tf.thinkdroid.pdf.app;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.render.PageOffset;

//Base tool: responds to touch events and draws on screen.
//Subclasses override the default handlers.
public class ToolBase {
	
	/**
	 * The drawing target. Its render state supplies the current page and offsets.
	 */
	protected RenderView view;

	//modes set here and in subclasses:
	//  3 = set on touch down
	//  4 = set on reset or cancelled touch
	
	ToolBase(RenderView v) {
		view = v;
		mode = 0;
		// A move counts only when it exceeds this distance on either axis.
		touchSlop = 5;
	}

	/**
	 * Bit set: flag 1 = engaged, flag 4 = reset. Mode 3 sets flags 1 and 2, and mode 4 sets only
	 * flag 4.
	 */
	protected int mode;
	
	//checks flag 1 of the mode
	public final boolean isEngaged() {
		return ((mode & 1) != 0);
	}

	//checks flag 4 of the mode, which reset sets
	public final boolean isReset() {
		return ((mode & 4) != 0);
	}

	protected int touchSlop;
	
	/**
	 * The base tool reports kind 0. GestureTool reports 1.
	 */
	public int getKind() {
		return 0;
	}
	
	//sets mode 4, optionally redraws the view
	public void reset(boolean redrawView) {
		this.mode = 4;
		if(redrawView == true)
			view.postInvalidate();
	}
	
	//checks if points p1 and p2 are separated by the current threshold
	protected final boolean isBeyondSlop(float p1x, float p1y, float p2x, float p2y) {
		// Uses strict '>', so a move of exactly touchSlop does not count. With slop 5, dx 5 and dy
		// 6, it returns true.
		boolean newWaypoint = false;
		if(Math.abs(p2x - p1x) > touchSlop)
			newWaypoint = true;
		else if(Math.abs(p2y - p1y) > touchSlop)
			newWaypoint = true;
		return newWaypoint;
	}
	
	protected final Point getPageCorner() {
		PdfDocumentRenderer pdf = view.getRenderState().document;
		RenderState vs = view.getRenderState();
		PageOffset input = pdf.getPageOffset(vs.currentPage, vs.renderer.offsetX, vs.renderer.offsetY);
		// The corner is one unit up and left of the page offset.
		return new Point(input.x - 1, input.y - 1);
	}
	
	protected static boolean isMultiTouch(MotionEvent e) {
		return e.getPointerCount() > 1;
	}
	
	//default handlers, overridden by subclasses
	protected void onConfigurationChanged(Configuration newConfig) {}
	
	public void draw(Canvas cvs) {}
	
	public int getLayer() { return 0; }
	
	public void drawOverlay(Canvas cvs) {}
	
	// the event is passed on to the view when this returns false
	public boolean onTouchEvent(MotionEvent e) { return false; }
	
	public void release() {}
	
	public boolean isActive() { return true; }
	public boolean isLocked() { return false; }
	public boolean allowsScroll() { return true; }

	/** The selection mode that the view takes when this tool hands text selection back. */
	int selectMode;

	/** Text under the finger may be selected while this tool is on. */
	public boolean allowsTextSelection() { return true; }

	/** The tool lasts one gesture and gives way to text selection. */
	public boolean isTransient() { return false; }

	/** The tool works on an annotation that the view keeps its context menu for. */
	public boolean isPanning() { return false; }

	public boolean isZooming() { return false; }

	/** What the tool drew has been turned into an annotation. */
	public boolean isCommitted() { return false; }

	public boolean hasPendingChanges() { return false; }

	public void onTap(MotionEvent e) {}

	/** The height of the tool's own bar over the view. */
	public int getToolbarHeight() { return 0; }
	
}
