/*
 * Phone screen that shows the favorites list full-screen in a FavoriteFragment, with an up arrow
 * in the action bar when one exists.
 */
package com.tf.thinkdroid.manager.content;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Hosts a FavoriteFragment on phones.
 */
public class FavoriteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the old one, so adding it again would stack two lists.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FavoriteFragment(), "FavoriteFragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The caller receives android.R.id.home as the result code when the screen is closed
            // by the up arrow.
            setResult(android.R.id.home);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
