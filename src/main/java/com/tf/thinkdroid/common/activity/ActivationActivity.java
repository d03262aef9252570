/*
 * Asks the user to activate the app and reports the outcome through managed dialogs keyed by
 * integer ids. Pressing activate now starts a DirectorySizeThread built with this activity.
 * showDialogDelayed dismisses the progress dialog (id 4) and, 500 ms later, shows the result
 * dialog unless the activity is finishing. Activate later and the back key both return RESULT_OK
 * with an "activate_later" extra set to true, while the success dialog returns plain RESULT_OK.
 * Cancelling the progress dialog interrupts the thread if it is still alive.
 */
package com.tf.thinkdroid.common.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.app.LordedorActivity;
import com.tf.thinkdroid.common.widget.LoadingDialog;

public class ActivationActivity extends LordedorActivity implements View.OnClickListener {

    /**
     * Created while the activity is being constructed, so runnables posted to it run on that same
     * thread.
     */
    Handler handler = new Handler();

    /**
     * Set on each activate-now click. A second click replaces the reference, so cancelling
     * interrupts only the latest thread.
     */
    private DirectorySizeThread activationThread;

    /**
     * A license counts as present when a private file named "license" exists in the app's files
     * directory.
     */
    public static boolean hasLicense(Context context) {
        return context.getFileStreamPath("license").exists();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activation_main);

        TextView activateDesc = (TextView) findViewById(R.id.activate_desc);
        // The description format takes the activate-now button label and the activity title as its
        // two arguments.
        activateDesc.setText(String.format(getString(R.string.activate_desc), getString(R.string.activate_now),
                getTitle()));

        Button activateNow = (Button) findViewById(R.id.activate_now);
        activateNow.setOnClickListener(this);
        Button activateLater = (Button) findViewById(R.id.activate_later);
        activateLater.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // do nothing
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activate_now) {
            activationThread = new DirectorySizeThread(this);
            activationThread.start();
            return;
        }

        if (id == R.id.activate_later) {
            // The launching intent itself is returned as the result data, with the flag added.
            setResult(RESULT_OK, getIntent().putExtra("activate_later", true));
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back only sets the result; super.onKeyDown still runs and handles the key as usual.
            case KeyEvent.KEYCODE_BACK: {
                setResult(RESULT_OK, getIntent().putExtra("activate_later", true));
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Swaps the progress dialog for dialog id. The dismiss is posted first and the show after
     * DELAY_MILLIS, so the result appears half a second after the progress dialog goes away.
     */
    final void showDialogDelayed(final int id) {
        final long DELAY_MILLIS = 500;

        if (isFinishing()) {
            return;
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // dismiss the progress dialog
                    dismissDialog(4);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Checked again because the activity may start finishing during the delay.
                if (!isFinishing()) {
                    showDialog(id);
                }
            }
        }, DELAY_MILLIS);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        LoadingDialog loadingDialog;

        // Ids are 0 success, 1 network error, 2 invalid hardware, 3 server error, 4 progress and
        // 11 general failure. Any other id returns null.
        switch (id) {
            case 0:
                /*
                 * success activation dialog
                 */
                dialog = new AlertDialog.Builder(this).setTitle(getTitle()) //
                        .setMessage(R.string.activate_result_ok) //
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // Only the success dialog finishes the activity. The close buttons
                                // on the error dialogs just dismiss them.
                                setResult(RESULT_OK);
                                finish();
                            }
                        }).create();
                break;
            case 1:
                /*
                 * network error dialog
                 */
                dialog = new AlertDialog.Builder(this).setTitle(getTitle()) //
                        .setMessage(R.string.activate_result_failed_network_error) //
                        .setPositiveButton(R.string.close, null).create();
                break;
            case 2:
                /*
                 * invalid hardware error dialog
                 */
                dialog = new AlertDialog.Builder(this).setTitle(getTitle()) //
                        .setMessage(// 
                        String.format(getString(R.string.activate_result_failed_invalid_hardware),
                                getString(R.string.app_name))) //
                        .setPositiveButton(R.string.close, null).create();
                break;            
            case 3:
                /*
                 * server error dialog
                 */
                dialog = new AlertDialog.Builder(this).setTitle(getTitle()) //
                        .setMessage(R.string.activate_result_failed_server_error) //
                        .setPositiveButton(R.string.close, null).create();
                break;
            case 4:
                /*
                 * progress dialog
                 */
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (activationThread != null && activationThread.isAlive()) {
                            activationThread.interrupt();
                        }
                    }
                });
                loadingDialog.setMessage(getText(R.string.msg_processing));
                // Returned directly because this is a LoadingDialog, not an AlertDialog assigned
                // to dialog.
                return loadingDialog;
            case 11:
                dialog = new AlertDialog.Builder(this).setTitle(getTitle()) //
                        .setMessage(R.string.msg_failed) //
                        .setPositiveButton(R.string.close, null).create();
                break;
            default:
                break;
        }

        return dialog;
    }
}
