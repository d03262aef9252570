/*
 * Hosts one fragment, a LocalFragment unless a subclass's createFragment returns another, in the
 * activity's content view. The fragment gets a copy of the launching extras as its arguments, so
 * getInitialDir can read "initDirPath" from them. Back, the settings result and the home item are
 * the only events handled here. The fragment is looked up by container id each time rather than
 * kept in a field.
 */
package com.tf.thinkdroid.manager.local;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * The local storage browser on phones: hosts a LocalFragment (the "initDirPath" extra names the
 * first folder). Back goes up a folder when the back key setting says so.
 */
public class LocalActivity extends Activity {

    /**
     * Subclasses override this to host another fragment; onCreate calls it only on first start.
     */
    protected Fragment createFragment() {
        return new LocalFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Skipped after recreation, because the fragment manager has already restored the
        // fragment.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            // A new Bundle built from the extras, so the fragment's arguments are not the intent's
            // own bundle.
            fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "LocalFragment").commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 107, the settings: a changed hidden-files option reloads the folder, as OnlineActivity does
        Fragment f = getFragmentManager().findFragmentById(android.R.id.content);
        // isAdded keeps a detached fragment from being reloaded.
        if (requestCode == 107 && intent != null && intent.getBooleanExtra("showHiddenFilesOptionChanged", false)
                && f instanceof LocalFragment && f.isAdded()) {
            ((LocalFragment) f).refreshList(false);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment f = getFragmentManager().findFragmentById(android.R.id.content);
        // The fragment returns true when it used Back, by leaving selection mode or going up; only
        // otherwise does the activity close.
        if (f instanceof LocalFragment && ((LocalFragment) f).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item's id is returned as the result code instead of RESULT_OK or
            // RESULT_CANCELED.
            setResult(android.R.id.home);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
