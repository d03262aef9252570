/*
 * Hosts SearchFragment as the whole screen and passes the launching intent's "keyword" extra on as
 * the fragment's "keyword" argument, even when that extra is null.
 */
package com.tf.thinkdroid.manager.local;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Shows the files whose names hold the "keyword" extra (SearchFragment).
 */
public class SearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the existing fragment with its arguments, and replacing it again would rebuild it for
        // nothing.
        if (savedInstanceState == null) {
            Fragment fragment = new SearchFragment();
            Bundle args = new Bundle();
            args.putString("keyword", getIntent().getStringExtra("keyword"));
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
