/*
 * Static helpers that configure action-bar search views, search text fields, menu items and result
 * rows; each one does nothing for a null argument.
 */
package com.tf.thinkdroid.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

/** Set-up of search fields, of the menu items next to them, and of search result views. */
public final class SearchViewUtil {

	/**
	 * Alpha out of 0xFF for a disabled icon: 0x4D is 77, about 30 percent.
	 */
	private static final int DISABLED_ALPHA = 0x4D;

	private SearchViewUtil() {
	}

	/** Enables or disables a menu item and dims its icon to match. */
	public static void setMenuItemEnabled(MenuItem item, boolean enabled) {
		if (item == null) {
			return;
		}
		item.setEnabled(enabled);
		Drawable icon = item.getIcon();
		if (icon != null) {
			// mutate gives this icon its own state, so drawables loaded from the same resource
			// elsewhere are not dimmed along with it.
			icon.mutate().setAlpha(enabled ? 0xFF : DISABLED_ALPHA);
		}
	}

	/** A search view of the action bar: full width, and no full-screen editor in landscape. */
	public static void setupSearchView(Activity activity, SearchView searchView) {
		if (searchView == null) {
			return;
		}
		// Lifts the width cap, so the view can take all the room the bar gives it.
		searchView.setMaxWidth(Integer.MAX_VALUE);
		// The flags are OR'ed into the existing options, so any options set earlier are kept.
		searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_FLAG_NO_FULLSCREEN);
	}

	/** A search text field: no full-screen editor in landscape. */
	public static void setupEditText(Context context, EditText editText) {
		if (editText == null) {
			return;
		}
		editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_FLAG_NO_FULLSCREEN);
	}

	/** A container of result items follows the locale's layout direction. */
	public static void prepareItem(View view) {
		if (view != null) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		}
	}

	/** A file name label follows the direction of its own first strong character. */
	public static void initTextView(TextView textView) {
		if (textView != null) {
			textView.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
		}
	}
}
