/*
 * Runs on the main looper, so its messages, and the notifications they post, are handled on the UI
 * thread. A message with what 5 stores its NotificationMessage as current and posts it without
 * progress. updateNotification then redraws it with a NotificationState, until a message with what
 * 7 clears current and removes the notification; after that, updates are ignored. Every post uses
 * the same notification id, so each one replaces the last. On API 26 and later, the constructor
 * first creates the low-importance channel that the builder needs there.
 */
package com.tf.thinkdroid.common.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the progress of an upload in a notification. Messages: 5 posts the notification (obj: a
 * NotificationMessage), 7 removes it.
 */
public final class UploadNotifier extends Handler {

    /** What the notification shows. */
    public static final class NotificationMessage {
        public String title;
        public String fileName;
        public PendingIntent contentIntent;
        public String content;
        public boolean ongoing;
    }

    /** The progress shown under the notification's title. */
    public static final class NotificationState {
        public boolean indeterminate;
        public boolean showProgress;
        public int progress;
        public int maxProgress;
        public String progressText;
    }

    private static final String CHANNEL = "upload";
    /**
     * One id for every post, so a new post replaces the shown notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 0x7F10AD;

    private final Activity activity;
    private final NotificationManager manager;
    /**
     * Null means nothing is posted. Set by what 5 and cleared by what 7.
     */
    private NotificationMessage current;

    public UploadNotifier(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. On older versions the plain builder is used instead.
        if (Build.VERSION.SDK_INT >= 26 && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Upload",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 5) {
            // obj must be a NotificationMessage, or the cast throws. Other what values are
            // ignored.
            current = (NotificationMessage) msg.obj;
            show(null);
        } else if (msg.what == 7) {
            current = null;
            if (manager != null) {
                manager.cancel(NOTIFICATION_ID);
            }
        }
    }

    /** Shows the state's progress on the posted notification. */
    public void updateNotification(NotificationState state) {
        if (current != null) {
            show(state);
        }
    }

    /**
     * Builds the whole notification afresh from current and state each time; a null state means no
     * progress bar.
     */
    private void show(NotificationState state) {
        if (manager == null || current == null) {
            return;
        }
        // From API 26 the builder must name the channel made in the constructor.
        Notification.Builder b = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(activity, CHANNEL) : new Notification.Builder(activity);
        b.setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(current.title)
                .setContentText(state != null && state.progressText != null ? state.progressText
                        : current.fileName + " " + current.content)
                .setOngoing(current.ongoing);
        if (current.contentIntent != null) {
            b.setContentIntent(current.contentIntent);
        }
        // With indeterminate true, the platform shows a moving bar and ignores progress and max.
        if (state != null && state.showProgress) {
            b.setProgress(state.maxProgress, state.progress, state.indeterminate);
        }
        manager.notify(NOTIFICATION_ID, b.build());
    }

    /** Shows a short message to the user. */
    public void showMessage(final String message) {
        // Posts the toast to the UI thread, so this can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
