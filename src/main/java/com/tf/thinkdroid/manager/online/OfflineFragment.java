/*
 * An OnlineFragment set up for offline use. resetState gives it its own title and view-mode
 * preference key, turns background sync off and enables login. The menu shows login instead of
 * logout, and the action bar is hidden. Choosing login opens the service's login screen as request
 * 100. A successful result that is not flagged offlineMode switches to the online file view,
 * either through ActivityHelper or by swapping in a new OnlineFragment.
 */
package com.tf.thinkdroid.manager.online;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.tf.thinkdroid.manager.ActivityHelper;
import com.tf.thinkdroid.manager.OptionsMenuHelper;
import com.tf.thinkdroid.manager.viewer.R;

public class OfflineFragment extends OnlineFragment {

    @Override
    protected final void resetState() {
        super.resetState();

        titleResId = R.string.offline;
        viewModePrefKey = "offline_viewmode_pref_key";
        syncInBackground = false;
        loginEnabled = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tells the base class the service is closed, passing the current background-sync setting.
        onServiceClosed(isSyncInBackground());
    }
    
    @Override
    public final void updateMenuVisibility() {
        super.updateMenuVisibility();
        
        actionMenuBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.findItem(R.id.menu_login).setVisible(true);
        menu.findItem(R.id.menu_logout).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared helper runs first; the login item is then handled here whatever the helper
        // returned.
        boolean handled = OptionsMenuHelper.handleOptionsItem(getActivity(), item);

        if(item.getItemId() == R.id.menu_login) {
            Intent intent = service.getLoginIntent();
            intent.putExtra("mode", 1);
            startActivityForResult(intent, 100);

            handled = true;
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }

            // offlineMode true means the login is still waiting, and that case gets the same
            // failure toast below as any result that is not RESULT_OK.
            boolean isLoginWaiting = data.getExtras().getBoolean("offlineMode", false);

            if (resultCode == Activity.RESULT_OK && !isLoginWaiting) { 
                Activity activity = getActivity();
                // If the activity's layout contains home_content, ActivityHelper takes over.
                // Otherwise this fragment is replaced in place by an OnlineFragment with empty
                // arguments, so no onlineTag is passed.
                if (activity.findViewById(R.id.home_content) != null) {
                    ActivityHelper.get().startOnline(activity, service.getTag(), false);
                } else {
                    FragmentManager fm = getFragmentManager();

                    OnlineFragment onlineFragment = new OnlineFragment();
                    Bundle args = new Bundle();
                    onlineFragment.setArguments(args);

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(android.R.id.content, onlineFragment, OnlineFragment.class.getSimpleName());
                    ft.commit();
                }

            } else
                Toast.makeText(getActivity(), R.string.msg_login_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
