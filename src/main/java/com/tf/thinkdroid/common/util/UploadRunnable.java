package com.tf.thinkdroid.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Messenger;

/**
 * This runnable class helps to start the upload service.<br/>
 *
 */
public final class UploadRunnable implements Runnable {
    
    private final Intent intent;
    private final Activity activity;
    
    public UploadRunnable(Intent intent, Activity activity) {
        this.intent = intent;
        this.activity = activity;
    }
    
    @Override
    public void run() {
        
        Intent intent = new Intent("com.tf.thinkdroid.manager.ACTION_UPLOAD");
        // All extras of the caller's intent are copied. setPackage keeps the service start inside
        // this app.
        intent.putExtras(this.intent);	
        intent.setPackage(activity.getPackageName());
        
        this.intent.getStringExtra("savedFilePath");
        
        // The handler binds to the Looper of the thread that runs this method, so that thread must
        // have one; without a Looper the constructor throws.
        final Messenger messenger = new Messenger(new UploadHelper.UploadHandler(this.activity));
        
        // the service reports the upload status through this messenger
        intent.putExtra("extra_messenger", messenger);
        
        // start service
        this.activity.startService(intent);
    }
    
}
