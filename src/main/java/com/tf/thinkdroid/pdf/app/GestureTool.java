package com.tf.thinkdroid.pdf.app;

import android.graphics.Point;
import android.view.MotionEvent;

/**
 * Takes an anchor point on the first touch down. It is active only until the anchor is set.
 */
public final class GestureTool extends ToolBase {
	
	//touch events
	// down -> take the anchor if none is set, mode 3; else mode 4
	// cancel -> mode 4

	Point anchor;
	private ToolListener listener;
	
	@Override
	public final int getKind() {
		return 1;
	}

	GestureTool(RenderView p, Point anchor, ToolListener l) {
		super(p);
		this.anchor = anchor;
		listener = null;
	}
	
	@Override
	public final boolean isActive() {
		return (anchor == null);
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent e) {		

		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			if (anchor == null) {
				// The anchor is in coordinates of the current page.
				anchor = view.getPointForEvent(view.getRenderState().currentPage, e);
				mode = 3;
			} else {
				// Once an anchor exists, later touch downs only mark the tool reset.
				mode = 4;
			}
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			// release needs no handling
		} else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
			mode = 4;
		}
		
		// handled here only while mode flag 2 is set
		return (mode & 2) != 0;
	}
	
	public interface ToolListener {
	}
}
