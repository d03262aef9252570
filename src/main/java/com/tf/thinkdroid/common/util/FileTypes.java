/*
 * Maps a file name or bare extension to the viewer family that opens it, by lowercasing the text
 * after the last dot and looking it up in fixed lists. It also answers the yes/no questions the
 * viewers ask about the build, the installed apps, the starting intent and the device. All
 * extension checks go through ext and in, so every public check accepts either "report.DOCX" or
 * "docx". Build answers come from BuildConst, installed-app answers from DisplayUtils, and the
 * rest from the activity or system services. Nothing is cached, so each call asks again.
 */
package com.tf.thinkdroid.common.util;

import java.util.Locale;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.tf.base.BuildConst;

/**
 * File types by extension (which viewer opens a file), and the build's and device's switches that
 * the viewers ask about.
 */
public final class FileTypes {

	/**
	 * Distinct powers of two, so each type is a single bit; getFileType returns exactly one of
	 * them.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_WRITE = 1;
	public static final int TYPE_CALC = 2;
	public static final int TYPE_SHOW = 4;
	public static final int TYPE_PDF = 8;
	public static final int TYPE_HWP = 16;

	/**
	 * Entries must be lower case to match what ext returns; the three lists share no extension, so
	 * the order of checks in getFileType never changes the type a name gets.
	 */
	static final String[] CALC = { "xls", "xlsx", "xlt", "xltx", "csv" };
	static final String[] SHOW = { "ppt", "pptx", "pps", "ppsx", "pot", "potx" };
	static final String[] WRITE = { "doc", "docx", "dot", "dotx", "rtf", "txt" };

	/** The Branonia drive app, which is told of saved files. */
	private static final String BRANONIA_PACKAGE = "com.branonia.drive";

	/** The collection app that takes documents from the viewers. */
	private static final String COLLECTION_PACKAGE = "com.tf.thinkdroid.amlite";

	private static final String ACTION_PREVIEW = "com.tf.intent.action.PREVIEW";

	private FileTypes() {
	}

	/** The extension of "name.ext", or the argument itself when it is a bare extension. */
	private static String ext(String extensionOrName) {
		// A null name counts as no extension and so matches none of the lists.
		if (extensionOrName == null) {
			return "";
		}
		// With no dot, lastIndexOf gives -1 and the whole string is taken; "a.tar.GZ" gives "gz".
		// Locale.US keeps the lowercasing the same whatever the device locale.
		return extensionOrName.substring(extensionOrName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
	}

	/**
	 * Linear search with equals over short, fixed lists.
	 */
	private static boolean in(String ext, String[] list) {
		for (String e : list) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isCalcExtension(String extension) {
		return in(ext(extension), CALC);
	}

	public static boolean isShowExtension(String extension) {
		return in(ext(extension), SHOW);
	}

	public static boolean isWriteExtension(String extension) {
		return in(ext(extension), WRITE);
	}

	public static boolean isPdfExtension(String extension) {
		return "pdf".equals(ext(extension));
	}

	public static boolean isHwpExtension(String extension) {
		return "hwp".equals(ext(extension));
	}

	/** Spreadsheets, presentations and word processing documents. */
	public static boolean isOfficeFile(String fileName) {
		return isCalcExtension(fileName) || isShowExtension(fileName) || isWriteExtension(fileName);
	}

	/** One of the TYPE_ bits for the extension, TYPE_UNKNOWN when no viewer opens it. */
	public static int getFileType(String extension) {
		// Example: "Budget.xlsx" fails the write list, matches the calc list and returns TYPE_CALC
		// (2).
		if (isWriteExtension(extension)) {
			return TYPE_WRITE;
		}
		if (isCalcExtension(extension)) {
			return TYPE_CALC;
		}
		if (isShowExtension(extension)) {
			return TYPE_SHOW;
		}
		if (isPdfExtension(extension)) {
			return TYPE_PDF;
		}
		if (isHwpExtension(extension)) {
			return TYPE_HWP;
		}
		return TYPE_UNKNOWN;
	}

	public static String getBuildNumber(Context context) {
		return BuildConst.BUILD_NUMBER;
	}

	/**
	 * The store the app was bought from. No store has confirmed it, so the answer is "", which
	 * matches none of the store flavours.
	 */
	public static String getStoreType(Context context) {
		return "";
	}

	/** Ads are switched off in this build. */
	public static boolean shouldShowAds(Context context) {
		return BuildConst.ENABLE_ADVERTISEMENT;
	}

	public static boolean isEditMenuEnabled(Context context) {
		return BuildConst.ENABLE_EDIT_MENU;
	}

	/** The "add to collection" menu is offered when the collection app is there to take it. */
	public static boolean isCollectionMenuEnabled(Context context) {
		return DisplayUtils.isPackageInstalled(context, COLLECTION_PACKAGE);
	}

	/** Saved files are announced to the Branonia drive app when it is installed. */
	public static boolean isBranoniaInstalled(Context context) {
		return DisplayUtils.isPackageInstalled(context, BRANONIA_PACKAGE);
	}

	/** Whether another app started the activity for a result (it gets the saved path back). */
	public static boolean isExternalClient(Activity activity) {
		String caller = activity.getCallingPackage();
		// getCallingPackage is non-null only when the activity was started for a result, so a
		// plain launch is never an external client; a call from this same package is not one
		// either.
		return caller != null && !caller.equals(activity.getPackageName());
	}

	/** Preview (attach) mode: the document is shown to be handed on, not worked on. */
	public static boolean isExport(Activity activity) {
		// The intent is checked for null before its action is read.
		return activity.getIntent() != null && ACTION_PREVIEW.equals(activity.getIntent().getAction());
	}

	/** A device that the system marks as low on memory; the viewers drop costly touches there. */
	public static boolean isLowEndDevice(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A null service is treated as a device with normal memory.
		return am != null && am.isLowRamDevice();
	}

	/** Copies go to the system clipboard on every device of this build. */
	public static boolean useAlternateClipboard(Context context) {
		return false;
	}

	/** No document of this build comes with a copy restriction. */
	public static boolean isCopyRestricted(Context context) {
		return false;
	}

	/** There is no OneDrive account to save to in this build. */
	public static boolean isOneDriveEnabled(Context context) {
		return false;
	}
}
