/*
 * Runs a session check for one OnlineClient off the main thread. onPreExecute shows a progress
 * spinner, doInBackground calls checkSession, and onPostExecute removes the spinner. When the
 * check failed, onPostExecute calls the public listener with needToRelogin true. The listener must
 * be set before the task finishes, and a successful check notifies nobody.
 */
package com.tf.thinkdroid.manager.online;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.AsyncTask;

import com.tf.thinkdroid.manager.dialog.ProgressDialogFragment;
import com.tf.thinkdroid.manager.viewer.R;

/**
 * Checks a client's session with the cloud server in the background, with a spinner; when the
 * session is gone, the listener is told that the service closed (and needs a new login).
 */
public class ConnectTask extends AsyncTask<OnlineClient, Void, Boolean> {

    /**
     * Told when the connection can't be used.
     */
    public interface ConnectListener {
        void onServiceClosed(boolean needToRelogin);
    }

    public ConnectListener listener;

    private final Activity activity;
    private final FragmentManager fragmentManager;

    public ConnectTask(Activity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    @Override
    protected void onPreExecute() {
        // The spinner is shown and dismissed under the same test, so an activity that is already
        // finishing gets neither.
        if (fragmentManager != null && activity != null && !activity.isFinishing()) {
            ProgressDialogFragment.showSpinner(fragmentManager, null, activity.getString(R.string.msg_processing));
        }
    }

    @Override
    protected Boolean doInBackground(OnlineClient... clients) {
        // No client, a null first client and a failed check all count as not connected, so each of
        // them ends in onServiceClosed(true).
        return clients.length > 0 && clients[0] != null && clients[0].checkSession();
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        if (fragmentManager != null && activity != null && !activity.isFinishing()) {
            ProgressDialogFragment.dismissProgress(fragmentManager);
        }
        if (!connected && listener != null) {
            listener.onServiceClosed(true);
        }
    }
}
