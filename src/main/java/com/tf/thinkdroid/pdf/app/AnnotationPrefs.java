/*
 * Static getters and setters over the app's default SharedPreferences, with one tfp_-prefixed key
 * per setting. Getters fall back to defaults written in code when a key was never saved. Setters
 * write a single key through apply(), which updates the in-memory values at once and saves to disk
 * in the background. Colours are ARGB ints and thicknesses are floats.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The viewer's settings for annotations and layout, in the default shared preferences: the
 * colours and line widths that the drawing tools start with, whether comments are shown and
 * annotations may be edited, and the page layout ("cont" continuous, "horz" side by side, "page"
 * one at a time).
 */
public final class AnnotationPrefs {
	private AnnotationPrefs() {
	}

	/**
	 * Looked up on every call, so any Context of the app works and no instance is kept.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * SharedPreferences getters throw ClassCastException if a key holds another type, so each key
	 * must always be written with the same put method as it is read with.
	 */
	private static int getInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	private static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	private static float getFloat(Context context, String key, float def) {
		return prefs(context).getFloat(key, def);
	}

	private static void putFloat(Context context, String key, float value) {
		prefs(context).edit().putFloat(key, value).apply();
	}

	/**
	 * Opaque red unless saved; paired with saveColor on the same key.
	 */
	public static int getDefaultColor(Context context) {
		return getInt(context, "tfp_default_color", 0xFFFF0000);
	}

	public static void saveColor(Context context, int color) {
		putInt(context, "tfp_default_color", color);
	}

	/**
	 * Writes "tfp_sticky_note_color"; this class reads no default for it.
	 */
	public static void saveNoteColor(Context context, int color) {
		putInt(context, "tfp_sticky_note_color", color);
	}

	/**
	 * Straight-line defaults: opaque red, thickness 2.
	 */
	public static int getLineColor(Context context) {
		return getInt(context, "tfp_line_color", 0xFFFF0000);
	}

	public static void setLineColor(Context context, int color) {
		putInt(context, "tfp_line_color", color);
	}

	public static float getLineThickness(Context context) {
		return getFloat(context, "tfp_line_thickness", 2);
	}

	public static void setLineThickness(Context context, float thickness) {
		putFloat(context, "tfp_line_thickness", thickness);
	}

	/**
	 * Pen defaults: opaque blue, width 2. getFreehandWidth reads the key that setPenThickness
	 * writes.
	 */
	public static int getPenColor(Context context) {
		return getInt(context, "tfp_pen_color", 0xFF0000FF);
	}

	public static void setPenColor(Context context, int color) {
		putInt(context, "tfp_pen_color", color);
	}

	public static float getFreehandWidth(Context context) {
		return getFloat(context, "tfp_pen_thickness", 2);
	}

	public static void setPenThickness(Context context, float thickness) {
		putFloat(context, "tfp_pen_thickness", thickness);
	}

	/**
	 * Text box defaults: black line, white fill, black text and thickness 1. setFreeTextColor
	 * writes the key that getTextBoxFontColor reads.
	 */
	public static int getTextBoxLineColor(Context context) {
		return getInt(context, "tfp_text_box_line_color", 0xFF000000);
	}

	public static void setTextBoxLineColor(Context context, int color) {
		putInt(context, "tfp_text_box_line_color", color);
	}

	public static int getTextBoxFillColor(Context context) {
		return getInt(context, "tfp_text_box_fill_color", 0xFFFFFFFF);
	}

	public static void setTextBoxFillColor(Context context, int color) {
		putInt(context, "tfp_text_box_fill_color", color);
	}

	public static int getTextBoxFontColor(Context context) {
		return getInt(context, "tfp_text_box_font_color", 0xFF000000);
	}

	public static void setFreeTextColor(Context context, int color) {
		putInt(context, "tfp_text_box_font_color", color);
	}

	public static float getTextBoxThickness(Context context) {
		return getFloat(context, "tfp_text_box_thickness", 1);
	}

	public static void setTextBoxThickness(Context context, float thickness) {
		putFloat(context, "tfp_text_box_thickness", thickness);
	}

	/**
	 * Expected to be "cont", "horz" or "page", but the setter stores whatever string it is given.
	 */
	public static String getLayoutMode(Context context) {
		return prefs(context).getString("tfp_layout_mode", "cont");
	}

	public static void setLayoutMode(Context context, String mode) {
		prefs(context).edit().putString("tfp_layout_mode", mode).apply();
	}

	/**
	 * Both comment visibility and annotation editing default to true when unset.
	 */
	public static boolean isCommentsVisible(Context context) {
		return prefs(context).getBoolean("tfp_show_comments", true);
	}

	public static void setCommentsVisible(Context context, boolean visible) {
		prefs(context).edit().putBoolean("tfp_show_comments", visible).apply();
	}

	public static boolean isAnnotationEnabled(Context context) {
		return prefs(context).getBoolean("tfp_annotations_enabled", true);
	}
}
