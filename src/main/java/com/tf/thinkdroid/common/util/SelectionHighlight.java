/*
 * Holds selection styling shared across the whole class, loaded once from the current theme and
 * app resources. This covers the three text select handle drawables, the per-mode highlight
 * colors, and the object and text selection frame drawables. init must run before the getters and
 * draw calls give usable values: until then the drawables are null and the colors and sizes are
 * zero. Later init calls return at once, so the values from the first context stay in place.
 */
package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.tf.thinkdroid.common.R;

/** 오브젝트 선택시 사용되는 하일라이트를 제공하는 클래스 
 * 
 */
public final class SelectionHighlight {

	/**
	 * Set at the end of init, so a failure partway through leaves it false and the next call tries
	 * again.
	 */
	private static boolean initialized = false;

	private static Drawable selectHandleDrawable;
	private static Drawable selectHandleLeftDrawable;
	private static Drawable selectHandleRightDrawable;

	/**
	 * Text 선택시에 사용되는 color와 동일한 색으로 하면 될 것 같음
	 */
	private static int selectionColor;
	private static int selectionFillColor;
	
	private static int mode0FillColor;
	private static int fillDefaultColor;
	
	
	private static int defaultColor;
	private static int mode1Color;
	private static int cursorColor;
	private static int mode3Color;

	private static Drawable objectSelectionDrawable = null;
	
	private static Drawable textSelectionDrawable = null;
	
	/**
	 * Pixel sizes derived from screen density: 10.5dp and 4dp, which is 21 px and 8 px at density
	 * 2.0.
	 */
	private static float handleWidth;
	private static float handleGap;

	/**
	 * drawable color, 이미지 resource 들을 초기화한다.
	 */
	public static void init(Context context){
		
		if(initialized){
			return;
		}
		
		// The getDrawable and getColor indexes below depend on this attribute order: 0 to 2 are
		// the handles and 3 is the highlight color.
		TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{ android.R.attr.textSelectHandle, 
																				android.R.attr.textSelectHandleLeft,
																				android.R.attr.textSelectHandleRight,
																				android.R.attr.textColorHighlight});

		selectHandleDrawable = array.getDrawable(0);
		selectHandleDrawable.setBounds(0, 0, selectHandleDrawable.getIntrinsicWidth(), selectHandleDrawable.getIntrinsicHeight());

		selectHandleLeftDrawable = array.getDrawable(1);
		selectHandleLeftDrawable.setBounds(0, 0, selectHandleLeftDrawable.getIntrinsicWidth(), selectHandleLeftDrawable.getIntrinsicHeight());

		selectHandleRightDrawable = array.getDrawable(2);
		selectHandleRightDrawable.setBounds(0, 0, selectHandleRightDrawable.getIntrinsicWidth(), selectHandleRightDrawable.getIntrinsicHeight());
		// The theme's highlight color, or the fixed fallback when the attribute is unset, seeds
		// the selection, mode 0 fill, mode 1 and cursor colors.
		selectionColor = defaultColor = array.getColor(3, Color.parseColor("#6633b5e5"));
		array.recycle();
		selectionFillColor = selectionColor;
		mode0FillColor = selectionColor;
		fillDefaultColor = Color.parseColor("#6633b5e5");
		
		cursorColor = mode1Color = defaultColor;
		mode3Color = Color.parseColor("#6633b5e5");

		handleWidth = 10.5f * context.getResources().getDisplayMetrics().density;
		handleGap = 4 * context.getResources().getDisplayMetrics().density;

		// The null checks keep frame drawables that are already loaded from being replaced.
		if(objectSelectionDrawable == null){
			objectSelectionDrawable = context.getResources().getDrawable(R.drawable.obj_selection);
		}
		if(textSelectionDrawable == null){
			textSelectionDrawable = context.getResources().getDrawable(R.drawable.text_selection);
		}
		initialized = true;
	}

	/**
	 * After init, modes 0, 1 and 2 and any unknown mode all return the theme highlight color. Only
	 * mode 3 always returns the fixed fallback color, whatever the theme defines.
	 */
	public static int getColorForMode(int mode){
		switch (mode) {
		case 0:
			return selectionColor;
		case 1:
			return mode1Color;	
		case 2:
			return cursorColor;
		case 3:
			return mode3Color;
			default:
				return defaultColor;
		}
	}

	public static float getHandleWidth(){
		return handleWidth;
	}

	public static Drawable getSelectHandleDrawable() {
		return selectHandleDrawable;
	}

	public static Drawable getSelectHandleLeftDrawable() {
		return selectHandleLeftDrawable;
	}

	public static Drawable getSelectHandleRightDrawable() {
		return selectHandleRightDrawable;
	}

	/**
	 * These sizes are the bounds set in init, that is, each drawable's intrinsic size.
	 */
	public static int getSelectHandleWidth() {
		return selectHandleDrawable.getBounds().width();
	}

	public static int getSelectHandleHeight() {
		return selectHandleDrawable.getBounds().height();
	}

	public static int getSelectHandleLeftWidth() {
		return selectHandleLeftDrawable.getBounds().width();
	}
	
	/**
	 * Reuses one shared drawable and moves its bounds on every call. Nothing is drawn if init
	 * never loaded it.
	 */
	public static void drawObjectSelection(Canvas canvas, int left, int top, int right, int bottom) {
		if (objectSelectionDrawable != null) {
			objectSelectionDrawable.setBounds(left, top, right, bottom);
			objectSelectionDrawable.draw(canvas);
		}
	}
	
	public static void drawTextSelection(Canvas canvas, int left, int top, int right, int bottom) {
		if (textSelectionDrawable != null) {
			textSelectionDrawable.setBounds(left, top, right, bottom);
			textSelectionDrawable.draw(canvas);
		}
	}

}
