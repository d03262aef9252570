/*
 * Performs one upload per start command on its own thread, then stops itself for that start id.
 * upload reads the source and destination from the extras and reports start and progress to the
 * caller's Messenger. It then hands the file to the signed-in client's OnlineFileService. Every
 * kind of failure ends in the same failure message, carrying the connection-failure string id.
 */
package com.tf.thinkdroid.manager.online;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.tf.thinkdroid.manager.file.FileException;
import com.tf.thinkdroid.manager.viewer.R;

import java.io.File;

/**
 * The upload service (action com.tf.thinkdroid.manager.ACTION_UPLOAD): stores the file
 * "savedFilePath" in the cloud folder "destFileDirForUpload" (or "selected_dir", else the top
 * folder) of the signed-in account. It reports to the "extra_messenger": 1 started (data
 * "filename"), 2 progress shown, 3 progress (arg1 percent), then 5 done (arg1 1) or 4 failed
 * (arg1 0, arg2 the message's string id).
 */
public class UploadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Without an intent there is nothing to upload, so the start id is released at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(intent);
                // stopSelf with a start id stops the service only when that id is the most recent
                // start, so a later upload that is still running is not cut short.
                stopSelf(startId);
            }
        }, "upload").start();
        return START_NOT_STICKY;
    }

    void upload(Intent intent) {
        Messenger messenger = intent.getParcelableExtra("extra_messenger");
        String path = intent.getStringExtra("savedFilePath");
        String folder = intent.getStringExtra("destFileDirForUpload");
        if (folder == null) {
            folder = intent.getStringExtra("selected_dir");
        }
        if (folder == null) {
            // The folder is chosen in this order: destFileDirForUpload, then selected_dir, then
            // the account's top folder.
            folder = "/";
        }
        File file = path != null ? new File(path) : null;

        Bundle data = new Bundle();
        data.putString("filename", file != null ? file.getName() : "");
        // Start and progress-shown go out before any check, so even a missing file produces 1, 2
        // and then 4.
        send(messenger, 1, 0, 0, data);
        send(messenger, 2, 0, 0, null);

        boolean ok = false;
        OnlineClient client = OnlineServiceFactory.getService().getClient();
        // With no signed-in client, no path, or a path that is not an existing regular file, the
        // upload is skipped and failure is reported.
        if (client != null && file != null && file.isFile()) {
            try {
                ((OnlineFileService) client.getFileOperator()).upload(file, folder);
                ok = true;
            } catch (FileException e) {
                ok = false;
            }
        }
        if (ok) {
            // No progress is reported along the way: success jumps straight to 100 percent.
            send(messenger, 3, 100, 0, null);
            send(messenger, 5, 1, 0, null);
        } else {
            send(messenger, 4, 0, R.string.msg_uploader_connection_fail, null);
        }
    }

    private static void send(Messenger messenger, int what, int arg1, int arg2, Bundle data) {
        if (messenger == null) {
            return;
        }
        Message msg = Message.obtain(null, what, arg1, arg2);
        if (data != null) {
            msg.setData(data);
        }
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            // the caller is gone
        }
    }
}
