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

    /** The package of the SDK client that opened the document; with none known nothing is sent. */
    private static String clientPackage;

    private OfficeSDKBroadCastUtil() {
    }

    /** Set by the launcher to the package of the client that started it for a result, else null. */
    public static void setClientPackage(String packageName) {
        clientPackage = packageName;
    }

    public static void onSaveing(Context context) {
        if (clientPackage != null) {
            context.sendBroadcast(new Intent(ACTION_SAVING).setPackage(clientPackage));
        }
    }

    public static void onSaved(Context context, String fromPath, String toPath) {
        if (clientPackage != null) {
            context.sendBroadcast(new Intent(ACTION_SAVED).setPackage(clientPackage)
                    .putExtra("fromPath", fromPath).putExtra("toPath", toPath));
        }
    }

    public static void onSaveError(Context context) {
        if (clientPackage != null) {
            context.sendBroadcast(new Intent(ACTION_SAVE_ERROR).setPackage(clientPackage));
        }
    }
}
