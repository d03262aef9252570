/*
 * Sends three broadcasts that track a save. Each intent sets only its action, and only the saved
 * broadcast carries data, as the fromPath and toPath extras.
 */
package com.tf.thinkdroid.sdk.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the SDK client that opened a document how its save goes, by broadcasts to the client's
 * package: saving started, saved (from which path to which), or failed.
 */
public final class OfficeSDKBroadCastUtil {
    public static final String ACTION_SAVING = "com.tf.thinkdroid.sdk.action.SAVING";
    public static final String ACTION_SAVED = "com.tf.thinkdroid.sdk.action.SAVED";
    public static final String ACTION_SAVE_ERROR = "com.tf.thinkdroid.sdk.action.SAVE_ERROR";

    private OfficeSDKBroadCastUtil() {
    }

    public static void onSaveing(Context context) {
        context.sendBroadcast(new Intent(ACTION_SAVING));
    }

    public static void onSaved(Context context, String fromPath, String toPath) {
        // putExtra returns the same Intent, so both extras chain onto it; null paths are stored as
        // null extras.
        context.sendBroadcast(new Intent(ACTION_SAVED).putExtra("fromPath", fromPath).putExtra("toPath", toPath));
    }

    public static void onSaveError(Context context) {
        context.sendBroadcast(new Intent(ACTION_SAVE_ERROR));
    }
}
