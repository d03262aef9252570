/*
 * Hosts a DirectoryFragment that lists only folders and returns the open folder's path when OK is
 * pressed. onCreate takes the title from the caller's extras and wires OK and Cancel. On first
 * start only, it adds the fragment with the start folder as its "initDirPath" argument. After
 * recreation it finds that fragment again by tag. OK reads whatever folder is open at that moment,
 * and Back goes to the fragment first.
 */
package com.tf.thinkdroid.manager.local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tf.thinkdroid.manager.file.EntryFilter;
import com.tf.thinkdroid.manager.file.FileListing;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.online.OnlineServiceFactory;
import com.tf.thinkdroid.manager.ManagerPrefs;
import com.tf.thinkdroid.manager.viewer.R;

/**
 * Picks a folder (action com.tf.intent.action.CHOOSE_DIRECTORY: save-as, copy and move targets,
 * the download folder). Extras: "title" (a string or a string id), "init_dir" or "initDirPath"
 * (the first folder). The result carries the chosen folder as "selected_dir", with the caller's
 * extras.
 */
public class ChooseDirectoryActivity extends Activity implements View.OnClickListener {

    /**
     * Set in onCreate on both the first-start and the recreation path; onClick and onBackPressed
     * use it.
     */
    private DirectoryFragment fragment;

    /**
     * The local browser showing folders only, without selection.
     */
    public static class DirectoryFragment extends LocalFragment {
        @Override
        protected void resetState() {
            super.resetState();
            titleResId = 0;
            // With selection off, LocalFragment.onItemLongClick returns false, so the picker only
            // navigates.
            allowSelection = false;
            // A separate key keeps this picker's view mode apart from the main browser's.
            viewModePrefKey = "choose_dir_viewmode_pref_key";
            // a folder of the cloud account when the caller names it
            if (getActivity().getIntent().getStringExtra("onlineTag") != null) {
                // LocalFragment.onActivityCreated rebinds the browser when fileOperator differs
                // from its source. For a non-local service, getInitialDir then returns the service
                // root and ignores the start-folder extras.
                fileOperator = OnlineServiceFactory.getService().getCurrentClient().getFileOperator();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            adapter.favoriteVisible = false;
            // Read once, so a changed hidden-files setting applies only when the fragment is
            // created again.
            final boolean showHidden = ManagerPrefs.getInstance(getActivity()).isShowHiddenFiles();
            browser.filter = new EntryFilter() {
                @Override
                public boolean accept(FileNode item) {
                    // A node is listed only when it is a folder and, unless hidden files are
                    // shown, not hidden.
                    return item.isDirectory() && (showHidden || !item.isHidden());
                }
            };
        }

        /**
         * Left empty so that browsing here never changes the start folder stored for the main
         * browser.
         */
        @Override
        protected void saveInitDirPath() {
        }

        @Override
        protected void updateMenuVisibility() {
            super.updateMenuVisibility();
            // Sort stays hidden even when nothing is selected, which is when LocalFragment would
            // show it.
            setVisible(sortButton, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_directory);
        Intent intent = getIntent();
        // The "title" extra may be a string resource id (createChooseDirIntent passes one) or
        // literal text. Missing extras, another type or id 0 fall back to the default title.
        Object title = intent.getExtras() != null ? intent.getExtras().get("title") : null;
        if (title instanceof Integer && (Integer) title != 0) {
            setTitle((Integer) title);
        } else if (title instanceof String) {
            setTitle((String) title);
        } else {
            setTitle(R.string.choose_directory);
        }
        findViewById(R.id.choose_directory_ok).setOnClickListener(this);
        findViewById(R.id.choose_directory_cancel).setOnClickListener(this);
        // On recreation the fragment manager restores the fragment itself; adding one here would
        // stack a second copy.
        if (savedInstanceState == null) {
            fragment = new DirectoryFragment();
            Bundle args = new Bundle();
            // "init_dir" wins over "initDirPath". Null leaves getInitialDir to use the stored
            // folder or the root.
            String init = intent.getStringExtra("init_dir");
            if (init == null) {
                init = intent.getStringExtra("initDirPath");
            }
            args.putString("initDirPath", init);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .replace(R.id.choose_directory_content, fragment, "DirectoryFragment").commit();
        } else {
            fragment = (DirectoryFragment) getFragmentManager().findFragmentByTag("DirectoryFragment");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.choose_directory_ok) {
            FileNode dir = fragment.getCurrentDir();
            // OK does nothing, and the activity stays open, when no folder is open, a FileListing
            // is shown or the folder is not writable.
            if (dir == null || dir instanceof FileListing || !dir.canWrite()) {
                return;
            }
            Intent result = new Intent();
            if (getIntent().getExtras() != null) {
                // The caller's extras come back too. "selected_dir" is put afterwards, so it
                // overrides an extra of the same name.
                result.putExtras(getIntent().getExtras());
            }
            result.putExtra("selected_dir", dir.getPath());
            setResult(RESULT_OK, result);
            finish();
        } else {
            // Any other clicked view, such as Cancel, ends with no data.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
