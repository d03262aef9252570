/*
 * Creates one folder in the background, with a titled spinner showing while it works. The new
 * folder goes under the parent node held in file and takes its name from the first string
 * parameter. doInBackground returns false when createFolder throws FileException and true
 * otherwise. onPostExecute notifies the listener and then, only while the fragment is attached,
 * toasts the outcome and dismisses the spinner.
 */
package com.tf.thinkdroid.manager.local.task;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tf.thinkdroid.manager.R;
import com.tf.thinkdroid.manager.dialog.ProgressDialogFragment;
import com.tf.thinkdroid.manager.file.FileException;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.FileService;

/**
 * Create new folder in background. Gets the new file name in params
 */
public final class CreateFolderTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Parent folder passed to createFolder; it must be set before execute.
     */
    public FileNode file;
    protected FileOperationTask.OperationListener listener;
    private FileService fileManager;
    private Fragment fragment;
    private Context context;

    public CreateFolderTask(Context context, Fragment fragment, FileService fileManager) {
        this.context = context;
        this.fragment = fragment;
        this.fileManager = fileManager;
    }

    public final void setListener(FileOperationTask.OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Shows a spinner progress with a message
        if (!fragment.isAdded()) {
            return;
        }

        ProgressDialogFragment.showSpinnerWithTitle(fragment.getFragmentManager(), null,
                R.string.new_folder_title, context.getString(R.string.msg_processing));
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Only params[0] is read; any further names are ignored.
        String fileName = params[0];
        try {
            this.fileManager.createFolder(file, fileName);
        } catch (FileException e) {
            // Any FileException becomes false, and the exception itself is dropped.
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The listener is told first, so it hears completion even when the fragment is detached
        // and no toast appears.
        if (listener != null) {
            listener.onComplete();
        }
        if (fragment.isAdded()) {
            if (result) {
                Toast.makeText(context, R.string.msg_newfolder_completed, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(context, R.string.msg_newfolder_failed, Toast.LENGTH_SHORT).show();
            }
            ProgressDialogFragment.dismissProgress(fragment.getFragmentManager());
        }
    }
}
