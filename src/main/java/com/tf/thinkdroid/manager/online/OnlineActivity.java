/*
 * Hosts the online file browser in the activity's content area and routes results from launched
 * screens back to it. onCreate gets the service from OnlineServiceFactory and the online tag from
 * ManagerPrefs or the launching intent. If the service has a client, it shows an OfflineFragment
 * or an OnlineFragment; if not, it launches the service's login screen. onActivityResult reloads
 * the shown fragment or rechecks its session by request code, and onBackPressed asks the
 * fragment's Availability first.
 */
package com.tf.thinkdroid.manager.online;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.tf.thinkdroid.common.app.LordedorActivity;
import com.tf.thinkdroid.manager.Availability;
import com.tf.thinkdroid.manager.ManagerPrefs;
import com.tf.thinkdroid.manager.OptionsMenuHelper;
import com.tf.thinkdroid.manager.viewer.R;

@SuppressWarnings("deprecation")
public class OnlineActivity extends LordedorActivity {

    private boolean finishRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        String onlineTag = null;
        final Bundle extras = getIntent().getExtras();

        final OnlineService onlineService;
        onlineService = OnlineServiceFactory.getService();
        // For the cloud service type the tag is the last one saved in ManagerPrefs ("" if none);
        // for every other type it is the onlineTag extra, and null when there are no extras.
        switch (OnlineServiceFactory.getServiceType()) {
        case LGCLOUD_SERVICE : {
            onlineTag = ManagerPrefs.getInstance(this).prefs.getString("last_accessed_cloud_tag", "");
            break;
        }

        default: {
            if (extras != null) {
                onlineTag = extras.getString("onlineTag");
            }
            break;
        }
        }
        // With a client, the offlineMode extra picks the fragment; onlineSyncInBackground is false
        // for offline and true for online.
        if (onlineService.getClient() != null) {        
            if (extras != null && extras.getBoolean("offlineMode", false)) {
                FragmentManager fm = getFragmentManager();
                OfflineFragment offlineFragment = (OfflineFragment) fm.findFragmentById(android.R.id.content);
                // After a configuration change the fragment manager restores the previous
                // fragment, so a new one is added only when the content area is empty.
                if (offlineFragment == null) {
                    offlineFragment = new OfflineFragment();
                    Bundle args = new Bundle();
                    args.putString("onlineTag", onlineTag);
                    args.putBoolean("onlineSyncInBackground", false);
                    offlineFragment.setArguments(args);

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(android.R.id.content, offlineFragment, OfflineFragment.class.getSimpleName());
                    ft.commit();
                }
            } else {
                FragmentManager fm = getFragmentManager();
                OnlineFragment onlineFragment = (OnlineFragment) fm.findFragmentById(android.R.id.content);
                if (onlineFragment == null) {
                    onlineFragment = new OnlineFragment();
                    Bundle args = new Bundle();
                    args.putString("onlineTag", onlineTag);
                    args.putBoolean("onlineSyncInBackground", true);
                    onlineFragment.setArguments(args);

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(android.R.id.content, onlineFragment, OnlineFragment.class.getSimpleName());
                    ft.commit();
                }
                OnlineServiceFactory.getService();
                new Object() {
                };
            }
        } else if (onlineService.hasLoginIntent()) {
            Intent intent = onlineService.getLoginIntent();

            // Request 256 comes back in onActivityResult, which relaunches or finishes this
            // activity.
            if(intent != null)
                startActivityForResult(intent, 256);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        if(finishRequested) {
            finish();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 500 from any request is passed on to this activity's caller, and the
        // activity then closes.
        if (resultCode == 500) {      
            setResult(resultCode);
            finish();
            return;
        }
        
        switch(requestCode) {
        // 99 and 100 do nothing here but still reach the session check or folder reload after the
        // switch.
        case 99:
        case 100:
            break;
        case 107: {
            OnlineFragment onlineFragment = (OnlineFragment)getFragmentManager().findFragmentById(android.R.id.content);
            if(intent != null) {
                // If the hidden-files option changed, the folder is reopened only when the
                // fragment is still attached; otherwise it is reopened whenever a fragment exists.
                boolean hiddenFileChanged = intent.getBooleanExtra("showHiddenFilesOptionChanged", false);
                if (hiddenFileChanged) {
                    if (onlineFragment != null && onlineFragment.isAdded()) {
                        onlineFragment.openCurrentFolder();
                    }
                } else if (onlineFragment != null) {
                    onlineFragment.openCurrentFolder();
                }
            } else if (onlineFragment != null) {
                onlineFragment.openCurrentFolder();
            }
        }
        // falls through to reload the current list
        case 108: {
            // Example: result 108 with an attached OnlineFragment reopens its folder here, then
            // runs checkSession after the switch; 107 reaches this point after its own reopen
            // above.
            OnlineFragment fragment = (OnlineFragment)getFragmentManager().findFragmentById(android.R.id.content);
            if(fragment != null && fragment.isAdded()) {
                fragment.openCurrentFolder();
            }
            break;
        }
        case 256:
            // signed in: show the account's files; otherwise leave
            if (resultCode == RESULT_OK) {
                // Relaunches with the same intent and extras so onCreate runs again after login;
                // this instance finishes whatever the result, and the return skips the fragment
                // check below.
                startActivity(getIntent());
            }
            finish();
            OnlineServiceFactory.getService();
            new Object() {
            };
            return;
        default:
            return;
        }

        final Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null)
            return;
        // Tags come from getSimpleName() in the transactions above, so they equal the class names;
        // the online view gets checkSession and the offline view a folder reload.
        if (fragment.getTag().equals("OnlineFragment"))
            ((OnlineFragment)fragment).checkSession();
        else if (fragment.getTag().equals("OfflineFragment"))
            ((OfflineFragment)fragment).openCurrentFolder();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_default, menu);
        // The helper adjusts the inflated default menu, and the superclass's return value decides
        // whether it is shown.
        OptionsMenuHelper.prepareOptionsMenu(this, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return OptionsMenuHelper.handleOptionsItem(this, item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        OnlineServiceFactory.getService();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        
        // A fragment implementing Availability that reports itself unavailable swallows the back
        // press.
        if (fragment instanceof Availability) {
            if (!((Availability)fragment).isAvailable()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
