/*
 * Keeps the pen strokes of every slide and the laser position, and turns touches into them. The
 * touch listener asks drawManager for the mode. In pen mode it adds points to currentStroke, and
 * on lift it moves that stroke into penShapes. showPage points penShapes at the current slide's
 * stored list.
 */
package com.tf.thinkdroid.show.notepad;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * What is drawn over the slide show's slides: the pen's strokes of each slide, the stroke being
 * drawn and the laser pointer, in the pixels of the slide's frame (stageRect).
 */
public final class Stage {

	/** The slide's frame in the slide show view. */
	public Rect stageRect;
	/** The strokes of the slide in view. */
	public List<PenShape> penShapes = new ArrayList<PenShape>();
	/** The strokes of each slide drawn on, by slide position. */
	public final SparseArray<List<PenShape>> pageShapes = new SparseArray<List<PenShape>>();
	public PenShape currentStroke;
	public float cursorX = -1f;
	public float cursorY = -1f;
	public float cursorRadius = 12f;
	public final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public int penColor = Color.RED;
	public final DrawManager drawManager = new DrawManager(this);
	private View toolbarView;

	/** Takes the touches of the slide show while it draws or points. */
	public final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touch points become relative to the slide's frame. Without a stageRect they stay in
			// view coordinates.
			float x = event.getX() - (stageRect == null ? 0 : stageRect.left);
			float y = event.getY() - (stageRect == null ? 0 : stageRect.top);
			switch (getEditMode()) {
			case DrawManager.MODE_LASER:
				// The pointer follows down and move events. Lifting the finger sets -1, which
				// hides it.
				boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
				cursorX = up ? -1f : x;
				cursorY = up ? -1f : y;
				return true;
			case DrawManager.MODE_PEN:
				// Every event, down and up included, adds a point, so a tap still leaves a
				// one-point dot.
				currentStroke.addPoint(x, y);
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					// The stroke is added while holding the list's lock.
					synchronized (penShapes) {
						penShapes.add(currentStroke);
					}
					// The next stroke takes penColor as it is now, so a colour change affects only
					// strokes that have not started.
					currentStroke = new PenShape(penColor, 6f);
				}
				return true;
			default:
				// Returning false in navigate mode leaves the touch to the view's own handling.
				return false;
			}
		}
	};

	public Stage() {
		cursorPaint.setColor(Color.RED);
		// Gives the first pen touch a stroke to add to.
		currentStroke = new PenShape(penColor, 6f);
	}

	public int getEditMode() {
		return drawManager.getMode();
	}

	/** Shows the strokes of a slide (a new slide of the show). */
	public void showPage(int position) {
		// A slide's list is created on its first visit and kept after that, so its strokes come
		// back when the slide is shown again.
		List<PenShape> shapes = pageShapes.get(position);
		if (shapes == null) {
			shapes = new ArrayList<PenShape>();
			pageShapes.put(position, shapes);
		}
		// penShapes is the stored list itself, so later strokes land in pageShapes too.
		penShapes = shapes;
	}

	/** The laser toolbar over the show, null when there is none. */
	public View getToolbarView() {
		return toolbarView;
	}

	public void setToolbarView(View view) {
		this.toolbarView = view;
	}
}
