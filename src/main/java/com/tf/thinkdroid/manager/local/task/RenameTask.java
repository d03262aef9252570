/*
 * Renames a single entry to newName in the background while a titled spinner is shown. It keeps
 * its own context and fragment fields rather than the base ones. runInBackground reads only the
 * first entry and returns 0 on success or 1 on FileException. onResult notifies the listener and
 * then, only while the fragment is attached, toasts the outcome and dismisses the spinner.
 */
package com.tf.thinkdroid.manager.local.task;

import android.app.Fragment;
import android.content.Context;
import android.widget.Toast;

import com.tf.thinkdroid.manager.R;
import com.tf.thinkdroid.manager.dialog.ProgressDialogFragment;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.FileException;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.FileService;

/**
 * Task to perform the rename operation
 * <p>
 * The background work returns <code>1</code> if the rename operation failed,
 * <code>0</code> otherwise.
 */
public final class RenameTask extends FileOperationTask {
    /**
     * New name for the entry; it must be set before execute.
     */
    public String newName;
    private FileService fileManager;
    private Context context2;
    private Fragment fragment3;

    public RenameTask(Context context, Fragment fragment, FileService fileManager) {
        this.context2 = context;
        this.fragment3 = fragment;
        this.fileManager = fileManager;
    }

    /**
     * Behaves like the base setter and only stores the listener.
     */
    @Override
    public final void setListener(FileOperationTask.OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Shows a spinner progress with a message
        if (!fragment3.isAdded()) {
            return;
        }
        ProgressDialogFragment.showSpinnerWithTitle(fragment3.getFragmentManager(), null,
                R.string.rename, context2.getString(R.string.msg_processing));
    }

    @Override
    protected Integer runInBackground(FileEntry... params) {
        int result = 0;
        // Only the first entry is renamed, and any further entries are ignored.
        FileNode file = params[0].entry;
        try {
            this.fileManager.rename(file, newName);
        } catch (FileException e) {
            result = 1;
        }

        return result;
    }

    @Override
    protected void onResult(Integer result) {
        // The listener is told first, so it hears completion even when the fragment has been
        // detached and no toast appears.
        if (listener != null) {
            listener.onComplete();
        }
        if (!fragment3.isAdded()) {
            return;
        }

        if (result == 0) {
            Toast.makeText(context2, R.string.msg_rename_completed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context2, R.string.msg_rename_failed, Toast.LENGTH_SHORT).show();
        }
        ProgressDialogFragment.dismissProgress(fragment3.getFragmentManager());
    }
}
