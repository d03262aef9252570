/*
 * Phone screen that hosts an AllFilesFragment full-screen, passing the file type it was started
 * with so the list opens on that filter. The up arrow closes it and reports the home id as the
 * result.
 */
package com.tf.thinkdroid.manager.local;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * All the documents on the storage, by type (the "initFileType" extra: 0 all, 1 write, 2 calc,
 * 3 show, 4 pdf, 5 hwp).
 */
public class AllFilesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Only on first creation; a recreated activity gets its fragment and arguments back from
        // the fragment manager.
        if (savedInstanceState == null) {
            Fragment fragment = new AllFilesFragment();
            Bundle args = new Bundle();
            // The intent extra is copied into the fragment's arguments, which are kept across
            // recreation; a missing extra gives 0, all documents.
            args.putInt("initFileType", getIntent().getIntExtra("initFileType", 0));
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "AllFilesFragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The caller can tell a close through the up arrow by the android.R.id.home result
            // code.
            setResult(android.R.id.home);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
