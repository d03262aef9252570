package com.tf.thinkdroid.manager.local.task;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.tf.thinkdroid.manager.dialog.ProgressDialogFragment;
import com.tf.thinkdroid.manager.file.FileEntry;

/**
 * File entry operation task: copy, move, delete, etc.
 */
public class FileOperationTask extends AsyncTask<FileEntry, Integer, Integer>
        implements DialogInterface.OnCancelListener {
    /**
     * Set only by setFragment. Subclasses that keep their own fragment field leave this null, so
     * they must not rely on the base progress, result or cancel methods.
     */
    protected Fragment fragment;
    protected Context context;
    protected FileEntry[] files;
    protected int total;
    protected OperationListener listener;

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(FileEntry... files) {
        return runInBackground(files);
    }

    protected void onProgressValues(Integer... values) {
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Progress goes to an overridable hook, which does nothing in this base class.
        onProgressValues(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onResult(result);
    }

    /**
     * The fragment must be attached here because getActivity() is dereferenced. The application
     * context is kept so strings can still be loaded after the activity is gone.
     */
    protected final void setFragment(Fragment fragment) {
        this.fragment = fragment;
        this.context = this.fragment.getActivity().getApplicationContext();
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    /**
     * @param title Dialog title
     * @param message Shows spinner with the passed message
     */
    protected final void showProgressWithMessage(int title, int message) {
        // A detached fragment has no usable fragment manager, so the dialog is skipped instead of
        // shown.
        if (!fragment.isAdded()) {
            return;
        }
        ProgressDialogFragment.showSpinnerWithTitle(fragment.getFragmentManager(), this, title,
                context.getString(message));
    }

    protected final void showProgress(int title) {
        if (!fragment.isAdded()) {
            return;
        }
        ProgressDialogFragment.showDeterminateProgress(fragment.getFragmentManager(), this, title);
    }

    protected final void updateProgress(int progress) {
        if (!fragment.isAdded()) {
            return;
        }
        ProgressDialogFragment.updateProgress(fragment.getFragmentManager(), progress, total);
    }

    /**
     * Subclasses call this first so that files and total are filled before their own loop. total
     * is the entry count, which is 0 for an empty call.
     */
    protected Integer runInBackground(FileEntry... files) {
        this.files = files;
        this.total = this.files.length;
        return 0;
    }

    protected void onResult(Integer result) {
        if (fragment.isAdded()) {
            // Removes progress dialog at operation completed
            ProgressDialogFragment.dismissProgress(fragment.getFragmentManager());
        }
    }

    @Override
    protected void onCancelled() {
        if (fragment.isAdded()) {
            // Removes progress dialog when the operation is cancelled
            ProgressDialogFragment.dismissProgress(fragment.getFragmentManager());
        }
    }

    /**
     * The task registers itself as the dialog's cancel listener, so cancelling the dialog
     * interrupts the background work through cancel(true).
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // cancels this task when the progress dialog cancelled
        cancel(true);
    }

    /**
     * File operation listener allows to track progress status of file operation
     */
    public interface OperationListener {
        /**
         * Called when the each file is processed
         * 
         * @param entry Processed entry
         */
        void onItemProcessed(FileEntry entry);

        /**
         * Called when the operation is completed
         */
        void onComplete();

        void onCancelled2();
    }
}
