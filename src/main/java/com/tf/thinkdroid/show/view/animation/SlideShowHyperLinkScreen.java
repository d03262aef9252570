/*
 * Draws each item's bitmap at its stored screen position and notifies a listener whenever the
 * view's size changes. addItem both stores an item and requests a redraw.
 */
package com.tf.thinkdroid.show.view.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.tf.thinkdroid.show.animation.HyperlinkAnimationController;

import java.util.ArrayList;

/**
 * The layer over a slide show's slide that marks its linked shapes: it draws each item's icon at
 * its place and tells its listener when its size changes, so that the icons are placed again.
 */
public class SlideShowHyperLinkScreen extends View {

	/** An icon at its place on the screen. */
	public static final class Item {
		public final Bitmap icon;
		public final float x;
		public final float y;

		Item(Bitmap icon, float x, float y) {
			this.icon = icon;
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Adding to this list directly, rather than through addItem, does not redraw the view.
	 */
	public final ArrayList<Item> items = new ArrayList<Item>();
	private HyperlinkAnimationController.SizeChangedListener sizeChangedListener;

	public SlideShowHyperLinkScreen(Context context) {
		super(context);
	}

	public SlideShowHyperLinkScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSizeChangedListener(HyperlinkAnimationController.SizeChangedListener listener) {
		this.sizeChangedListener = listener;
	}

	public void addItem(Bitmap icon, float x, float y) {
		items.add(new Item(icon, x, y));
		// invalidate schedules onDraw, so the new icon appears on the next frame.
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass runs first. The listener is told only when one is set, and it may then
		// place items again at the new size.
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangedListener != null) {
			sizeChangedListener.onSizeChanged();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Item item : items) {
			// x and y give the bitmap's top-left corner. A null paint draws it at full opacity
			// without filtering.
			canvas.drawBitmap(item.icon, item.x, item.y, null);
		}
	}
}
