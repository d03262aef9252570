/*
 * Gathers device helpers that keep no state: unit conversion and screen metrics from the display
 * metrics, tablet detection from the size bits of the configuration, date formatting in the user's
 * formats, the profile name, package checks, vibration and a CPU wake lock. createWakeLock makes
 * the lock once. Callers then pass it to acquireWakeLock and releaseWakeLock, which both check
 * isHeld first.
 */
package com.tf.thinkdroid.common.util;

import java.util.Date;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.graphics.Rect;

/** Screen size and density, device class, dates for display, wake locks and other device helpers. */
public final class DisplayUtils {

	private DisplayUtils() {
	}

	/** Dips to whole pixels, rounded. */
	public static int dipToPixel(Context context, float dip) {
		// Example: 10 dip at density 1.5 is 15 pixels; 11 dip gives 16.5, which rounds to 17.
		return Math.round(dipToPixels(context, dip));
	}

	/** Dips to pixels. */
	public static float dipToPixels(Context context, float dip) {
		return dip * context.getResources().getDisplayMetrics().density;
	}

	/** Dips to pixels at the system's density, for code with no context at hand. */
	public static float dpToPx(float dip) {
		return dip * Resources.getSystem().getDisplayMetrics().density;
	}

	/** A large or extra large screen counts as a tablet. */
	public static boolean isTablet(Context context) {
		return isLargeLayout(context.getResources().getConfiguration());
	}

	public static boolean isPhone(Context context) {
		return !isTablet(context);
	}

	private static boolean isLargeLayout(Configuration config) {
		// Masks out the size bits (small 1, normal 2, large 3, xlarge 4) and counts large and
		// above as a tablet. An undefined size (0) counts as a phone.
		return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** 1 on a tablet, 0 on a phone, by the system configuration. */
	public static int getDeviceType() {
		// Uses the system configuration, so it needs no context.
		return isLargeLayout(Resources.getSystem().getConfiguration()) ? 1 : 0;
	}

	/** Phones close the option popups with an OK button; tablets close them by a touch outside. */
	public static boolean usesOkButton(Context context) {
		return isPhone(context);
	}

	/** {width, height} of the screen in pixels. */
	public static float[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new float[] { metrics.widthPixels, metrics.heightPixels };
	}

	/** Horizontal dots per inch of the display. */
	public static float getDpi(Display display) {
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.xdpi;
	}

	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// Falls back to 25 dip when the platform has no such dimension; at density 2 that is 50
		// pixels.
		return id > 0 ? res.getDimensionPixelSize(id) : dipToPixel(context, 25);
	}

	/** Measures the view as it wants to be and gives its size as a rectangle at 0,0. */
	public static Rect getMeasuredBounds(View view) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED in both directions lets the view report its natural size, free of any
		// parent's limits.
		view.measure(unspecified, unspecified);
		return new Rect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	/** The date in the user's date format. */
	public static String formatDate(Context context, Date date) {
		return android.text.format.DateFormat.getDateFormat(context).format(date);
	}

	/** The date and time in the user's formats. */
	public static String formatDateTime(Context context, Date date) {
		return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
				+ android.text.format.DateFormat.getTimeFormat(context).format(date);
	}

	/** The device owner's name from the profile, or "" when there is none or it may not be read. */
	public static String getUserName(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
					new String[] { ContactsContract.Profile.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(0);
				return name == null ? "" : name;
			}
		} catch (RuntimeException e) {
			// no contacts provider or no permission to read the profile
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra data; only the exception tells whether the package exists.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void vibrate(Context context, int milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			try {
				vibrator.vibrate(milliseconds);
			} catch (SecurityException e) {
				// no VIBRATE permission
			}
		}
	}

	/** A wake lock that keeps the CPU running while a document is read or written. */
	public static PowerManager.WakeLock createWakeLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (pm == null) {
			return null;
		}
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TF:document");
		// The lock is not reference counted, so one release ends it however many times acquire
		// ran. acquireWakeLock also skips acquiring when the lock is already held.
		wakeLock.setReferenceCounted(false);
		return wakeLock;
	}

	public static void acquireWakeLock(PowerManager.WakeLock wakeLock) {
		if (wakeLock != null && !wakeLock.isHeld()) {
			try {
				wakeLock.acquire();
			} catch (SecurityException e) {
				// no WAKE_LOCK permission: go on without it
			}
		}
	}

	public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
