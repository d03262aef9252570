/*
 * Lists local storage through a FileBrowser and turns taps, long presses and menu-bar buttons into
 * navigation, file opening, selection and background file tasks. resetState picks the layout,
 * title, view-mode key and service, and onCreate builds the browser with a FileCallback.
 * onActivityCreated runs after subclasses may have swapped fileOperator, then navigates to the
 * start folder or the browser's current one. FileCallback refills and sorts the adapter, adds an
 * up row and refreshes the action bar, whose buttons follow the selection. Copy and move
 * round-trip through ChooseDirectoryActivity; all file work runs as AsyncTasks on the thread pool.
 */
package com.tf.thinkdroid.manager.local;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tf.thinkdroid.manager.ActivityHelper;
import com.tf.thinkdroid.manager.Availability;
import com.tf.thinkdroid.manager.OptionsMenuHelper;
import com.tf.thinkdroid.manager.ManagerPrefs;
import com.tf.thinkdroid.manager.content.AbsFileListFragment;
import com.tf.thinkdroid.manager.dialog.NewFolderDialogFragment;
import com.tf.thinkdroid.manager.dialog.RenameDialogFragment;
import com.tf.thinkdroid.manager.dialog.SearchDialogFragment;
import com.tf.thinkdroid.manager.dialog.SortByDialogFragment;
import com.tf.thinkdroid.manager.file.FileBrowser;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.FileException;
import com.tf.thinkdroid.manager.file.FileListing;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.FilePermissions;
import com.tf.thinkdroid.manager.file.FileService;
import com.tf.thinkdroid.manager.file.LocalFile;
import com.tf.thinkdroid.manager.file.UpEntry;
import com.tf.thinkdroid.manager.local.task.CopyTask;
import com.tf.thinkdroid.manager.local.task.CreateFolderTask;
import com.tf.thinkdroid.manager.local.task.MoveTask;
import com.tf.thinkdroid.manager.local.task.RenameTask;
import com.tf.thinkdroid.manager.util.FileComparators;
import com.tf.thinkdroid.manager.util.HiddenFileFilter;
import com.tf.thinkdroid.manager.util.ManagerUtils;
import com.tf.thinkdroid.manager.viewer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Browses the local storage through a FileBrowser over LocalFileService: folders open in place,
 * files open in their viewer, and the menu bar copies, moves, renames, deletes, sends, uploads,
 * sorts and makes folders. The "initDirPath" argument (or extra) names the first folder.
 */
public class LocalFragment extends AbsFileListFragment implements
        SearchDialogFragment.OnDismissSearchDialogListener, Availability {

    /**
     * Created in onCreate and holds the current and root entries, so it must exist before
     * onActivityCreated navigates.
     */
    protected FileBrowser browser;
    protected TextView directoryPathView;

    protected View sendButton;
    protected View uploadButton;
    protected View deleteButton;
    protected View sortButton;
    protected View copyButton;
    protected View moveButton;
    protected View renameButton;
    protected View newFolderButton;
    protected View refreshButton;
    protected View shareButton;
    protected View uploadHereButton;
    protected View downloadButton;
    protected View chooseOnlineButton;
    protected View linkShareButton;
    protected View copyToClipboardButton;

    /**
     * Loaded from ManagerPrefs, changed by the sort dialog and applied through FileComparators on
     * every listing.
     */
    protected int sortBy;
    protected int sortOrder;

    /**
     * The folder left on the last navigation, set by FileCallback.onNavigated. It is null before
     * any navigation, when getPreviousDir falls back to the root.
     */
    private FileNode previousDir;

    @Override
    protected void resetState() {
        super.resetState();
        layoutResId = R.layout.filelist;
        titleResId = R.string.local;
        viewModePrefKey = "local_viewmode_pref_key";
        allowSelection = true;
        // Subclasses may replace this after calling super; onActivityCreated rebinds the browser
        // when they do.
        fileOperator = new LocalFileService(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search item appears.
        setHasOptionsMenu(true);
        showFavorites();
        // Sort settings are keyed by the literal "LocalFragment", so every subclass shares them.
        sortBy = ManagerPrefs.getInstance(getActivity()).getSortBy("LocalFragment");
        sortOrder = ManagerPrefs.getInstance(getActivity()).getSortOrder("LocalFragment");

        browser = new FileBrowser(this);
        // Starts on the current service with a hidden-file filter; subclasses may replace
        // browser.filter after this call.
        browser.setSource(fileOperator, new HiddenFileFilter(getActivity()));
        browser.listener = createFileCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        directoryPathView = (TextView) view.findViewById(R.id.directory_path);
        sendButton = bindButton(view, R.id.file_menu_send);
        uploadButton = bindButton(view, R.id.file_menu_upload);
        deleteButton = bindButton(view, R.id.file_menu_delete);
        sortButton = bindButton(view, R.id.file_menu_sort);
        copyButton = bindButton(view, R.id.file_menu_copy);
        moveButton = bindButton(view, R.id.file_menu_move);
        renameButton = bindButton(view, R.id.file_menu_rename);
        newFolderButton = bindButton(view, R.id.file_menu_new_folder);
        refreshButton = bindButton(view, R.id.file_menu_refresh);
        shareButton = bindButton(view, R.id.file_menu_share);
        uploadHereButton = bindButton(view, R.id.file_menu_upload_here);
        downloadButton = bindButton(view, R.id.file_menu_download);
        chooseOnlineButton = bindButton(view, R.id.file_menu_choose_online);
        linkShareButton = bindButton(view, R.id.file_menu_link_share);
        copyToClipboardButton = bindButton(view, R.id.file_menu_copy_clipboard);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // a subclass may have put another service in place (the cloud's files)
        if (browser.fileService != fileOperator) {
            // A non-local service gets no filter. The local service keeps the filter set at this
            // point, which a subclass may have replaced in onCreate.
            browser.setSource(fileOperator, fileOperator instanceof LocalFileService ? browser.filter : null);
        }
        // When the browser already has a folder, as when the view is rebuilt on the same fragment
        // instance, that folder is listed again instead of the start folder.
        if (browser.currentEntry == null) {
            navigateTo(getInitialDir());
        } else {
            navigateTo(browser.currentEntry);
        }
        refreshActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while resumed; onPause removes it.
        browser.registerMediaReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        browser.unregisterMediaReceiver();
        // Runs on every pause, so the folder open when the user leaves becomes the next start
        // folder; the choosers override it to do nothing.
        saveInitDirPath();
    }

    // navigation ----------------------------------------------------------------------------

    public FileService getFileOperator() {
        return fileOperator;
    }

    public FileNode getCurrentDir() {
        return browser.currentEntry;
    }

    protected FileNode getPreviousDir() {
        return previousDir != null ? previousDir : browser.rootEntry;
    }

    /**
     * The folder named by "initDirPath" (arguments, then the activity's intent), else the last
     * folder stored by ActivityHelper.setInitDirPath, else the root (always the root of a service
     * other than the local storage).
     */
    protected FileNode getInitialDir() {
        String path = null;
        // A non-local service always starts at its root, so local paths are never tried on it.
        if (!(fileOperator instanceof LocalFileService)) {
            return browser.rootEntry;
        }
        if (getArguments() != null) {
            path = getArguments().getString("initDirPath");
        }
        if (path == null && getActivity().getIntent() != null) {
            path = getActivity().getIntent().getStringExtra("initDirPath");
        }
        if (path == null) {
            path = getActivity().getSharedPreferences(ActivityHelper.PREF_MANAGER_ACTIVITY_HELPER,
                    Context.MODE_PRIVATE).getString(ActivityHelper.KEY_INIT_DIR_PATH, null);
        }
        // A path that no longer exists, or now names a file, is ignored and the root is used.
        if (path != null && new File(path).isDirectory()) {
            return new LocalFile(path);
        }
        return browser.rootEntry;
    }

    /**
     * Keeps the current folder as the next start folder.
     */
    protected void saveInitDirPath() {
        FileNode dir = getCurrentDir();
        // FileListing entries are not stored as a start folder, and neither is a null folder.
        if (dir != null && !(dir instanceof FileListing)) {
            ActivityHelper.get().setInitDirPath(getActivity(), dir.getPath());
        }
    }

    public void navigateTo(FileNode dir) {
        browser.navigateTo(dir);
    }

    /**
     * True when the back key was used to go up a folder.
     */
    public boolean onBackPressed() {
        // Back first leaves selection mode, and goes up only on a later press.
        if (adapter.checkVisible) {
            setSelectionMode(false);
            return true;
        }
        // The negation makes browser.onBackPressed returning false mean that Back was used to go
        // up.
        return !browser.onBackPressed();
    }

    @Override
    protected void refreshList(boolean showProgressIndicator) {
        // Only a refresh asked for with the progress indicator, such as the refresh button, leaves
        // selection mode.
        if (showProgressIndicator) {
            setSelectionMode(false);
        }
        // Reloads by navigating again to the folder already open.
        navigateTo(getCurrentDir());
    }

    protected FileBrowser.Listener createFileCallback() {
        return new FileCallback();
    }

    /**
     * Fills the list from the browser: an up row below the root, then the folder's entries in the
     * chosen sort.
     */
    protected class FileCallback implements FileBrowser.Listener {
        @Override
        public void onNavigated(FileNode prevFolder, FileNode currentFolder, boolean forward) {
            previousDir = prevFolder;
            updatePathText();
            // The list shows progress until onListed arrives.
            showEmptyProgress();
        }

        @Override
        public void onListed(FileNode folder, ArrayList<FileNode> children, Exception error) {
            // Listing completes later, so a fragment detached in the meantime leaves the adapter
            // and views untouched.
            if (!isAdded()) {
                return;
            }
            adapter.clear();
            if (children != null) {
                for (FileNode node : children) {
                    adapter.addItem(fileOperator.getInfo(node));
                }
                // Sorting happens before the up row is inserted, so ".." stays first whatever the
                // order.
                adapter.sort(FileComparators.getOrderedComparator(sortBy, sortOrder));
            }
            // No up row at the browser's root or for a folder without a parent, so the list never
            // climbs above the root.
            if (folder != null && !browser.isAtRoot() && folder.getParentEntry() != null) {
                UpEntry up = new UpEntry();
                up.entry = folder.getParentEntry();
                up.label = "..";
                up.iconResId = R.drawable.ic_folder;
                adapter.items.add(0, up);
            }
            adapter.notifyDataSetChanged();
            showEmptyMessage();
            refreshActionBar();
        }

        @Override
        public void onCleared() {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    protected void updatePathText() {
        // Skipped before onCreateView has bound the path view, and while no folder is open.
        if (directoryPathView != null && getCurrentDir() != null) {
            directoryPathView.setText(getCurrentDir().getPath());
        }
    }

    /**
     * The lower-cased names in the current folder (for the new-folder and rename checks).
     */
    protected ArrayList<String> getExistingNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (FileEntry e : adapter.items) {
            if (!(e instanceof UpEntry)) {
                // Lower-cased with a fixed locale so the result does not depend on the device
                // language; the up row is left out.
                names.add(e.entry.getName().toLowerCase(Locale.US));
            }
        }
        return names;
    }

    // items ---------------------------------------------------------------------------------

    @Override
    public void onItemClick2(int pos) {
        // The "2" callbacks pass null views and id 0; the click logic uses only pos.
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
        FileEntry entry = adapter.getItem(pos);
        // In selection mode a tap toggles the row instead of opening it, but the up row still
        // navigates.
        if (adapter.checkVisible && !(entry instanceof UpEntry)) {
            adapter.toggleSelection(pos, true);
            adapter.notifyDataSetChanged();
            return;
        }
        if (entry instanceof UpEntry || entry.entry.isDirectory()) {
            // The list position is saved against the folder being left before the new one opens.
            browser.savePosition(getCurrentDir(), pos);
            browser.openItem(entry);
            return;
        }
        // Files open through the service; a FileException leads to a quiet reload of the folder.
        try {
            fileOperator.openWith(getActivity(), entry.entry);
        } catch (FileException e) {
            refreshList(false);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        if (!isAdded() || !allowSelection) {
            return false;
        }
        FileEntry entry = adapter.getItem(pos);
        // Neither the up row nor entries at the root can start a selection.
        if (entry instanceof UpEntry || browser.isAtRoot()) {
            return false;
        }
        // The hint appears only when entering selection mode, not on later long presses.
        if (!adapter.checkVisible) {
            showToast(R.string.enter_selection_mode);
        }
        setSelectionMode(true);
        adapter.select(pos);
        adapter.notifyDataSetChanged();
        refreshActionBar();
        return true;
    }

    // menu bar ------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            sendSelected();
        } else if (v == uploadButton) {
            uploadSelected();
        } else if (v == deleteButton) {
            // The confirm-deletion setting decides whether a dialog comes first.
            if (ManagerPrefs.getInstance(getActivity()).isConfirmDeletion()) {
                confirmDelete();
            } else {
                deleteSelected();
            }
        } else if (v == sortButton) {
            showSortDialog();
        } else if (v == copyButton) {
            // The request code sets the picker's title and tells onActivityResult whether to copy
            // or move.
            startActivityForResult(createChooseDirIntent(REQUEST_COPY), REQUEST_COPY);
        } else if (v == moveButton) {
            startActivityForResult(createChooseDirIntent(REQUEST_MOVE), REQUEST_MOVE);
        } else if (v == renameButton) {
            showRenameDialog();
        } else if (v == newFolderButton) {
            showNewFolderDialog();
        } else if (v == refreshButton) {
            refreshList(true);
        } else {
            // Buttons not handled here, such as the check button, go to the base class.
            super.onClick(v);
        }
    }

    /**
     * Results with any other request code start no task in onActivityResult.
     */
    protected static final int REQUEST_COPY = 118;
    protected static final int REQUEST_MOVE = 119;

    /**
     * Picks the target folder of a copy or move.
     */
    protected Intent createChooseDirIntent(int requestCode) {
        Intent intent = new Intent(getActivity(), ChooseDirectoryActivity.class);
        // Sent as a string resource id, which ChooseDirectoryActivity accepts as an Integer title.
        intent.putExtra("title", requestCode == REQUEST_MOVE ? R.string.move : R.string.copy);
        // The picker opens at the current folder. For a FileListing no path is sent, so the picker
        // uses the stored folder or the root.
        if (getCurrentDir() != null && !(getCurrentDir() instanceof FileListing)) {
            intent.putExtra("initDirPath", getCurrentDir().getPath());
        }
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel, or a result without data, leaves the selection as it is.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String dstDir = data.getStringExtra("selected_dir");
        if (dstDir == null) {
            return;
        }
        // The source is the folder open now. The entries are those still selected when the picker
        // returns.
        String srcDir = getCurrentDir().getPath();
        if (requestCode == REQUEST_COPY) {
            copyFiles(getSelectedEntries(), srcDir, dstDir);
        } else if (requestCode == REQUEST_MOVE) {
            moveFiles(getSelectedEntries(), srcDir, dstDir);
        }
    }

    protected void copyFiles(FileEntry[] files, String srcDir, String dstDir) {
        // No selection means no task.
        if (files.length == 0) {
            return;
        }
        CopyTask task = new CopyTask(getActivity(), this, fileOperator);
        task.destination = dstDir;
        task.setListener(createTaskCallback());
        // The thread-pool executor lets this task run alongside others instead of queueing on the
        // serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, files);
    }

    protected void moveFiles(FileEntry[] files, String srcDir, String dstDir) {
        if (files.length == 0) {
            return;
        }
        MoveTask task = new MoveTask(this, fileOperator);
        task.destination = dstDir;
        task.setListener(createTaskCallback());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, files);
    }

    private void showSortDialog() {
        FragmentManager fm = getFragmentManager();
        SortByDialogFragment df = (SortByDialogFragment) fm.findFragmentByTag("SortByDialogFragment");
        // An existing dialog found by tag is reused, and its listener is replaced so it reports to
        // this fragment instance.
        if (df == null) {
            df = new SortByDialogFragment();
        }
        df.listener = new SortByDialogFragment.OnSortByDismissListener() {
            @Override
            public void onSortChanged(boolean ok, int order, int by) {
                // Cancel changes nothing. OK stores the choice for later sessions and re-lists the
                // folder so the new order applies.
                if (ok) {
                    sortBy = by;
                    sortOrder = order;
                    ManagerPrefs.getInstance(getActivity()).setSortBy("LocalFragment", by);
                    ManagerPrefs.getInstance(getActivity()).setSortOrder("LocalFragment", order);
                    refreshList(false);
                }
            }
        };
        df.setSortBy(sortBy);
        df.setSortOrder(sortOrder);
        df.show(fm, "SortByDialogFragment");
    }

    private void showRenameDialog() {
        FileEntry[] selected = getSelectedEntries();
        // Rename acts only on exactly one entry, matching the button rule in updateMenuVisibility.
        if (selected.length != 1) {
            return;
        }
        final FileEntry entry = selected[0];
        RenameDialogFragment df = new RenameDialogFragment();
        Bundle args = new Bundle();
        ArrayList<String> names = getExistingNames();
        // The entry's own name is removed from the list, so keeping the name unchanged is not
        // counted as a clash.
        names.remove(entry.entry.getName().toLowerCase(Locale.US));
        args.putStringArrayList("exist_names", names);
        args.putString("filename", entry.entry.getName());
        args.putInt("filetype", entry.entry.isDirectory() ? 0 : 1);
        df.setArguments(args);
        df.mListener = new RenameDialogFragment.RenameListener() {
            @Override
            public void onRenameConfirmed(boolean status, String newName) {
                if (!status) {
                    return;
                }
                RenameTask task = new RenameTask(getActivity(), LocalFragment.this, fileOperator);
                task.newName = newName;
                task.setListener(createTaskCallback());
                // The entry captured when the dialog opened is renamed, even if the selection
                // changes while it is open.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry);
            }
        };
        df.show(getFragmentManager(), "RenameDialogFragment");
    }

    private void showNewFolderDialog() {
        NewFolderDialogFragment df = new NewFolderDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("exist_names", getExistingNames());
        df.setArguments(args);
        df.mFolderListener = new NewFolderDialogFragment.FolderNameListener() {
            @Override
            public void onFolderNameEntered(String name) {
                CreateFolderTask task = new CreateFolderTask(getActivity(), LocalFragment.this, fileOperator);
                // The folder is created in the folder open when the name is entered, not when the
                // dialog opened.
                task.file = getCurrentDir();
                task.setListener(createTaskCallback());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name);
            }
        };
        df.show(getFragmentManager(), "NewFolderDialogFragment");
    }

    /**
     * Selection-dependent buttons: send and upload for files, copy, move and delete for writable
     * entries, rename for one; new folder and sort without a selection inside a real folder.
     */
    @Override
    protected void updateMenuVisibility() {
        super.updateMenuVisibility();
        ArrayList<FileNode> selected = getSelectedFiles();
        boolean inFolder = getCurrentDir() != null && !(getCurrentDir() instanceof FileListing);
        // Permission bits for the whole selection. An empty selection is still passed, but the
        // "any" check keeps its bits from enabling anything.
        int flags = FilePermissions.getPermissionFlags(fileOperator, selected);
        boolean any = !selected.isEmpty();
        boolean writable = any && (flags & 2) != 0;
        boolean files = any && (flags & 32) != 0;
        setVisible(sendButton, files);
        setVisible(uploadButton, files);
        setVisible(copyButton, any);
        setVisible(moveButton, writable);
        setVisible(deleteButton, writable);
        setVisible(renameButton, writable && selected.size() == 1);
        // getCurrentDir is non-null here because inFolder already checked it.
        setVisible(newFolderButton, !any && inFolder && getCurrentDir().canWrite());
        setVisible(sortButton, !any);
        setVisible(refreshButton, !any);
        // The check button enters selection mode. It is hidden once selection mode is on, when
        // selection is not allowed, or when no real folder is shown.
        setVisible(checkButton, allowSelection && !adapter.checkVisible && inFolder);
        // These buttons are bound but never shown by this fragment.
        setVisible(shareButton, false);
        setVisible(uploadHereButton, false);
        setVisible(downloadButton, false);
        setVisible(chooseOnlineButton, false);
        setVisible(linkShareButton, false);
        setVisible(copyToClipboardButton, false);
    }

    // options menu --------------------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_default, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_find) {
            // Quick repeated taps are swallowed, but the item still counts as handled.
            if (!ManagerUtils.isPreventingMultiTap()) {
                SearchDialogFragment.showSearchDialogFragment(getActivity(), this);
            }
            return true;
        }
        // Other items go to OptionsMenuHelper, and its answer is returned as the result.
        return OptionsMenuHelper.handleOptionsItem(getActivity(), item);
    }

    /**
     * The list can always be left.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onQuerySubmitted(String query) {
        // A null query starts no search.
        if (query != null) {
            ActivityHelper.get().startSearchActivity(getActivity(), query);
        }
    }
}
