/*
 * Mirrors the Activity lifecycle and input callbacks so an activity can forward each one to a
 * helper. Each helper keeps the activity it serves and a Handler. When no handler is given, the
 * Handler defaults to one on the activity's main looper.
 */
package com.tf.thinkdroid.common.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class ALCHelper {
    protected Activity mActivity = null;
    protected Handler mHandler = null;

    protected ALCHelper(Activity activity) {
        this(activity, null);
    }

    protected ALCHelper(Activity activity, Handler handler) {
        mActivity = activity;
        // A null handler is replaced with one bound to the main looper, so work posted through
        // mHandler runs on the UI thread.
        mHandler = (handler != null)? handler:new Handler(activity.getMainLooper());
    }

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onPostCreate(Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onRestart();

    public abstract void onResume();

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onRestoreInstanceState(Bundle savedInstanceState);

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestory();

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onNewIntent(Intent intent);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onUserInteraction();

    public abstract void onBackPressed();

    public abstract void onContentChanged();

    /**
     * AddOnFunctionALCHelper treats a false return from the base implementation as unhandled and
     * passes the event on to its rear gesture detector.
     */
    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract void onWindowFocusChanged(boolean hasFocus);
    
    public abstract boolean dispatchKeyEvent(KeyEvent event);
}
