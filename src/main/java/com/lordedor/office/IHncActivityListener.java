/*
 * Lets a configured plug-in follow the viewer activity. It receives the activity and content view,
 * its life-cycle calls, and a first look at key events.
 */
package com.lordedor.office;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * A plug-in that follows the viewer's life cycle; its class is named by the string
 * build_config_activity_listener (empty: none).
 */
public interface IHncActivityListener {
    void setActivity(Activity activity);

    void setContentView(View view);

    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();

    /** Returns true when the key was handled and the viewer must not see it. */
    boolean dispatchKeyEvent(KeyEvent event);
}
