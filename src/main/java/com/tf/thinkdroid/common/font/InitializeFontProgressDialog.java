/*
 * Shows a progress layout while an AsyncTask runs FontInitializer.ensureInit off the main thread.
 * The outcome goes to the InitResultListener that the owning activity sets. The task starts in
 * onCreate, so listener and activity must be assigned before it completes. If listener is null,
 * the outcome is dropped and the dialog stays open. Every key event is consumed, so the user
 * cannot dismiss the dialog.
 */
package com.tf.thinkdroid.common.font;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tf.base.measure.PerformanceMeasure;
import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.util.FontInitializer;

public class InitializeFontProgressDialog extends DialogFragment {
    public interface InitResultListener {
        /** 초기화가 완료된 후 호출. */
        public void onInitialized();

        /** 초기화가 (어떤 이유로) 실패했을 때 호출됨. */
        public void onInitFailed();
    }

    /**
     * The framework uses this constructor when it recreates the fragment, and storagePath then
     * stays null.
     */
    public InitializeFontProgressDialog() {
    }

    public InitializeFontProgressDialog(String fontStoragePath) {
        this.storagePath = fontStoragePath;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allow UI thread to run.
        initTask = new InitTask();
        // Because the task starts in onCreate, a recreated fragment runs initialization again.
        initTask.execute();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Don't hide dialog with "back" button.
        View v = inflater.inflate(R.layout.progress_dialog, null, true);
        // Returning true for every key consumes it, so the back key cannot cancel the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                event.getAction();
                return true; // Do nothing...
            }
        });

        return v;
    }

    private final class InitTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected final Object doInBackground(final Void[] params) {
            PerformanceMeasure.mark("INIT_OPEN", "InitFontActivity.doInBackground");
            PerformanceMeasure.mark("INIT_OPEN", "InitFontActivity.doInBackground : ART Runtime");
            PerformanceMeasure.mark("INIT_OPEN", "InitFontActivity.doInBackground : This function for ART runtime, It's a beta.");
            
            PerformanceMeasure.mark("INIT_OPEN", "InitFontActivity.doInBackground.ensureInit start");
            FontInitializer.ensureInit(getActivity());
            PerformanceMeasure.mark("INIT_OPEN", "InitFontActivity.doInBackground.ensureInit end");
            
            // The result comes from isInitialized after ensureInit has run, not from ensureInit
            // itself. It is boxed as a Boolean and unboxed in onPostExecute.
            return FontInitializer.isInitialized();
        }

        @Override
        protected final void onPostExecute(final Object result) {
            boolean isSuccess = (Boolean) result;
            if (isSuccess) {
                if (listener != null) {
                    listener.onInitialized();
                    // The state-loss variant lets dismissal proceed even after the activity has
                    // saved its state. Dismissal is skipped when the activity is null or already
                    // finishing.
                    if (activity != null && !activity.isFinishing()) {
						dismissAllowingStateLoss();
					}
                }
            } else {
                if (listener != null) {
                    listener.onInitFailed();
                    if (activity != null && !activity.isFinishing()) {
						dismissAllowingStateLoss();
					}
                }
            }
        }
    }

    private String storagePath = null;
    /**
     * Package-visible so InitializeFontActivity can assign them right after show. Only
     * onPostExecute reads them.
     */
    InitResultListener listener;
    private InitTask initTask;
    Activity activity;
}
