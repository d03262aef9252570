/*
 * Reads the language of the first locale in the resources' configuration; only the language code
 * is compared, so any Arabic region counts.
 */
package com.tf.thinkdroid.common.util;

import android.content.Context;

import java.util.Locale;

/** Questions about the locale that the app's screens show. */
public final class LocaleUtils {
	private LocaleUtils() {
	}

	/** Whether the screens are shown in Arabic. */
	public static boolean isArabic(Context context) {
		// getLocales requires API level 24; element 0 is the primary locale.
		Locale locale = context.getResources().getConfiguration().getLocales().get(0);
		return "ar".equals(locale.getLanguage());
	}
}
