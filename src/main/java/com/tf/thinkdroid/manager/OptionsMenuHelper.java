/*
 * Shares one options menu among the manager's activities. prepareOptionsMenu shows the settings
 * item, and handleOptionsItem maps each item id to its action: finishing the screen, search,
 * settings, or cloud login and logout.
 */
package com.tf.thinkdroid.manager;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.tf.thinkdroid.manager.dialog.SearchDialogFragment;
import com.tf.thinkdroid.manager.online.OnlineClient;
import com.tf.thinkdroid.manager.online.OnlineServiceFactory;
import com.tf.thinkdroid.manager.viewer.R;

/**
 * The options shared by the manager's screens: up, search, settings, and signing in and out of
 * the cloud.
 */
public final class OptionsMenuHelper {

    private OptionsMenuHelper() {
    }

    public static void prepareOptionsMenu(Activity activity, Menu menu) {
        MenuItem settings = menu.findItem(R.id.menu_settings);
        // Menus without a settings item are left as they are.
        if (settings != null) {
            settings.setVisible(true);
        }
    }

    /**
     * @return true when the item was handled
     */
    public static boolean handleOptionsItem(final Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The result code is the home id itself, so the calling activity's onActivityResult
            // can tell the up action apart.
            activity.setResult(android.R.id.home);
            activity.finish();
            return true;
        } else if (id == R.id.menu_find) {
            SearchDialogFragment.showSearchDialogFragment(activity,
                    new SearchDialogFragment.OnDismissSearchDialogListener() {
                        @Override
                        public void onQuerySubmitted(String query) {
                            // A search dismissed without a query starts nothing.
                            if (query != null) {
                                ActivityHelper.get().startSearchActivity(activity, query);
                            }
                        }
                    });
            return true;
        } else if (id == R.id.menu_settings) {
            ActivityHelper.get().startPreferenceActivity(activity);
            return true;
        } else if (id == R.id.menu_logout) {
            OnlineServiceFactory.getService().logout();
            return true;
        } else if (id == R.id.menu_login) {
            OnlineClient client = OnlineServiceFactory.getService().getCurrentClient();
            // The login result returns to the activity's onActivityResult under request code 256.
            activity.startActivityForResult(client.getLoginIntent(), 256);
            return true;
        }
        // Returning false leaves unknown items to the caller, for example to the activity's own
        // handling.
        return false;
    }
}
