/*
 * Implements every life-cycle and input hook of ALCHelper as a no-op, so a screen can call its
 * helper unconditionally. The two hooks that return a result return false, which leaves touch and
 * key events to the screen's own handling. The static log writes only when DebugFlags is on.
 */
package com.tf.thinkdroid.common.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tf.base.DebugFlags;

/**
 * The helper of a screen with no add-on functions: it follows the screen's life cycle and does
 * nothing more. {@link AddOnFunctionALCHelper} adds motion, Beam, rear gestures and sensor services.
 */
public class BaseALCHelper extends ALCHelper {

    public BaseALCHelper(Activity activity) {
        super(activity);
    }

    /**
     * The handler goes to ALCHelper; nothing in this class posts to it.
     */
    public BaseALCHelper(Activity activity, Handler handler) {
        super(activity, handler);
    }

    /**
     * The caller builds the message even when logging is off.
     */
    public static void log(String message) {
        if (DebugFlags.isEnabled()) {
            Log.d("ALCHelper", message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestory() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onUserInteraction() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onContentChanged() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
