/*
 * Translates upload status messages into notification updates. An UploadHandler built on an
 * activity receives what codes 1 to 6 and forwards them to its own UploadNotifier, either as
 * messages sent to the notifier or as direct updateNotification and showMessage calls. The handler
 * keeps one NotificationState across messages, so PROGRESS_BAR_START must arrive before
 * PROGRESS_BAR_UPDATE for the bar to have its range and visibility set. All displayed text comes
 * from the activity's string resources.
 */
package com.tf.thinkdroid.common.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.tf.thinkdroid.common.R;

import java.text.NumberFormat;

/**
 * This utility class helps to manage upload progression and
 * notification.
 *
 */
public final class UploadHelper {
    
    /**
     * This Handler receives the upload status messages and sends
     * notification message to the UploadNotifier to display the status of
     * uploading.<br/>
     *
     */
    static final class UploadHandler extends Handler {

        // attributes.
        private UploadNotifier notifier;
        /**
         * Used both to construct the notifier and to look up every displayed string.
         */
        private Activity activity;
        /**
         * Reused for every progress message, so each update changes only the fields it sets and
         * keeps the rest.
         */
        private UploadNotifier.NotificationState notificationState = new UploadNotifier.NotificationState();

        UploadHandler(Activity activity) {
            this.activity = activity;
            this.notifier = new UploadNotifier(this.activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what code match no branch and are ignored.
            super.handleMessage(msg);
            
            if(msg.what==UploadHandler.UPLOAD_START){
                
                // The file name travels in the message bundle under "filename", not in obj.
                String fileName = msg.getData().getString("filename");
                
                /* set information of notification */
                UploadNotifier notifier = this.notifier;
                String title = this.activity.getString(R.string.msg_uploader_title);
                String content = this.activity.getString(R.string.msg_uploader_prepared);

                // The start notification reaches the notifier as a message with the
                // NotificationMessage in obj, not through updateNotification.
                Message message = new Message();
                message.what = 5;
                UploadNotifier.NotificationMessage nm = new UploadNotifier.NotificationMessage();
                nm.title = title;
                nm.fileName = fileName;
                nm.contentIntent = null;
                
                nm.content = content;

                nm.ongoing = false;
                message.obj = nm;                
                
                //send message to UploadNotifier to make notification.
                notifier.sendMessage(message);
                
            }else if(msg.what==UploadHandler.PROGRESS_BAR_START){
                
                // Resets the shared state to a determinate bar running from 0 to 100, the scale in
                // which later updates read arg1.
                this.notificationState.indeterminate = false;
                this.notificationState.showProgress = true;
                this.notificationState.progress = 0;
                this.notificationState.maxProgress = 100;

                this.notificationState.progressText =
                        this.activity.getString(R.string.msg_uploader_uploading);
                this.notifier.updateNotification(this.notificationState);
                
            }else if(msg.what==UploadHandler.PROGRESS_BAR_UPDATE){
                
                int progress = msg.arg1;
                // arg1 is a percentage: 45 becomes 0.45, which the default-locale percent
                // formatter renders and appends to the uploading text.
                float progress_value = progress/100f;
                
                this.notificationState.progress = progress;
                this.notificationState.progressText =
                        this.activity.getString(R.string.msg_uploader_uploading)
                        + NumberFormat.getPercentInstance().format(progress_value);
                this.notifier.updateNotification(this.notificationState);
            }else if(msg.what==UploadHandler.UPLOAD_FINISHED){
                
                // arg1 equal to 1 means success; any other value skips clearing the notification,
                // but the message text is still shown.
                boolean result = (msg.arg1==1);
                
                if(result){
                    this.notifier.sendEmptyMessage(7);
                }
                
                // arg2 must be a string resource id, since it is passed straight to getString.
                int msgId = msg.arg2;
                String msessage = this.activity.getString(msgId);
                this.notifier.showMessage(msessage);
                return;
            }else if(msg.what==UploadHandler.SEND_COMPLETE){
                boolean result = (msg.arg1==1);
                
                // On failure nothing is shown, unlike UPLOAD_FINISHED.
                if(result){
                    this.notifier.sendEmptyMessage(7);
                    
                    this.notifier.showMessage(this.activity.getString(R.string.msg_uploader_finish));
                }
            } else if(msg.what==UploadHandler.REQUEST_CANCEL){
                // Cancellation clears the notification and reports it regardless of any argument.
                this.notifier.sendEmptyMessage(7);
                this.notifier.showMessage(this.activity.getString(R.string.msg_uploader_cancelled));
            }
        }
        
        /**
         * Codes expected in msg.what from the upload service that receives this handler's
         * Messenger; senders and these branches must agree on them.
         */
        public static final int UPLOAD_START = 1;
        
        public static final int PROGRESS_BAR_START = 2;
        public static final int PROGRESS_BAR_UPDATE = 3;       
        public static final int UPLOAD_FINISHED = 4;
        public static final int SEND_COMPLETE = 5;
        public static final int REQUEST_CANCEL = 6;
    }
}
