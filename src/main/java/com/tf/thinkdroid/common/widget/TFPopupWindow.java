/*
 * Wraps an Android PopupWindow in a speech-bubble frame: init creates a focusable popup whose
 * background is the inner BubbleDrawable and whose content view is a ContentWrapper, and most
 * public methods forward to one of those two objects. BubbleDrawable rebuilds its arrow and body
 * paths whenever its bounds change and only draws them in draw. The arrow points down or up
 * depending on whether the popup sits above or below its anchor. Both the drawable and
 * dismissSafely read the outer activity field, so init has to set it before the drawable is built.
 */
package com.tf.thinkdroid.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.widget.popup.ContentWrapper;
import com.tf.thinkdroid.common.widget.popup.PopupResources;

public class TFPopupWindow {
	protected Activity activity;
	protected Handler handler;
	public PopupWindow popupWindow;
	
	protected ContentWrapper contentWrapper;
	protected Drawable background;
	
	
	public TFPopupWindow(Context context) {
		init(context, null);
	}
	
	
	public TFPopupWindow(Context context, AttributeSet attrs) {
		init(context, attrs);
	}


	protected void init(Context context,  AttributeSet attrs ) {
		// The context must be an Activity, or this cast fails. It is assigned first because
		// BubbleDrawable's field initializers pass activity to dipToPixel.
		activity = (android.app.Activity)context;
		// A no-argument Handler binds to the looper of the constructing thread, so dismissSafely
		// later runs its work on that thread.
		handler = new Handler();
		popupWindow = new PopupWindow(context, attrs);
		popupWindow.setFocusable(true);
		background = new BubbleDrawable(
				PopupResources.ThemeColors.getInteger(R.integer.kpopup_border_color),
				PopupResources.ThemeColors.getInteger(R.integer.kpopup_background_color),
				PopupResources.ThemeColors.getInteger(R.integer.kpopup_arrow_color)
				);
		contentWrapper = new ContentWrapper(context);
		contentWrapper.setPadding(0, DisplayUtils.dipToPixel(activity, 9), 0, 0);
		popupWindow.setBackgroundDrawable(background);
		popupWindow.setContentView(contentWrapper);
		// Both dimensions wrap content, so the window size follows the ContentWrapper rather than
		// fixed values.
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public final void dismissSafely() {
		// Dismissal is queued rather than run inline, and it is skipped if the activity is already
		// finishing by the time it runs.
		handler.post(new Runnable() {
			public void run() {
				if (!activity.isFinishing()) popupWindow.dismiss();
			}
		});
	}

	public final LinearLayout getContentLayout() {
		return contentWrapper;
	}

	public final boolean isShowing() {
		return popupWindow.isShowing();
	}

	public final void setAnimationStyle(int resId) {
		popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
	}
	
	public final void setBackground(Drawable bg) {
		popupWindow.setBackgroundDrawable(bg);
	}

	public void setContentView(View view) {
		contentWrapper.setContentView(view);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}
	
	public void setSize(int width, int height) {
		contentWrapper.setSize(width, height);
	}
	
	public void setScrollButtonDrawables(Drawable up, Drawable down) {
		contentWrapper.setScrollButtonDrawable(up, down);
	}

	public final void setWrapWidth(int i) {
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public final void setWrapHeight(int i) {
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * setBounds writes meArrowPath, meArrowOutline and mePath and draw only reads them, so what is
	 * drawn always matches the latest bounds.
	 */
	final class BubbleDrawable extends Drawable {
		/**
		 * 화살표 중앙의 화면상 x 좌표
		 */
		private int meArrowMiddle;

		/**
		 * anchor 영역
		 */
		private Rect meAnchorRect;

		/**
		 * 화살표
		 */
		private Path meArrowPath = new Path();

		/**
		 * 화살표의 외곽선
		 */
		private Path meArrowOutline = new Path();

		/**
		 * 윗영역의 Bubble 백그라운드
		 */
		private Path mePath = new Path();
		
		private Path meHighlightPath = new Path();

		/**
		 * 외곽선 그리기
		 */
		private Paint mePaintOutline = new Paint(Paint.ANTI_ALIAS_FLAG);

		/**
		 * 윗부분 내부 채우기
		 */
		private Paint mePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		private int borderColor = Color.BLACK;

		private int arrowFillColor = Color.BLACK;
		
		public BubbleDrawable(int borderColor, int bgColor, int arrowFillColor) {
			this.borderColor = borderColor;
			this.arrowFillColor = arrowFillColor;
			
			mePaintOutline.setColor(borderColor);
			// mnOutlineThickness is already set here: Java runs field initializers before the
			// constructor body, whatever their position in the class.
			mePaintOutline.setStrokeWidth(mnOutlineThickness);
			// This single value is both the arrow's height and its half-width in setBounds.
			meArrowSize = DisplayUtils.dipToPixel(activity, 10);

			mePaint.setStyle(Paint.Style.FILL);
			mePaint.setColor(bgColor);
		}

		/** 화살표 외곽선 두께 */
		private int mnOutlineThickness = DisplayUtils.dipToPixel(activity, 2);

		/**
		 * 둥근 사각형 꼭지점 반지름
		 */
		private int meCornerRadius = DisplayUtils.dipToPixel(activity, 8);

		/**
		 * 화살표의 길이
		 */
		private int meArrowSize;

		
		/**
		 * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
		 */
		public final void draw(Canvas canvas) {
			Paint mePaintOutline = this.mePaintOutline;
			Paint mePaint = this.mePaint;
			Path meArrowPath = this.meArrowPath;
			Path mePath = this.mePath;
			
			// API level 11 or later on a tablet: fill the body, stroke the arrow's two sloped
			// edges and the body at 2 pixels, then fill the arrow on top.
			if (11 <= android.os.Build.VERSION.SDK_INT && DisplayUtils.isTablet(activity)) {
				Path meArrowOutline = this.meArrowOutline;
				canvas.drawPath(mePath, mePaint);
				// The outline paint also fills the arrow, so its style, width and color are set
				// again on every draw.
				mePaintOutline.setStyle(Style.STROKE);
				mePaintOutline.setStrokeWidth(2.f);
				mePaintOutline.setColor(borderColor);
				canvas.drawPath(meArrowOutline, mePaintOutline);
				canvas.drawPath(mePath, mePaintOutline);
				mePaintOutline.setStyle(Style.FILL);
				mePaintOutline.setColor(this.arrowFillColor);
				canvas.drawPath(meArrowPath, mePaintOutline);
			} else {
				// Other devices draw no separate arrow outline; the body is stroked at 3 dip and
				// the arrow is filled over it.
				canvas.drawPath(mePath, mePaint);
				mePaintOutline.setStyle(Style.STROKE);
				mePaintOutline.setColor(borderColor);
				mePaintOutline.setStrokeWidth(DisplayUtils.dipToPixel(activity, 3));
				canvas.drawPath(mePath, mePaintOutline);
				mePaintOutline.setColor(this.arrowFillColor);
				mePaintOutline.setStyle(Style.FILL);
				canvas.drawPath(meArrowPath, mePaintOutline);
			}
		}

		/**
		 * @see android.graphics.drawable.Drawable#getOpacity()
		 */
		public final int getOpacity() {
			// Only the body and arrow are painted, leaving the rest of the bounds see-through.
			return PixelFormat.TRANSLUCENT;
		}

		/**
		 * @see android.graphics.drawable.Drawable#setAlpha(int)
		 */
		public final void setAlpha(int alpha) {
		}

		/**
		 * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
		 */
		public final void setColorFilter(ColorFilter cf) {
		}

		/**
		 * @see android.graphics.drawable.Drawable#setBounds(int, int, int, int)
		 */
		public final void setBounds(int l, int t, int r, int b) {
			// super runs first so that copyBounds below returns the new bounds.
			super.setBounds(l, t, r, b);
			if (11 <= android.os.Build.VERSION.SDK_INT && DisplayUtils.isTablet(activity)) {
				// The 8 dip radius from the field is replaced with 0, so addRoundRect produces
				// square corners.
				meCornerRadius = 0;	// do not show round edges
				int anchorMiddle = 0;
							
				final int[] loc = new int[2];
				// The screen x of the content view turns the screen-space meArrowMiddle into this
				// drawable's own x coordinates.
				popupWindow.getContentView().getLocationOnScreen(loc);
				final int windowLeft = loc[0];
				int arrowSize = meArrowSize;
				final Path arrow = meArrowPath;
				final Path arrowOutline = meArrowOutline;
				final Path path = mePath;
				// The paths are reused across calls and add calls append to them, so they are
				// cleared first.
				arrowOutline.reset();
				arrow.reset();
				path.reset();
				
				RectF region = new RectF(copyBounds());
				
				Rect anchorRect = this.meAnchorRect;
				if (anchorRect != null) {
					int popupWidth = r - l;
					// When the popup is wider than the anchor, the arrow follows meArrowMiddle;
					// for example, 250 with windowLeft 50 gives x 200. Otherwise it sits at the
					// middle of the bounds, e.g. l 0 and r 80 give 40.
					if (popupWidth > anchorRect.width()){
						anchorMiddle = meArrowMiddle - windowLeft;
					}else{
						anchorMiddle = (l + r) / 2;
					}
					
					// Above the anchor the arrow points down: tip at (anchorMiddle, b), base
					// arrowSize higher and twice arrowSize wide, and the body gives up arrowSize
					// at the bottom.
					if (popupWindow.isAboveAnchor()) {
						region.bottom -= arrowSize;	// leave room for arrow
						// draw the arrow for above anchor
						arrowOutline.moveTo(anchorMiddle - arrowSize, b - arrowSize);
						arrowOutline.lineTo(anchorMiddle, b);
						arrowOutline.lineTo(anchorMiddle + arrowSize, b - arrowSize);
						
						arrow.moveTo(anchorMiddle, b);
						arrow.lineTo(anchorMiddle + arrowSize, b - arrowSize);
						arrow.lineTo(anchorMiddle - arrowSize, b - arrowSize);
						arrow.lineTo(anchorMiddle, b);
					} else {
						// Below the anchor the arrow points up. The outline tip sits 1 pixel below
						// t, and the fill starts 3 pixels below t with a base one pixel wider on
						// each side. That base ends 2 pixels below the body's top edge, so the
						// fill overlaps it.
						region.top += arrowSize;	// leave room for arrow
						// draw the arrow for below anchor
						arrowOutline.moveTo(anchorMiddle - arrowSize, t + arrowSize + 1);
						arrowOutline.lineTo(anchorMiddle, t + 1);
						arrowOutline.lineTo(anchorMiddle + arrowSize, t + arrowSize + 1);
						
						arrow.moveTo(anchorMiddle, t + 3);
						arrow.lineTo(anchorMiddle - arrowSize - 1, t + 3 + arrowSize);
						arrow.lineTo(anchorMiddle + arrowSize + 1, t + 3 + arrowSize);
						arrow.lineTo(anchorMiddle, t + 3);
					}
				} else {
					// With no anchor rectangle no arrow path is built, but the top still gives up
					// arrowSize, just as for an upward arrow.
					region.top += arrowSize;	// leave room for arrow
				}
				// A one-pixel inset on every side keeps the body path inside the bounds.
				region.left += 1;
				region.top += 1;
				region.right -= 1;
				region.bottom -= 1;
				
				path.addRoundRect(region, meCornerRadius, meCornerRadius, Direction.CCW);
				// The highlight path reuses region cut down to its top 15 pixels.
				region.bottom = region.top + 15;
				meHighlightPath.addRoundRect(region, meCornerRadius, meCornerRadius, Direction.CCW);
			} else {
				// Same layout without an arrow outline path; here the triangle's tip sits exactly
				// on t or b with no pixel offsets.
				meCornerRadius = 0;	// do not show round edges
				int anchorMiddle = 0;
				
				final int[] loc = new int[2];
				popupWindow.getContentView().getLocationOnScreen(loc);
				final int windowLeft = loc[0];
				final int arrowSize = meArrowSize;
				final Path arrow = meArrowPath;
				final Path path = mePath;
				arrow.reset();
				path.reset();
				
				final RectF region = new RectF(copyBounds());
				
				final Rect anchorRect = this.meAnchorRect;
				if (anchorRect != null) {
					final int popupWidth = (r - l);
					if (popupWidth > anchorRect.width()){
						anchorMiddle = meArrowMiddle - windowLeft;
					}else{
						anchorMiddle = (l + r) / 2;
					}
					
					if (popupWindow.isAboveAnchor()) {
						region.bottom -= arrowSize;	// leave room for arrow
						// draw the arrow for above anchor
						arrow.moveTo(anchorMiddle, b);	
						arrow.lineTo(anchorMiddle + arrowSize, b - arrowSize);
						arrow.lineTo(anchorMiddle - arrowSize, b - arrowSize);
						arrow.lineTo(anchorMiddle, b);
					} else {
						region.top += arrowSize;	// leave room for arrow
						// draw the arrow for below anchor
						arrow.moveTo(anchorMiddle, t);
						arrow.lineTo(anchorMiddle - arrowSize, t + arrowSize);
						arrow.lineTo(anchorMiddle + arrowSize, t + arrowSize);
						arrow.lineTo(anchorMiddle, t);
					}
				} else {
					region.top += arrowSize;	// leave room for arrow
				}
				region.left += 1;
				region.top += 1;
				region.right -= 1;
				region.bottom -= 1;
				
				path.addRoundRect(region, meCornerRadius, meCornerRadius, Direction.CCW);
			}
		}
	}
}
