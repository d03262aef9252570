/*
 * Turns the menu's dimension resources into pixel sizes for a given Context. Every public getter
 * ends in getPixelDimension, so each result is a whole number of pixels returned as a float. Three
 * getters derive from the others: the margin adds arrow height to vertical padding, the width
 * returns the maximum width, and the text padding returns the item padding.
 */
package com.tf.thinkdroid.common.widget.contextmenu;

import android.content.Context;

import com.tf.thinkdroid.common.R;

public final class ContextMenuDimens {

	public static float getHorizontalPadding(final Context context) {
			return getPixelDimension(context, R.dimen.contextmenu_horizontal_padding);
	}
	
	public static float getVerticalPadding(Context context) {
			return getPixelDimension(context, R.dimen.contextmenu_vertical_padding);
	}
	
	public static float getItemVerticalPadding(Context context) {
		return getPixelDimension(context, R.dimen.item_vertical_padding);
	}
	
	public static float getArrowHalfWidth(Context context) {
			return getPixelDimension(context, R.dimen.contextmenu_arrow_half_width_pixel);
	}
	
	public static float getArrowHeight(Context context) {
			return getPixelDimension(context, R.dimen.contextmenu_arrow_height_pixel);
	}

	public static float getMaximumWidth(Context context) {
			return getPixelDimension(context, R.dimen.tfcontextmenu_maximum_width);
	}
	
	public static float getFadeEdgeLength(Context context) {
		return getPixelDimension(context, R.dimen.tfcontextmenu_fade_edge_length);
	}
	
	/** A dimension resource in whole pixels. */
	public static float getDimension(Context context, int resourceId) {
		return getPixelDimension(context, resourceId);
	}

	/** The room a menu keeps from its anchor: its arrow and its padding. */
	public static float getMenuMargin(Context context) {
		// Both terms are already truncated, so an arrow height of 12 and a vertical padding of 6
		// give 18.
		return getArrowHeight(context) + getVerticalPadding(context);
	}

	/** The width a menu may take. */
	public static float getMenuWidth(Context context) {
		return getMaximumWidth(context);
	}

	/** The padding above and below a menu item's text. */
	public static float getTextVerticalPadding(Context context) {
		return getItemVerticalPadding(context);
	}

	static int getPixelDimension(final Context context, final int resourceId) {
		// Resources.getDimension already scales the unit to pixels for the display; the int cast
		// then drops the fraction, so 10.5 px becomes 10.
		return (int) context.getResources().getDimension(resourceId);
	}
}
