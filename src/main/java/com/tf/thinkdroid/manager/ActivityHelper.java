/*
 * Routes navigation in the file manager. Most start methods either launch an activity for result
 * or, on tablets, swap a tagged fragment into R.id.home_content. launchActivity makes that choice
 * from the isTablet boolean resource, so the same call opens a screen on a phone and a pane on a
 * tablet. Activity launches go through startActivity, which adds a slide animation when allowed.
 * One shared instance comes from get, which tries a subclass by name and falls back to this class;
 * the protected get...ActivityClass methods let such a subclass supply its own activity classes.
 */
package com.tf.thinkdroid.manager;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.tf.thinkdroid.common.activity.AboutActivity;
import com.tf.thinkdroid.manager.activity.ManagerPreferenceActivity;
import com.tf.thinkdroid.manager.content.FavoriteActivity;
import com.tf.thinkdroid.manager.content.FavoriteFragment;
import com.tf.thinkdroid.manager.content.RecentActivity;
import com.tf.thinkdroid.manager.content.RecentFragment;
import com.tf.thinkdroid.manager.local.AllFilesActivity;
import com.tf.thinkdroid.manager.local.AllFilesFragment;
import com.tf.thinkdroid.manager.local.LocalActivity;
import com.tf.thinkdroid.manager.local.LocalFragment;
import com.tf.thinkdroid.manager.local.SearchActivity;
import com.tf.thinkdroid.manager.online.OfflineFragment;
import com.tf.thinkdroid.manager.online.OnlineActivity;
import com.tf.thinkdroid.manager.online.OnlineFragment;
import com.tf.thinkdroid.manager.online.OnlineService;
import com.tf.thinkdroid.manager.online.OnlineServiceFactory;
import com.tf.thinkdroid.manager.online.SelectOnlineActivity;
import com.tf.thinkdroid.manager.util.ManagerUtils;
import com.tf.thinkdroid.manager.view.ViewPagerFragment;
import com.tf.thinkdroid.manager.viewer.R;

/**
 * Activity helper. Starts an activity on phones or shows a fragment on tablets.
 */
public class ActivityHelper {
	
	// for store initial directory to local preferences
	public static final String PREF_MANAGER_ACTIVITY_HELPER = "pref_manager_activity_helper";
	/**
	 * Key under which setInitDirPath stores the path, inside the preferences file named above.
	 */
	public static final String KEY_INIT_DIR_PATH = "key_init_dir_path";
	
	/**
	 * Holds the last path given to setInitDirPath; it is written together with the stored
	 * preference.
	 */
	private String initDirPath = null;
	
	/**
	 * The instance returned by get. It is filled lazily on the first get call unless setHelper has
	 * already set it.
	 */
	private static ActivityHelper mInstance;
	
	/**
	 * Replaces the shared instance. Passing null makes the next get call build a new one.
	 */
	public static final void setHelper(ActivityHelper helper) {
		mInstance = helper;
	}
	
	public static ActivityHelper get() {
		if (mInstance == null) {
			// Any exception raised here falls back to the base class. That covers a missing class,
			// a class without a usable no-argument constructor, and a class that is not an
			// ActivityHelper, since the cast is inside the try.
			try {
				mInstance = (ActivityHelper) Class.forName(
						"com.tf.thinkdroid.manager.EditorActivityHelper")
						.newInstance();
			} catch (Exception e) {
				mInstance = new ActivityHelper();
			}
		}
		return mInstance;
	}

    /**
     * If the keyboard is shown or the view is shifted, do not start custom animation transition.
     */
    public void startActivity(Activity activity, Intent intent, int requestCode) {
    	// The custom slide animation is used only when neither check reports true and the SDK is
    	// at least JELLY_BEAN. The startActivityForResult overload that takes an options Bundle
    	// exists from that level.
    	boolean shown = ManagerUtils.isKeyboardShown(activity);
    	boolean isViewShifted = ManagerUtils.isViewShifted(activity);
    	
        if (!shown && !isViewShifted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.startActivityForResult(intent, requestCode,
                    ActivityOptions.makeCustomAnimation(activity, R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same rule as the Activity overload, but the launch goes through the fragment, so the result
     * returns to that fragment.
     */
    public void startActivity(Fragment fragment, Intent intent, int requestCode) {
    	boolean shown = ManagerUtils.isKeyboardShown(fragment.getActivity());
    	boolean isViewShifted = ManagerUtils.isViewShifted(fragment.getActivity());
    	
        if (!shown && !isViewShifted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fragment.startActivityForResult(intent, requestCode,
                    ActivityOptions.makeCustomAnimation(fragment.getActivity(), R.anim.slide_in_left, R.anim.slide_out_left).toBundle());        	
        } else {
            fragment.startActivityForResult(intent, requestCode);        	
        }
    }
    
	/**
	 * Returns true when isTablet is false. Every start method that calls this then launches an
	 * activity; on tablets it shows a fragment instead.
	 */
	public boolean launchActivity(Activity activity) {
		Resources res = activity.getResources();
		
		return ! res.getBoolean(R.bool.isTablet);
	}
	
	protected Class<? extends LocalActivity> getLocalActivityClass(){
		return LocalActivity.class;
	}
	
	/**
	 * With a null context nothing is stored, not even the field. commit writes the preference
	 * synchronously.
	 */
	public void setInitDirPath(Context context, String initDirPath) {
		if (context == null) {
			return;
		}

		this.initDirPath = initDirPath;

		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_MANAGER_ACTIVITY_HELPER, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_INIT_DIR_PATH, initDirPath);
		editor.commit();
	}
	
	public void startLocal(Activity activity) {
		startLocal(activity, null);
	}
	
    /**
     * On phones, a non-null initDirPath travels as the "initDirPath" intent extra with request
     * code 101; on tablets it becomes a fragment argument under the same key. If a fragment tagged
     * "LocalFragment" is already present, nothing happens and initDirPath is not applied.
     */
    public void startLocal(Activity activity, String initDirPath) {
		if (launchActivity(activity)) {
			Intent intent = new Intent(activity, getLocalActivityClass());
			if(initDirPath != null)
				intent.putExtra("initDirPath", initDirPath);
			startActivity(activity, intent, 101);
		} else {
			FragmentManager fragmentManager = activity.getFragmentManager();
			LocalFragment localFragment = (LocalFragment) fragmentManager.findFragmentByTag("LocalFragment");
			if (localFragment == null) {
			  	// View-pager items in the content pane are cleared before the pane is replaced.
			  	removeViewPagerItem(activity);
				
				LocalFragment fragment = new LocalFragment();
				if(initDirPath != null) {
					Bundle bundle = new Bundle();
					bundle.putString("initDirPath", initDirPath);
					fragment.setArguments(bundle);
				}
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.home_content, fragment, "LocalFragment");
				fragmentTransaction.commit();
			}
		}
	}
    
	protected Class<? extends RecentActivity> getRecentActivityClass() {
		return RecentActivity.class;
	}
	
    /**
     * Uses request code 102, the same code startFavorite uses. On tablets it does nothing when a
     * "RecentFragment" is already shown.
     */
    public void startRecent(Activity activity) {
		if (launchActivity(activity)) {
			startActivity(activity, new Intent(activity, getRecentActivityClass()), 102);
		} else {
			FragmentManager fragmentManager = activity.getFragmentManager();
			RecentFragment recentFragment = (RecentFragment) fragmentManager.findFragmentByTag("RecentFragment");
			if (recentFragment == null) {
			  	removeViewPagerItem(activity);
				
				RecentFragment fragment = new RecentFragment();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.home_content, fragment, "RecentFragment");
				fragmentTransaction.commit();
			}
		}
	}
    
	protected Class<? extends FavoriteActivity> getFavoriteActivityClass() {
		return FavoriteActivity.class;
	} 
	
    public void startFavorite(Activity activity) {
		if (launchActivity(activity)) {
			startActivity(activity, new Intent(activity, getFavoriteActivityClass()), 102);
		} else {
			FragmentManager fragmentManager = activity.getFragmentManager();
			FavoriteFragment favoriteFragment = (FavoriteFragment) fragmentManager.findFragmentByTag("FavoriteFragment");
			if (favoriteFragment == null) {
				removeViewPagerItem(activity);
			
				FavoriteFragment fragment = new FavoriteFragment();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.home_content, fragment, "FavoriteFragment");
				fragmentTransaction.commit();
			}
		}
	}
	
	protected Class<? extends AllFilesActivity> getAllFilesActivityClass() {
		return AllFilesActivity.class;
	}

	/**
	 * initType reaches the screen as "initFileType", as an extra on phones and as a fragment
	 * argument on tablets. An existing "AllFilesFragment" is left as it is, without the new type.
	 */
	public void startAllDocs(Activity activity, int initType) {
		if (launchActivity(activity)) {
			Intent intent = new Intent(activity, getAllFilesActivityClass());
			intent.putExtra("initFileType", initType);
			startActivity(activity, intent, 103);
		} else {
			FragmentManager fragmentManager = activity.getFragmentManager();
			AllFilesFragment allFilesFragment = (AllFilesFragment) fragmentManager.findFragmentByTag("AllFilesFragment");
			if (allFilesFragment== null) {
				removeViewPagerItem(activity);
				
				AllFilesFragment fragment = new AllFilesFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("initFileType", initType);
				fragment.setArguments(bundle);
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.home_content, fragment, "AllFilesFragment");
				fragmentTransaction.commit();
			}
		}
	}
	
	/**
	 * Acts only when the fragment in R.id.home_content is a ViewPagerFragment; for no fragment or
	 * any other type it does nothing.
	 */
	public static void removeViewPagerItem(Activity activity) {
		FragmentManager fragmentManager = activity.getFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(R.id.home_content);
		if(fragment != null) {
			if(fragment instanceof ViewPagerFragment) {
				((ViewPagerFragment) fragment).removeAllItems();
			}
		}
	}
	
	/**
	 * Always starts an activity, with request code 104, whatever the device type; the keyword goes
	 * as the "keyword" extra.
	 */
	public void startSearchActivity(Activity activity, String keyword) {
		Intent searchIntent = new Intent(activity, SearchActivity.class);
		searchIntent.putExtra("keyword", keyword);
		startActivity(activity, searchIntent, 104);
	}
	
	public void startPreferenceActivity(Activity activity) {
		startActivity(activity, new Intent(activity, ManagerPreferenceActivity.class), 107);
	}
	
	/**
	 * The extras are resource ids passed as ints, not resolved strings or drawables; request code
	 * 108.
	 */
	public void startAboutActivity(Activity activity) {
    	int appName = R.string.tfmanager;
    	int theme = R.style.ManagerTheme;
    	int appIcon = R.drawable.ic_app_manager;
    	
    	Intent intent = new Intent(activity, AboutActivity.class);
    	intent.putExtra("title", appName);
    	intent.putExtra("theme", theme);
    	intent.putExtra("iconid", appIcon);
    	startActivity(activity, intent, 108);
	}
	
	protected Class<? extends OnlineActivity> getOnlineActivityClass() {
		return OnlineActivity.class;
	}	
	
    /**
     * On phones the account type and offline flag go as extras with request code 112. On tablets
     * the fragment tag joins a mode prefix and the account type, for example "OfflineFragment-x"
     * for type "x". Each account and each mode therefore has its own tag, and a matching fragment
     * already present makes the method return early. This path does not call removeViewPagerItem.
     */
    public void startOnline(Activity activity, String accountType, boolean isOfflineMode) {
		if (launchActivity(activity)) {
			Intent onlineIntent = new Intent(activity, getOnlineActivityClass());
			onlineIntent.putExtra("onlineTag", accountType);
			onlineIntent.putExtra("offlineMode", isOfflineMode);
			startActivity(activity, onlineIntent, 112);
		} else {
			FragmentManager fragmentManager = activity.getFragmentManager();
			if (isOfflineMode) {
			    final String OFFLINE_ONLINE_TAG_PREFIX = "OfflineFragment-";
			    String tag = OFFLINE_ONLINE_TAG_PREFIX + accountType;

				OfflineFragment fragment = (OfflineFragment) fragmentManager.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = new OfflineFragment();
				} else {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("onlineTag", accountType);
				fragment.setArguments(bundle);
				
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.home_content, fragment, tag);
				fragmentTransaction.commit();
			} else {
			    final String ONLINE_ONLINE_TAG_PREFIX = "OnlineFragment-";
			    String tag = ONLINE_ONLINE_TAG_PREFIX + accountType;

				OnlineFragment fragment = (OnlineFragment) fragmentManager.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = new OnlineFragment();
				} else {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("onlineTag", accountType);
				fragment.setArguments(bundle);
				
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.home_content, fragment, tag);
				fragmentTransaction.commit();
			}
		}
    }
    
	/**
	 * The upload intent from the online service is used when it is non-null. Otherwise
	 * SelectOnlineActivity opens with the file paths and mode 2. This launch uses request code 113
	 * directly, without the slide-animation rule in startActivity.
	 */
	public void startUploaderActivity(Fragment fragment, String[] fileNames) {
		OnlineService onlineService = OnlineServiceFactory.getService();
		fragment.getActivity();
		Intent intent = onlineService.getUploadIntent();
		if (intent == null) {
			intent = new Intent(fragment.getActivity(), SelectOnlineActivity.class);
			intent.putExtra("filePaths", fileNames);
			intent.putExtra("mode", 2);
		}
		fragment.startActivityForResult(intent, 113);
	}
}
