/*
 * Holds one shared-preferences store for the file manager behind a lazily made singleton. Its
 * typed getters supply defaults, and its setters write at once.
 */
package com.tf.thinkdroid.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The file manager's settings, kept in the "TFManagerPrefs" store that ManagerPreferenceActivity
 * edits: back key behaviour, deletion confirmation, hidden files, and the sort of each list.
 */
public final class ManagerPrefs {

    /** Values of the "back_key" setting: leave the screen, or go up to the parent folder. */
    public static final ArrayList<String> backKeyOptions =
            new ArrayList<String>(Arrays.asList("exit", "toparent"));

    private static ManagerPrefs instance;

    public final SharedPreferences prefs;

    private ManagerPrefs(Context context) {
        // Using the application context keeps the singleton from holding on to an activity; only
        // the first caller's context is ever used.
        prefs = context.getApplicationContext().getSharedPreferences("TFManagerPrefs",
                Context.MODE_PRIVATE);
    }

    public static synchronized ManagerPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new ManagerPrefs(context);
        }
        return instance;
    }

    public String getBackKey() {
        String key = prefs.getString("back_key", "toparent");
        // A stored value outside backKeyOptions falls back to toparent, as does a missing one.
        return backKeyOptions.contains(key) ? key : "toparent";
    }

    public boolean isConfirmDeletion() {
        return prefs.getBoolean("confirm_deletion", true);
    }

    public boolean isShowHiddenFiles() {
        return prefs.getBoolean("show_hidden_files", false);
    }

    public int getSortBy(String list) {
        // Each list has its own key, for example sort_by_recent for the list named recent; the
        // value is 0 when unset.
        return prefs.getInt("sort_by_" + list, 0);
    }

    public int getSortOrder(String list) {
        return prefs.getInt("sort_order_" + list, 0);
    }

    public void setSortBy(String list, int by) {
        // commit writes synchronously, so the value is stored before the call returns.
        prefs.edit().putInt("sort_by_" + list, by).commit();
    }

    public void setSortOrder(String list, int order) {
        prefs.edit().putInt("sort_order_" + list, order).commit();
    }
}
