/*
 * Shows one online storage client's files by reusing the local file list's screen, with the
 * client's file operator swapped in for list operations. onCreate registers with
 * OnlineServiceFactory and binds `service` to the factory's current client through
 * updateServiceTag. Unless that client is offline, it then runs checkSession, which tests the
 * connection in a ConnectTask; onDestroy unregisters, so the two calls must stay paired. Button
 * clicks start chooser activities, and their results arrive in onActivityResult, which can rebind
 * to another client, upload files or switch to the offline screen. Failed listings and failed
 * sessions end either in showOfflineFallback, when the client supports offline use, or in
 * finishing the activity.
 */
package com.tf.thinkdroid.manager.online;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.common.util.UploadRunnable;
import com.tf.thinkdroid.manager.ActivityHelper;
import com.tf.thinkdroid.manager.HomeActivity;
import com.tf.thinkdroid.manager.ManagerPrefs;
import com.tf.thinkdroid.manager.OptionsMenuHelper;
import com.tf.thinkdroid.manager.content.AbsFileListFragment;
import com.tf.thinkdroid.manager.file.FileBrowser;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.FileException;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.FileService;
import com.tf.thinkdroid.manager.local.ChooseDirectoryActivity;
import com.tf.thinkdroid.manager.local.FileChooserActivity;
import com.tf.thinkdroid.manager.local.LocalFragment;
import com.tf.thinkdroid.manager.viewer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class OnlineFragment extends LocalFragment implements
    ConnectTask.ConnectListener, OnlineStateListener
{
    /**
     * Client whose files are listed. updateServiceTag sets it from the factory's current client,
     * and most methods here read it, so it must be non-null once onCreate has run.
     */
    protected OnlineClient service;

    /**
     * Result of the last OptionsMenuHelper call, returned from onOptionsItemSelected.
     */
    private boolean menuHandled;

    /** Listings are kept in step with the server in the background (not so offline). */
    protected boolean syncInBackground = true;

    /** The login item is offered in the menu. */
    protected boolean loginEnabled = false;

    protected final boolean isSyncInBackground() {
        return syncInBackground;
    }

    /**
     * Runs the base reset first, then replaces its defaults: the view mode is stored under an
     * online-only preference key, the title is the online string, and selection is off.
     */
    @Override
    protected void resetState() {
        super.resetState();

        viewModePrefKey = "online_viewmode_pref_key";
        titleResId = R.string.online;
        allowSelection = false;
    }

    /**
     * Order matters here: the factory context is registered before updateServiceTag asks the
     * factory for a client. createService throws when no context is known and TFApplication has
     * none either.
     */
    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // The fragment must be created with an arguments Bundle; it is read here and may be
        // rewritten by updateServiceTag.
        Bundle arguments = getArguments();
        String tag = arguments.getString("onlineTag");
        boolean lsyncInBackground = arguments.getBoolean("onlineSyncInBackground");
        // The retained instance keeps `service` and the adapter across configuration changes
        // instead of building them again.
        setRetainInstance(true);

        setHasOptionsMenu(true);
        OnlineServiceFactory.registerContext(getActivity(), this);

        this.updateServiceTag(tag, lsyncInBackground);
        // The client's operator becomes the adapter's file service, so listing, move, copy and
        // delete act on the online client rather than local storage.
        this.fileOperator = this.service.getFileOperator();
        this.adapter.fileService = this.fileOperator;
        this.adapter.thumbnailsEnabled = false;
        // Offline clients skip the connection check here.
        if (!this.service.isOffline()) {
            checkSession();
        }
        this.adapter.layoutMode = 2;
    }

    /**
     * The tag passed is the bound service's own, so updateServiceTag normally finds nothing to
     * rebind; this call mostly refreshes the saved tag, the action bar and the path view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyOnlineTag(service.getTag(), true);
    }

    /**
     * A title resource id, when positive, wins over the plain title string.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.service.getTitleResId() > 0) {
            getActivity().setTitle(service.getTitleResId());
        } else if (this.service.getTitle() != null) {
            getActivity().setTitle(service.getTitle());
        }

        // For one service type only, when the factory knows no clients yet and the host is an
        // OnlineActivity, isAvailable is called.
        if (OnlineServiceFactory.getServiceType() == OnlineServiceFactory.ServiceType.LGCLOUD_SERVICE
            && OnlineServiceFactory.getService().getClients() == null)
        {
            if (getActivity() instanceof OnlineActivity) {
                this.isAvailable();
            }
        }
    }

    /**
     * Balances the registerContext call in onCreate, which lowers the factory's screen count and
     * clears its listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OnlineServiceFactory.unregisterContext();
    }

    /**
     * Every branch handled here ends with actionMenuBar.onMenuClicked(v); views not listed fall
     * through to the local fragment's handler.
     */
    @Override
    public void onClick(View v)
    {
        // Navigates to the current folder and then clears the whole browser cache.
        if (v == this.refreshButton) {
            openCurrentFolder();
            this.actionMenuBar.onMenuClicked(v);
        } else if (v == this.uploadHereButton) {
            // The chooser's result returns under request 124, which onActivityResult turns into
            // uploads into the current folder.
            Intent intent = new Intent(this.getActivity(), FileChooserActivity.class);
            intent.putExtra("initFileType", 0);
            this.startActivityForResult(intent, 124);
            this.actionMenuBar.onMenuClicked(v);
        } else if (v == this.downloadButton) {
            // Any stored value other than "ask" or "specified" is treated as "specified"; for
            // example, "xyz" becomes "specified".
            String downloadDirOption = ManagerPrefs.getInstance(this.getActivity()).prefs.getString("download_dir_option", "specified");
            if (!downloadDirOption.equals("specified") && !downloadDirOption.equals("ask")) {
                downloadDirOption = "specified";
            }

            // "ask" lets the user pick a folder, and the result comes back under request 117.
            if (downloadDirOption.equals("ask")) {
                Intent intent = new Intent(getActivity(), ChooseDirectoryActivity.class);
                intent.putExtra("title", R.string.download);
                startActivityForResult(intent, 117);
            } else if (downloadDirOption.equals("specified")) {
                String downloadPath = ManagerPrefs.getInstance(getActivity()).prefs.getString("download_dir", StoragePaths2.getDownloadDir());
                getActivity();
                this.getSelectedFiles2();
                new File(downloadPath);
            }

            this.actionMenuBar.onMenuClicked(v);
        } else if (v == this.chooseOnlineButton) {
            Intent intent = new Intent(this.getActivity(), SelectOnlineActivity.class);
            intent.putExtra("mode", 3);
            startActivityForResult(intent, 112);
            this.actionMenuBar.onMenuClicked(v);
        } else if (v == this.linkShareButton) {
            ArrayList<FileNode> nodes = new ArrayList<FileNode>();
            for (FileNode node : this.getSelectedFiles2()) {
                nodes.add(node);
            }

            try {
                this.getFileOperator().sendAll(nodes);
            } catch (FileException ex) {
                ex.printStackTrace();
            }
            this.actionMenuBar.onMenuClicked(v);
        }  else if (v == this.copyToClipboardButton) {
            if (this.getSelectedFiles2().length == 1) {
                this.getSelectedFiles2();
            }
            this.actionMenuBar.onMenuClicked(v);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Maps each checked adapter position to its entry, in the order of checkedPositions; an empty
     * selection gives an empty array.
     */
    private FileNode[] getSelectedFiles2() {
        ArrayList<Integer> list = this.adapter.checkedPositions;
        FileNode[] files = new FileNode[list.size()];

        for(int i = 0; i < list.size(); ++i) {
            files[i] = this.adapter.getItem(list.get(i)).entry;
        }

        return files;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A result can arrive after the fragment has been detached, and the code below needs a
        // live activity.
        if(this.getActivity() == null || !this.isAdded()) {
            return;
        }

        // Result code 127 from any request switches to the offline view, and the request switch
        // below still runs afterwards.
        if (resultCode == 127) {
            this.showOfflineFallback();
        }

        switch(requestCode) {
        case 112: {
            if (resultCode == Activity.RESULT_OK) {
                String tag = data.getStringExtra("onlineTag");
                // The sync flag defaults to false when the extra is missing.
                boolean lsyncInBackground = data.getBooleanExtra("onlineSyncInBackground", false);
                this.applyOnlineTag(tag, lsyncInBackground);
            }
            break;
        }
        case 117: {
            if (resultCode == Activity.RESULT_OK) {
                this.getSelectedFiles2();
                String path = data.getStringExtra("selected_dir");
                getActivity();
                new File(path);
            }
            break;
        }
        case 124: {
            if (resultCode == Activity.RESULT_OK && data.getStringArrayExtra("filePaths") != null) {
                FileNode dest = this.getCurrentDir();
                getActivity();
                dest.getPath();
                // each chosen file goes to the upload service, into this folder
                for (String path : data.getStringArrayExtra("filePaths")) {
                    Intent upload = new Intent();
                    upload.putExtra("savedFilePath", path);
                    upload.putExtra("destFileDirForUpload", dest.getPath());
                    // run() is called directly here rather than handed to a thread.
                    new UploadRunnable(upload, getActivity()).run();
                }
            }
        }
        }
    }

    /**
     * Online listings open at the previously visited directory.
     */
    @Override
    protected final FileNode getInitialDir() {
        return super.getPreviousDir();
    }

    /**
     * Names are lowercased with Locale.US, so clash checks ignore case the same way on every
     * device locale; for example, "Report.DOC" is stored as "report.doc". The result is null, not
     * an empty list, when the adapter is empty or the current node is not a directory.
     */
    @Override
    protected final ArrayList<String> getExistingNames() {
        ArrayList<String> arrayList = null;
        if (this.adapter != null && this.adapter.getItemCount() > 0 && this.getCurrentDir().isDirectory()) {
            arrayList = new ArrayList<String>();

            for(int i = 0; i < this.adapter.getItemCount(); ++i) {
                arrayList.add(this.adapter.getItem(i).label.toLowerCase(Locale.US));
            }
        }
        return arrayList;
    }

    /**
     * Joins the service name and the path with exactly one slash: for a service named "Cloud",
     * "/docs" and "docs" both show as "Cloud/docs".
     */
    @Override
    protected final void updatePathText()
    {
        String serviceName = this.service.getServiceName();
        if (this.directoryPathView != null) {
            if (this.getCurrentDir().getPath().startsWith("/")) {
                this.directoryPathView.setText(serviceName + this.getCurrentDir().getPath());
            } else {
                this.directoryPathView.setText(serviceName + "/" + this.getCurrentDir().getPath());
            }
        }
    }

    /**
     * Runs after the base method, so every visibility set here overrides the base choice.
     */
    @Override
    public void updateMenuVisibility()
    {
        super.updateMenuVisibility();
        ArrayList<Integer> currentSelection = this.adapter.checkedPositions;
        boolean showShareButton = true;
        boolean showDownloadButton = true;

        int selectionSize = currentSelection.size();
        if (selectionSize > 0) {
            // These first share and download settings are provisional; the loop below decides the
            // final state.
            if (this.service.canShare()) {
                this.shareButton.setVisibility(View.VISIBLE);
            } else {
                this.shareButton.setVisibility(View.GONE);
            }

            if (this.service.canDownload()) {
                this.downloadButton.setVisibility(View.VISIBLE);
            } else {
                this.downloadButton.setVisibility(View.GONE);
            }

            this.linkShareButton.setVisibility(View.VISIBLE);

            this.copyToClipboardButton.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.VISIBLE);
            this.moveButton.setVisibility(View.VISIBLE);
            this.copyButton.setVisibility(View.VISIBLE);
            if (this.renameButton.getVisibility() == View.VISIBLE) {
                this.renameButton.setVisibility(View.VISIBLE);
            } else {
                this.renameButton.setVisibility(View.GONE);
            }

            // Each pass reads the service's own downloadable and shareable flags. A single false
            // result hides the button for the whole selection.
            for(int i = 0; i < selectionSize; ++i) {
                int itemPosition = currentSelection.get(i).intValue();
                this.adapter.getItem(itemPosition);
                if(!this.service.isDownloadable()) {
                    showDownloadButton = false;
                }
                if(!this.service.canShare() || !this.service.isShareable()) {
                    showShareButton = false;
                }
            }

            if (showDownloadButton) {
                this.downloadButton.setVisibility(View.VISIBLE);
            } else {
                this.downloadButton.setVisibility(View.GONE);
            }

            if (showShareButton) {
                this.shareButton.setVisibility(View.VISIBLE);
            } else {
                this.shareButton.setVisibility(View.GONE);
            }
        } else {
            this.shareButton.setVisibility(View.GONE);
            this.uploadHereButton.setVisibility(View.VISIBLE);
            this.downloadButton.setVisibility(View.GONE);
            this.linkShareButton.setVisibility(View.GONE);
            this.copyToClipboardButton.setVisibility(View.GONE);
        }

        // Read-only listings never offer upload, whether or not items are selected.
        if (this.adapter.readOnly) {
            this.uploadHereButton.setVisibility(View.GONE);
        }

        this.sendButton.setVisibility(View.GONE);
        this.uploadButton.setVisibility(View.GONE);

        // The online-account chooser appears for one service type only.
        switch (OnlineServiceFactory.getServiceType()) {
        case LGCLOUD_SERVICE:
            this.chooseOnlineButton.setVisibility(View.VISIBLE);
            break;
        default:
            this.chooseOnlineButton.setVisibility(View.GONE);
        }
    }

    public final void openCurrentFolder() {
        this.navigateTo(this.getCurrentDir());
        this.browser.cache.clearAll();
    }

    /**
     * Adds the client tag so the directory chooser works against the same online client.
     */
    @Override
    protected final Intent createChooseDirIntent(int requestCode) {
        Intent intent = super.createChooseDirIntent(requestCode);
        intent.putExtra("onlineTag", this.service.getTag());
        return intent;
    }

    /**
     * Search is hidden for online listings; the online menu is added only when the service
     * provides one.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.findItem(R.id.menu_find);
        if(item != null) {
            item.setVisible(false);
        }

        if(this.service.hasOnlineMenu()) {
            inflater.inflate(R.menu.menu_online, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        this.menuHandled = OptionsMenuHelper.handleOptionsItem(this.getActivity(), item);
        switch(item.getItemId()) {
        }
        return this.menuHandled;
    }

    /**
     * The host must be an OnlineActivity, which is finished, or a HomeActivity, which goes back to
     * storage selection; any other host fails the cast.
     */
    @Override
    public final void onServiceClosed(boolean lneedToRelogin) {
        if(!this.isAdded()) {
            return;
        }

        Activity activity = this.getActivity();
        if (activity != null) {
            if (activity instanceof OnlineActivity) {
                activity.finish();
            } else {
                ((HomeActivity)activity).selectStorage();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int index, long itemIndex) {
        super.onItemClick(adapter, view, index, itemIndex);
    }

    /**
     * The current directory's cached listing is dropped after deleting, so the next visit lists it
     * again.
     */
    @Override
    protected final void deleteSelected() {
        super.deleteSelected();
        this.browser.cache.removePath(this.browser.currentEntry.getPath());
    }

    /**
     * The destination and current paths are handed to the cache's removeFirstTwo, because the move
     * changes both listings.
     */
    @Override
    protected final void moveFiles(FileEntry[] files, String srcDir, String dstDir) {
        super.moveFiles(files, srcDir, dstDir);
        this.browser.cache.removeFirstTwo(new String[]{dstDir, this.browser.currentEntry.getPath()});
    }

    /**
     * As with moving, the destination and current paths go to removeFirstTwo after copying.
     */
    @Override
    protected final void copyFiles(FileEntry[] files, String srcDir, String dstDir) {
        super.copyFiles(files, srcDir, dstDir);
        this.browser.cache.removeFirstTwo(new String[]{dstDir, this.browser.currentEntry.getPath()});
    }

    /**
     * When true, the next navigation hides the empty view and clears the flag, so it acts once.
     */
    private boolean hideOnLoad = false;
    /**
     * Listing callback used by this fragment's browser: a successful listing goes to the base
     * handler, while an error starts a reconnect attempt.
     */
    private final class OnlineLoader extends FileCallback {
       @Override
       public final void onNavigated(FileNode oldDir, FileNode newDir, boolean forward) {
          super.onNavigated(oldDir, newDir, forward);

          if (hideOnLoad) {
             emptyView.setVisibility(View.GONE);
             hideOnLoad = false;
          }
       }

       @Override
       public final void onListed(FileNode dir, ArrayList<FileNode> files, Exception error) {
          // Only error-free listings reach the base handler, so a failed listing leaves the shown
          // list unchanged.
          if(error == null) {
             super.onListed(dir, files, error);
          } else {
             // If the reconnect closes the service, the user sees a failure toast and then the
             // offline view if supported; otherwise the activity finishes.
             ConnectTask connectTask = new ConnectTask(getActivity(), getFragmentManager());
             connectTask.listener = new ConnectTask.ConnectListener() {
                @Override
                public final void onServiceClosed(boolean lneedToRelogin) {
                   Toast.makeText(getActivity(), R.string.msg_uploader_connection_fail, Toast.LENGTH_SHORT).show();
                   if(service.supportsOffline()) {
                      showOfflineFallback();
                      return;
                   }
                   getActivity().finish();
                }
             };
             // The thread-pool executor lets this task run alongside other AsyncTasks instead of
             // waiting in the serial queue.
             connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new OnlineClient[] {service});
          }
       }
    }

    @Override
    protected final FileBrowser.Listener createFileCallback() {
       return new OnlineLoader();
    }

    /**
     * Online listings store no initial directory path.
     */
    @Override
    protected final void saveInitDirPath() {
    }

    /**
     * When a file task completes, the current directory is listed again so the results show.
     */
    @Override
    protected final AbsFileListFragment.TaskCallback createTaskCallback() {
        return new TaskCallback() {
           @Override
           public final void onComplete() {
              super.onComplete();
              navigateTo(getCurrentDir());
           }
        };
    }

    /**
     * An offline client goes straight to the offline view, and a client without a root node gets
     * no check at all. Otherwise a ConnectTask runs; if it closes the service, the activity
     * finishes unless a relogin is needed and offline use is supported.
     */
    public final void checkSession() {
       if(this.service.isOffline()) {
          showOfflineFallback();
          return;
      }

      FileNode rootNode = this.service.getRootNode();
      if(rootNode != null) {
         ConnectTask connectTask = new ConnectTask(this.getActivity(), this.getFragmentManager());
         connectTask.listener = new ConnectTask.ConnectListener() {
            @Override
            public final void onServiceClosed(boolean lneedToRelogin) {
               Toast.makeText(getActivity(), R.string.msg_uploader_connection_fail, Toast.LENGTH_SHORT).show();
               if(lneedToRelogin) {
                   if(service.supportsOffline()) {
                      showOfflineFallback();
                      return;
                   }
               }
               getActivity().finish();
            }
         };
         connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new OnlineClient[] { this.service });
      }
    }

    /**
     * Returns true when `service` was bound again. It returns false only when a service and file
     * operator already exist and the tag matches. Otherwise it takes the factory's current client
     * whatever tag was asked for, and it rewrites the arguments to that client's tag. For example,
     * asking for "b" while the current client is "a" binds "a", stores "a" in the arguments and
     * returns true.
     */
    private boolean updateServiceTag(String lonlineTag, boolean isSync) {
        FileService onlineInterface = getFileOperator();
        if(this.service != null && onlineInterface != null && this.service.getTag().equals(lonlineTag)) {
            return false;
        }

        this.service = OnlineServiceFactory.getService().getCurrentClient();
        String tag = this.service.getTag();
        if(!tag.equals(lonlineTag)) {
            this.getArguments().putString("onlineTag", tag);
        }
        return true;
    }

    /**
     * The requested tag is saved as the last accessed cloud, even when a different client was
     * bound. commit writes it synchronously. A rebind clears the selection and lists the current
     * directory through the new client.
     */
    private void applyOnlineTag(String lonlineTag, boolean alsyncInBackground) {
        boolean rebound = this.updateServiceTag(lonlineTag, alsyncInBackground);
        ManagerPrefs.getInstance(this.getActivity()).prefs.edit().putString("last_accessed_cloud_tag", lonlineTag).commit();
        if(this.service.getTitle() != null) {
            ActionBar actionBar = this.getActivity().getActionBar();
            if(actionBar != null) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_HOME);
                actionBar.setIcon(this.service.getIcon());
                actionBar.setTitle(this.service.getServiceName());
            }
        }

        if(this.service.isPathVisible()) {
            this.directoryPathView.setVisibility(View.VISIBLE);
            this.updatePathText();
        } else {
            this.directoryPathView.setVisibility(View.GONE);
        }

        if(rebound) {
            this.adapter.checkedPositions.clear();
            this.navigateTo(this.getCurrentDir());
        }
    }

    /**
     * Without the home_content view, the whole content area is replaced by an OfflineFragment;
     * with it, the online screen is started again through ActivityHelper using this client's tag.
     */
    private void showOfflineFallback() {
        if(getActivity().findViewById(R.id.home_content) == null) {
            FragmentManager fm = getFragmentManager();
            Fragment f = new OfflineFragment();
            f.setArguments(new Bundle());
            FragmentTransaction ftrans = fm.beginTransaction();
            ftrans.replace(android.R.id.content, f, "OfflineFragment");
            ftrans.commit();
        } else {
            ActivityHelper.get().startOnline(getActivity(), service.getTag(), true);
        }
    }
}
