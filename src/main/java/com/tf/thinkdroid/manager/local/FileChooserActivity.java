/*
 * Hosts a ChooserFragment in the folder picker's layout and returns the paths of the checked files
 * when OK is pressed. The caller's "initFileType" extra is copied into the fragment's arguments on
 * first start and becomes the FileFilter2 mode that decides which files are listed. Tapping a file
 * checks it instead of opening it, while folders and the up row still navigate. After recreation
 * the fragment is found again by tag rather than rebuilt.
 */
package com.tf.thinkdroid.manager.local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tf.thinkdroid.manager.ManagerPrefs;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.UpEntry;
import com.tf.thinkdroid.manager.util.FileFilter2;
import com.tf.thinkdroid.manager.viewer.R;

import java.util.ArrayList;

/**
 * Picks local documents (of the "initFileType" type, 0 all) to upload; the result carries their
 * paths as "filePaths".
 */
public class FileChooserActivity extends Activity implements View.OnClickListener {

    private ChooserFragment fragment;

    /**
     * The local browser in selection mode, listing folders and documents of one type.
     */
    public static class ChooserFragment extends LocalFragment {
        @Override
        protected void resetState() {
            super.resetState();
            titleResId = 0;
            viewModePrefKey = "file_chooser_viewmode_pref_key";
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            adapter.favoriteVisible = false;
            FileFilter2 filter = new FileFilter2(ManagerPrefs.getInstance(getActivity()).isShowHiddenFiles());
            // Missing arguments give mode 0.
            filter.filterMode = getArguments() != null ? getArguments().getInt("initFileType", 0) : 0;
            browser.filter = filter;
        }

        @Override
        protected void saveInitDirPath() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // Tapping a file (not a folder, not the up row) turns the check boxes on and toggles
            // that row, so no long press is needed. Every other tap goes to LocalFragment's
            // navigation.
            if (!adapter.getItem(pos).entry.isDirectory() && !(adapter.getItem(pos) instanceof UpEntry)) {
                adapter.checkVisible = true;
                adapter.toggleSelection(pos, true);
                adapter.notifyDataSetChanged();
                return;
            }
            super.onItemClick(parent, view, pos, id);
        }

        /**
         * Package-private so the hosting activity can read the protected selection.
         */
        ArrayList<FileNode> getChosenFiles() {
            return getSelectedFiles();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_directory);
        setTitle(R.string.choose_files);
        findViewById(R.id.choose_directory_ok).setOnClickListener(this);
        findViewById(R.id.choose_directory_cancel).setOnClickListener(this);
        // The restored fragment keeps its arguments, so the extra is copied only on first start.
        if (savedInstanceState == null) {
            fragment = new ChooserFragment();
            Bundle args = new Bundle();
            args.putInt("initFileType", getIntent().getIntExtra("initFileType", 0));
            fragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .replace(R.id.choose_directory_content, fragment, "ChooserFragment").commit();
        } else {
            fragment = (ChooserFragment) getFragmentManager().findFragmentByTag("ChooserFragment");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.choose_directory_ok) {
            ArrayList<FileNode> files = fragment.getChosenFiles();
            // With nothing checked, OK is ignored and the chooser stays open.
            if (files.isEmpty()) {
                return;
            }
            // Paths keep the order of getSelectedFiles; for example, two checked files give a
            // two-element array.
            String[] paths = new String[files.size()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = files.get(i).getPath();
            }
            Intent result = new Intent();
            result.putExtra("filePaths", paths);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        // Both branches finish; Cancel returns no data.
        finish();
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
