/*
 * Loads its rows on a background FileListTask and refills the adapter in onLoadFinished, and
 * reloads whenever the RecentFilesObserver reports a change while the screen is resumed.
 * Subclasses swap the task, the observer mode and sortEntries to show another list through the
 * same flow. Taps open files or folders, while a long press enters selection mode, where the send,
 * upload and delete buttons act on the checked rows.
 */
package com.tf.thinkdroid.manager.content;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tf.thinkdroid.manager.ActivityHelper;
import com.tf.thinkdroid.manager.ManagerPrefs;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.LocalFile;
import com.tf.thinkdroid.manager.local.LocalFileActions;
import com.tf.thinkdroid.manager.local.LocalFileService;
import com.tf.thinkdroid.manager.observer.RecentFilesObserver;
import com.tf.thinkdroid.manager.viewer.R;

import java.util.ArrayList;

/**
 * The documents opened lately (RecentFilesProvider), newest first; the list follows the
 * provider's changes. A tap opens the document again.
 */
public class RecentFragment extends AbsFileListFragment implements FileListTask.LoadListener {

    /**
     * Created in onCreate with getObserverMode(), so a subclass's mode is already in effect;
     * registered only between onResume and onPause.
     */
    protected RecentFilesObserver observer;
    /**
     * The latest load; a new refresh cancels it if it is still running.
     */
    private FileListTask loadTask;
    private View sendButton;
    private View uploadButton;
    private View deleteButton;

    @Override
    protected void resetState() {
        super.resetState();
        layoutResId = R.layout.filelist;
        titleResId = R.string.recent;
        viewModePrefKey = "recent_viewmode_pref_key";
        allowSelection = true;
        // Selection actions on this list work on local files.
        fileOperator = new LocalFileService(getActivity());
    }

    /**
     * The task that reads this list's entries.
     */
    protected FileListTask createLoadTask() {
        RecentFileLoader loader = new RecentFileLoader(getActivity().getApplicationContext());
        // The loader is given filter mode 0 here; subclasses returning another task skip this
        // setting.
        loader.setFilterMode(0);
        return loader;
    }

    protected int getObserverMode() {
        return RecentFilesObserver.MODE_RECENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFavorites();
        // The callback checks isAdded because a change can arrive after the fragment is detached;
        // it refreshes with false so the user's selection survives.
        observer = new RecentFilesObserver(getActivity(), getObserverMode(), new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    refreshList(false);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        sendButton = bindButton(view, R.id.file_menu_send);
        uploadButton = bindButton(view, R.id.file_menu_upload);
        deleteButton = bindButton(view, R.id.file_menu_delete);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        observer.register(getActivity());
        // Every return to the screen reloads with progress, which also leaves selection mode.
        refreshList(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        observer.unregister(getActivity());
    }

    @Override
    protected void refreshList(boolean showProgressIndicator) {
        // Only visible reloads reset the selection; observer-driven reloads keep checked rows.
        if (showProgressIndicator) {
            setSelectionMode(false);
        }
        // Cancelling the running load keeps an older result from being shown after a newer
        // request; a cancelled AsyncTask does not call onPostExecute.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        // A fresh task each time, since an AsyncTask can execute only once.
        loadTask = createLoadTask();
        loadTask.setListener(this);
        // The thread pool lets the load run in parallel with other tasks instead of waiting on the
        // serial default executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onLoadStart() {
        showEmptyProgress();
    }

    @Override
    public void onLoadFinished(ArrayList<FileEntry> leaves) {
        // The load can finish after the fragment left its activity; touching the adapter or views
        // then is skipped.
        if (!isAdded()) {
            return;
        }
        adapter.clear();
        // A null result leaves the list empty, and the empty message is shown.
        if (leaves != null) {
            adapter.items.addAll(leaves);
        }
        // Sorting happens before notifying so the list draws once in its final order.
        sortEntries();
        adapter.notifyDataSetChanged();
        showEmptyMessage();
        refreshActionBar();
    }

    /**
     * Kept in the provider's order: the last opened first.
     */
    protected void sortEntries() {
    }

    @Override
    public void onItemClick2(int pos) {
        // Parent and view are null; onItemClick uses only the position.
        onItemClick(null, null, pos, 0);
    }

    @Override
    public boolean onItemLongClick2(int pos) {
        return onItemLongClick(null, null, pos, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (!isAdded()) {
            return;
        }
        // In selection mode a tap toggles the row's check instead of opening it.
        if (adapter.checkVisible) {
            adapter.toggleSelection(pos, true);
            adapter.notifyDataSetChanged();
            return;
        }
        FileEntry entry = adapter.getItem(pos);
        // A folder opens in the local browser at its path; anything else is opened as a LocalFile,
        // and a failed open reloads the list without resetting selection.
        if (entry.entry.isDirectory()) {
            ActivityHelper.get().startLocal(getActivity(), entry.entry.getPath());
        } else if (!LocalFileActions.openFile(getActivity(), (LocalFile) entry.entry)) {
            refreshList(false);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        if (!isAdded()) {
            return false;
        }
        // The hint toast appears only when entering selection mode, not on later long presses.
        if (!adapter.checkVisible) {
            showToast(R.string.enter_selection_mode);
        }
        setSelectionMode(true);
        adapter.select(pos);
        adapter.notifyDataSetChanged();
        refreshActionBar();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            sendSelected();
        } else if (v == uploadButton) {
            uploadSelected();
        } else if (v == deleteButton) {
            // The preference decides whether a confirmation dialog comes before deleting.
            if (ManagerPrefs.getInstance(getActivity()).isConfirmDeletion()) {
                confirmDelete();
            } else {
                deleteSelected();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void updateMenuVisibility() {
        super.updateMenuVisibility();
        // The three action buttons show only while at least one row is checked.
        boolean any = !adapter.checkedPositions.isEmpty();
        setVisible(sendButton, any);
        setVisible(uploadButton, any);
        setVisible(deleteButton, any);
    }
}
