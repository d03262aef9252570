/*
 * Opens a document from the launching intent by choosing which of this package's viewer activities
 * should handle it, then starts that activity in a new task and finishes. processIntent and
 * onCreateBeWraped first map manifest component aliases onto the static class-name fields and
 * check free storage. processIntent also waits for font installation when needed. openFromIntent
 * then picks a target from the file extension or MIME type, and for content URIs and local paths
 * it first runs LaunchTask, which rewrites the activity's intent to point at a local file. For
 * calc, show and write, up to three instances exist, and the first one not found busy is used. The
 * authentication callback stores the remaining days, devices and permission values and re-enters
 * processIntent, which copies them into intent extras.
 */
package com.tf.thinkdroid.common.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.branonia.clientlib.Callback;
import com.branonia.clientlib.BranoniaConnect;
import com.tf.base.DebugFlags;
import com.tf.common.util.DeviceUtil;
import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.dex.DexSupport;
import com.tf.thinkdroid.common.font.InitializeFontActivity;
import com.tf.thinkdroid.common.provider.RecentFilesProvider;
import com.tf.thinkdroid.common.util.ActivationManager;
import com.tf.thinkdroid.common.util.AppInstanceChecker;
import com.tf.thinkdroid.common.util.FileProviderUtils;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.MimeTypes;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.sdk.TFSDKConfig;
import com.tf.thinkdroid.sdk.receiver.OfficeSDKBroadCastUtil;
import com.seltatec.io.RoBinary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * The launcher activity starts desired activity depending on the extension of
 * the file for the given intent. This is only a loading activity.
 * 
 */
public class TFLauncherActivity extends LordedorActivity {
	private static String edition     = "3";
	
	private static String launcherVersion = "02";
	
	/** The package name of the resolved activities */
	private static String packageName = "com.tf.thinkdroid";
	
	/** Activity class names resolved from the component aliases */
	private static String calcActivityClass;
	private static String showActivityClass;
	private static String writeActivityClass;
	private static String calc2ActivityClass;
	private static String show2ActivityClass;
	private static String write2ActivityClass;
	private static String calc3ActivityClass;
	private static String show3ActivityClass;
	private static String write3ActivityClass;
	private static String pdfActivityClass;
	private static String hwpViewerActivityClass;
	/**
	 * Order matters: resolveActivityNames compares aliases by index, so index 0 fills
	 * calcActivityClass, 3 fills showActivityClass, 6 fills writeActivityClass, 9 fills
	 * pdfActivityClass and 10 fills hwpViewerActivityClass. Matching ignores case.
	 */
	private static final String[] componentAliases = new String[] { "CALC",
		"CALC2", "CALC3", "SHOW", "SHOW2", "SHOW3", "WRITE",
		"WRITE2", "WRITE3", "PDF", "HWPVIEWER" };
	
	/** A progress dialog when opening a file */
	private ProgressDialog progressDialog = null;
	
	/** A dialog for the maximum running apps and for file errors */
	private AlertDialog maxAppsDialog = null;
	
	/** A handler for posting to the UI thread */
	private Handler handler = null;
	
	/** A launch task for the AsyncTask framework */
	private LaunchTask launchTask = null;
	
	/** the branonia connection */
	private BranoniaConnect branoniaConnect = null;
	
	/** callback for branonia events */
    private BranoniaCallback branoniaCallback = null;
    
    /** progress dialog for connect */
    private ProgressDialog authProgressDialog = null;
    
	/** remaining days reported by the product authentication */
	private int remainDays;
	/** remains devices to activate new devices */
	private int remainingDevices;
	/** permission code reported by the product authentication */
	private int permissionCode;
	
	/** font initialize state. */
	private static boolean fontInitStarted;
	
	/** pending intent. */
	private Intent pendingIntent;
	
	/** set when no free instance is left for the requested application */
	private boolean maxAppsReached;

    /**
     * Runs copyContentToLocal off the UI thread with the progress dialog shown. It then launches
     * whatever intent that copy installed through setIntent, or shows a toast and finishes when
     * the copy failed.
     */
    private final class LaunchTask extends AsyncTask {
    	/** The progress dialog */
    	private ProgressDialog dialog = null;
    	
    	/** The ui handler */
    	private Handler uiHandler = null;
    	
    	/** @see {@link AsyncTask} */
    	public LaunchTask(final ProgressDialog dialog, final Handler uiHandler) {
    		super();
    		this.dialog = dialog;
    		this.uiHandler = uiHandler;
		}


		/** @see {@link AsyncTask} */
		@Override
		protected final void onPreExecute() {
			// A null dialog simply skips the progress UI. Both this method and onPostExecute check
			// for it.
			if (dialog != null) {
	            dialog.setMessage(
	            		getString(R.string.msg_processing));
	            dialog.show();
	        }
		}


		/** @see {@link AsyncTask} */
		@Override
		protected final Object doInBackground(final Object[] args) {
			// The copy also replaces the activity's intent through setIntent, which is why
			// onPostExecute reads getIntent() rather than a returned value.
			boolean b = copyContentToLocal();
			return b? Boolean.TRUE: Boolean.FALSE;
		}


		/** @see {@link AsyncTask} */
		@Override
		protected final void onPostExecute(final Object result) {
			// The cast cannot fail because doInBackground only ever returns Boolean.TRUE or
			// Boolean.FALSE.
			final boolean success = ((Boolean)result).booleanValue();
			
			if (dialog != null) {
				dialog.dismiss();
			}
			
			if (success) {
				// This is the intent installed by copyContentToLocal, usually pointing at a local
				// file. It may be null, in which case launchViewer finishes the activity.
				launchViewer(getIntent());
				
			} else {
				String message = getString(R.string.msg_failed_to_open);
				Toast.makeText(TFLauncherActivity.this, message,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
    }

    /** the branonia callback class */
    public class BranoniaCallback implements Callback {
		/**
		 * @see com.branonia.clientlib.Callback#onSessionID()
		 *
		 * @param sessionID the session ID
		 */
		@Override
		public void onSessionID(String sessionID) {
			// A null session is treated as no signed-in user, so the sign-in screen is started
			// with request code 8081. onActivityResult then either requests product authentication
			// again or finishes when sign-in is cancelled.
			authProgressDialog.dismiss();
			if(sessionID == null) {
				Intent startSignIn = BranoniaConnect.createSignInIntent();
				startActivityForResult(startSignIn, 8081);
			} else {
				branoniaConnect.requestProductAuth();
			}
		}
		
		/**
		 * @see com.branonia.clientlib.Callback#onProductAuth(int, int, int)
		 */
		@Override
		public void onProductAuth(int remainingDevices, int remainDays, int permissionCode) {
			// Nagging is shown only in the last three days. For example, remainDays 2 shows it,
			// while 0 or 5 do not.
			if (remainDays > 0 && remainDays <= 3) {
				branoniaConnect.showNaggingByDays(remainDays);
			}
			
			// The values are kept on the activity so that both processIntent and the
			// font-initialization result path can copy them into the intent extras.
			TFLauncherActivity.this.remainDays = remainDays;
			TFLauncherActivity.this.remainingDevices = remainingDevices;
			TFLauncherActivity.this.permissionCode = permissionCode;
			
			if (DebugFlags.isEnabled()) {
				Log.d("Thinkdroid", "[TFLauncherActivity] mRemainDays : " + TFLauncherActivity.this.remainDays);
				Log.d("Thinkdroid", "[TFLauncherActivity] mRemainingDevices : " + TFLauncherActivity.this.remainingDevices);
				Log.d("Thinkdroid", "[TFLauncherActivity] mPermissionCode : " + TFLauncherActivity.this.permissionCode);
			}
			
			// Authorization values are now known, so the normal open flow continues.
			processIntent();
		}
	}
    
    /**
     * Resolves viewer classes, stops when storage is short or fonts must be installed, then
     * attaches the authorization values and opens the document.
     */
    public final void processIntent() {
    	Intent intent = getIntent();
		
        if (intent == null){
			finish();
		} else {
			resolveActivityNames();
			
			// The requirement is 20 MiB (20,971,520 bytes), or 100 MiB more on devices DeviceUtil
			// flags. On failure hasEnoughStorage has already shown a dialog whose button finishes
			// the activity, so this only returns.
			if (!hasEnoughStorage(this, 20*1024*1024)) {
				
				return;
			}
			
			// True means the font installer was needed. Opening resumes from onActivityResult with
			// request code 2000 once it returns RESULT_OK.
			if(ensureFontsInitialized()){
				return;
			}

			{
				// Extras set here travel to the viewer because resolveIntentForExtension builds
				// its result with the Intent copy constructor, which carries extras over.
				intent.putExtra("branonia.remaindays", remainDays);
				intent.putExtra("branonia.remainingDevices", remainingDevices);
				intent.putExtra("branonia.permissionCode", permissionCode);
			}
			
			openFromIntent(intent);
		}
	}
    
    /** @see {@link Activity} */
	@Override
	protected void onStart() {
		super.onStart();
	}


	/** @see {@link Activity} */
	@Override
	protected void onStop() {
		super.onStop();
		
		// The connection may never have been created, so it is only disconnected when present.
		if(branoniaConnect != null) {
			branoniaConnect.disconnect();
		}
	}
	
    /** @see {@link Activity} */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// mSdkConfig and mSDKMode are inherited fields and are set before super.onCreate runs. An
		// intent with extras but no "sdk-config" parcelable gets a default TFSDKConfig with SDK
		// mode off. With the parcelable, the calling package is registered for SDK broadcasts. An
		// intent without extras leaves both fields untouched here.
		Intent intent = getIntent();
		if(intent != null) {
			Bundle e = intent.getExtras();
			if(e != null) {
				mSdkConfig = (TFSDKConfig)e.getParcelable("sdk-config");
				if (mSdkConfig == null) {
					mSDKMode = false;
					mSdkConfig = new TFSDKConfig();
				} else {
					mSDKMode = true;
					OfficeSDKBroadCastUtil.setClientPackage(getCallingPackage());
				}
			}
		}
		super.onCreate(savedInstanceState);
		// The flag is static, so each new launcher instance clears it so that the font installer
		// can be started again.
		fontInitStarted = false;
	}
	
	/**
	 * Returns true while DexSupport reports the install missing, which tells the caller to stop.
	 * InitializeFontActivity receives the storage root with a trailing slash. The static
	 * fontInitStarted flag prevents a second start until onActivityResult clears it.
	 */
	private boolean ensureFontsInitialized() {
	    boolean shouldLaunchFontInitializer = DexSupport.isNotInstalled();
	    if (shouldLaunchFontInitializer) {
	        String installRootPath = StoragePaths2.getStoragePath(this) + "/";
	        Intent dialogIntent = new Intent(this, InitializeFontActivity.class);
	        dialogIntent.putExtra("storage_path", installRootPath);
	        try {
	            if (!fontInitStarted) {
	                final int requestCode = 2000;
	                // The flag is set only after startActivityForResult returns, so a start that
	                // throws leaves it false and a later call can retry.
	                startActivityForResult(dialogIntent, requestCode);
	                fontInitStarted = true;
	            }
	            if(DebugFlags.isEnabled()){ Log.e("TFLauncherActivity", "DOING_PROCESSING_FONT_INITIALIZE : "+fontInitStarted);}
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    if(DebugFlags.isEnabled()){Log.e("TFLauncherActivity","MultiDexSupport.shouldCheck() : " + shouldLaunchFontInitializer);}
	    return shouldLaunchFontInitializer;
	}
	
	/**
	 * Besides mapping aliases to class names, this builds progressDialog, handler and
	 * maxAppsDialog. It must therefore run before openFromIntent or resolveIntentForExtension use
	 * them.
	 */
	private void resolveActivityNames() {

		// The default package name is replaced by the one the app actually runs as, and every
		// setClassName call uses it.
		packageName = getPackageName();
		PackageManager pm = getPackageManager();
		
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			ActivityInfo[] acts = packageInfo.activities;

			for (final ActivityInfo act : acts) {

				int id = act.descriptionRes;

				if (id == 0 || !act.enabled)
					// id == 0 -> not component alias;
					continue;

				// Each alias is the activity's description string. Unknown aliases are ignored,
				// and a later activity with the same alias overwrites an earlier one.
				String componentAlias = getString(id);

				if (componentAlias.equalsIgnoreCase(componentAliases[0])) {
					calcActivityClass = act.name;
				} else if (componentAlias.equalsIgnoreCase(componentAliases[1])) {
					calc2ActivityClass = act.name;
				} else if (componentAlias.equalsIgnoreCase(componentAliases[2])) {
					calc3ActivityClass = act.name;
				} else if (componentAlias.equalsIgnoreCase(componentAliases[3])) {
					showActivityClass = act.name;
				} else if (componentAlias.equalsIgnoreCase(componentAliases[4])) {
					show2ActivityClass = act.name;
				} else if (componentAlias.equalsIgnoreCase(componentAliases[5])) {
					show3ActivityClass = act.name;
				} else if (componentAlias.equalsIgnoreCase(componentAliases[6])) {
					writeActivityClass = act.name;
				} else if (componentAlias.equalsIgnoreCase(componentAliases[7])) {
					write2ActivityClass = act.name;
				} else if (componentAlias.equalsIgnoreCase(componentAliases[8])) {
					write3ActivityClass = act.name;
				} else if (componentAlias.equalsIgnoreCase(componentAliases[9])) {
					pdfActivityClass = act.name;
				} else if (componentAlias.equalsIgnoreCase(componentAliases[10])) {
					hwpViewerActivityClass = act.name;
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			// When lookup fails the static class fields keep whatever values they already had,
			// possibly null.
			if(DebugFlags.isEnabled()){
			e.printStackTrace();
			}
		}

		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.setMessage(getString(R.string.msg_processing));
		this.progressDialog.setCancelable(true);
		this.handler = new Handler();
		// This dialog is reused by openFromIntent for file-not-found and invalid-format messages
		// after changing its text. Both OK and cancel finish the activity.
		this.maxAppsDialog  = new AlertDialog.Builder(
				this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT
				).setTitle(R.string.app_name)
				.setMessage(R.string.msg_alert_maximum_apps)
						.setPositiveButton(R.string.ok,
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										finish();
									}
								}
						).setOnCancelListener(
                                new AlertDialog.OnCancelListener(){
									@Override
									public void onCancel(DialogInterface dialog) {
										finish();
									}
								}
						).create();
	}


	/** @see {@link Activity} */
	@Override
	public void finish() {
		if(DebugFlags.isEnabled()){
		Log.d("Thinkdroid", "[TFLauncherActivity] finish");
		}
		super.finish();
	}

	/**
	 * resolve intent for extension
	 * 
	 * @param intent	java intent
	 * @param extension	file extension
	 * @return	reset intent
	 */

	private Intent resolveIntentForExtension(final Intent intent, final String extension) {
		// Works on a copy so that the caller's intent keeps its original component and data.
		// Returns null only for unsupported extensions.
		final Intent newIntent = new Intent(intent);
        
		if(FileTypes.isCalcExtension(extension)) {
			// Instance choice, for example for calc: with no second alias only the first class is
			// used. Otherwise the first class absent from the recent tasks wins, in the order
			// calc, calc2, calc3. After that, the first one AppInstanceChecker reports not running
			// is used. When all are busy, no class is set.
			if(calc2ActivityClass == null)
				newIntent.setClassName(packageName, calcActivityClass);
			else if(!isTaskRunning(calcActivityClass))
				newIntent.setClassName(packageName, calcActivityClass);
			else if(!isTaskRunning(calc2ActivityClass))
				newIntent.setClassName(packageName, calc2ActivityClass);
			else if(!isTaskRunning(calc3ActivityClass))
				newIntent.setClassName(packageName, calc3ActivityClass);
			
			else if(!AppInstanceChecker.isRunning(this, "calc"))
				newIntent.setClassName(packageName, calcActivityClass);
			else if(!AppInstanceChecker.isRunning(this, "calc2"))
				newIntent.setClassName(packageName, calc2ActivityClass);
			else if(!AppInstanceChecker.isRunning(this, "calc3"))
				newIntent.setClassName(packageName, calc3ActivityClass);
			else { 
				// The flag makes launchViewer return without launching. The dialog is posted
				// through the handler because this method can run on LaunchTask's background
				// thread via copyContentToLocal.
				maxAppsReached = true;
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						maxAppsDialog.show();
						
					}
				});
			}
		}
		else if(FileTypes.isShowExtension(extension)) {
			// Same instance selection as for calc, using the show classes and names.
			if(show2ActivityClass == null)
				newIntent.setClassName(packageName, showActivityClass);
			else if(!isTaskRunning(showActivityClass))
				newIntent.setClassName(packageName, showActivityClass);
			else if(!isTaskRunning(show2ActivityClass))
				newIntent.setClassName(packageName, show2ActivityClass);
			else if(!isTaskRunning(show3ActivityClass))
				newIntent.setClassName(packageName, show3ActivityClass);
			
			else if(!AppInstanceChecker.isRunning(this, "show"))
				newIntent.setClassName(packageName, showActivityClass);
			else if(!AppInstanceChecker.isRunning(this, "show2"))
				newIntent.setClassName(packageName, show2ActivityClass);
			else if(!AppInstanceChecker.isRunning(this, "show3"))
				newIntent.setClassName(packageName, show3ActivityClass);
			else { 
				maxAppsReached = true;
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						maxAppsDialog.show();
					}
				});
			}
		}
		else if (FileTypes.isWriteExtension(extension) || 	"text/plain".equals(newIntent.getType())) {
			if(write2ActivityClass == null) 
				newIntent.setClassName(packageName, writeActivityClass);	
			else if(!isTaskRunning(writeActivityClass))
				newIntent.setClassName(packageName, writeActivityClass);
			else if(!isTaskRunning(write2ActivityClass))
				newIntent.setClassName(packageName, write2ActivityClass);
			else if(!isTaskRunning(write3ActivityClass))
				newIntent.setClassName(packageName, write3ActivityClass);
			
			else if(!AppInstanceChecker.isRunning(this, "write"))
				newIntent.setClassName(packageName, writeActivityClass);
			else if(!AppInstanceChecker.isRunning(this, "write2"))
				newIntent.setClassName(packageName, write2ActivityClass);
			else if(!AppInstanceChecker.isRunning(this, "write3"))
				newIntent.setClassName(packageName, write3ActivityClass);
			else { 
				maxAppsReached = true;
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						maxAppsDialog.show();
					}
				});
			}
		}
		else if (FileTypes.isPdfExtension(extension)) {
		    // Only one PDF viewer class exists, so no instance search is done.
		    newIntent.setClassName(packageName, pdfActivityClass);
		}
		else if (FileTypes.isHwpExtension(extension)) {
		    // For HWP the MIME type is forced while the data is kept. The class is set only if the
		    // alias was resolved, so otherwise the intent may carry no explicit component.
		    newIntent.setDataAndType(newIntent.getData(), "application/hwp");
		    if (hwpViewerActivityClass != null) {
		        newIntent.setClassName(packageName, hwpViewerActivityClass);
		    }
		} 
		else {
			// Null tells callers the format is unsupported. openFromIntent then shows the
			// invalid-format message, and copyContentToLocal falls back to resolveIntentForUri.
			return null;
		}
		
		return newIntent;
	}
	
	/**
	 * For file URIs, the extension is the text after the last dot. A name without a dot yields the
	 * whole name, since lastIndexOf gives -1 and +1 makes 0; for example "README" stays "README".
	 * For content URIs, the resolver's MIME type is preferred over the intent's and the first
	 * mapped extension is used. Other schemes return the intent unchanged. The result is null when
	 * no type is known.
	 */
	private Intent resolveIntentForUri(Intent intent, Uri uri) {
		Intent resultIntent = null;
        
		if (uri.getScheme().equals("file")) {
			String fileName = uri.getLastPathSegment();
			String fileExtension = fileName.substring(fileName.lastIndexOf(".")+1);
            
			resultIntent = resolveIntentForExtension(intent, fileExtension);
		}
		else if (uri.getScheme().equals("content")) {
			String mimeType = getContentResolver().getType(uri);
            
			if (mimeType != null || intent.getType() != null) {
				if (mimeType == null) {
					mimeType = intent.getType();
				}
				String[] extension = MimeTypes.getExtensions(mimeType);
                
				if (extension != null && extension.length > 0) {
					resultIntent = resolveIntentForExtension(intent, extension[0]);
				}
			}
		}
		else {
			resultIntent = intent;
		}
        
		return resultIntent;
	}

	/**
	 * Checks a file type, and determines which application should open the
	 * file.
	 * 
	 * @param intent
	 *            An intent from which the URI is retrieved.
	 */
	private void openFromIntent(final Intent intent) {
        // A "local_path" extra means the document is already on disk, so a missing data URI is
        // acceptable.
        boolean isLocal = getIntent().getStringExtra("local_path") != null;
        
		Uri uri = intent.getData();
		if (uri == null && !isLocal) {
			finish();
			return;
		}
        
        String scheme = "";
        
        if(!isLocal){
        	scheme = uri.getScheme();
    		if (scheme == null) {
    			finish();
    			return;
    		}
        }

		// The read-grant flag is sampled before setFlags, because setFlags replaces every flag
		// with FLAG_ACTIVITY_FORWARD_RESULT.
		final boolean isRestoringState = (intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0;
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		if(DebugFlags.isEnabled()){
		Log.w("Thinkdroid", "[TFLauncherActivity] Intent = " + intent);
		}
        
		boolean isNewFile = getIntent().getBooleanExtra("newfile", false);
		launchTask = new LaunchTask(progressDialog, handler);

        if (isLocal) {
            setIntent(intent);
            // Local paths still go through the background task, where copyContentToLocal uses the
            // path in place instead of copying.
            launchTask.execute(new Boolean[]{isRestoringState, false});
            
        } else {
        
	        if (scheme.equals("file")) {
	            String path = uri.getPath();
	
	            final File f = new File(path);
	            // A missing file is allowed only when the "newfile" extra is set. Otherwise the
	            // shared dialog reports the name and finishing waits for the user.
	            if (!(f.exists() || isNewFile)) {
	            	this.maxAppsDialog.setMessage(String
	                        .format(getString(R.string.msg_file_not_found), f.getName()));
		    		maxAppsDialog.show();
		    		return;
	            }
	            String fileName = StoragePaths2.getExtension(f.getName());
	            Intent newIntent = resolveIntentForExtension(intent, fileName);
				if (newIntent == null) {
					this.maxAppsDialog.setMessage(getString(R.string.msg_invalid_format));
		    		maxAppsDialog.show();
		    		return;
				}
	
				// The viewer is launched when a component was set. Without one, only HWP is
				// launched, leaving the system to resolve it by its application/hwp type.
				// launchViewer also returns early when maxAppsReached is set.
				ComponentName component = newIntent.getComponent();
	            if (component == null || component.getClassName() == null) {
	                if (FileTypes.isHwpExtension(fileName)) {
	                	launchViewer(newIntent);
	                }
	            } else {
	            	launchViewer(newIntent);
	            }
	        } else if (scheme.equals("content")) {
	        	
	        	if (DebugFlags.isEnabled()) {
	        		Log.w("Thinkdroid", "[TFLauncherActivity] Intent : " + intent);
	        	}
	        	
				String path = uri.getPath();
				
				// Both branches install the intent and run the background copy; they differ only
				// in the second flag passed to execute.
				if (path.contains("/file/")) {
					setIntent(intent);
					launchTask.execute(new Boolean[]{isRestoringState, true});
	        	}
				else {
					setIntent(intent);
					launchTask.execute(new Boolean[]{isRestoringState, false});
				}
			}
			else {
				// Any other scheme shows the file-not-found message with an empty name. Both the
				// button and cancel finish the activity.
				String errorMessage = String.format(getString(R.string.msg_file_not_found), "");
				new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(errorMessage)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	        }
        }
	}
	
	/**
	 * Copies the content of the intent's uri to a local file and resolves the
	 * intent for it.
	 * 
	 * @return	result of write Local File
	 */
	
	private boolean copyContentToLocal() {

		try {
			Intent intent = getIntent();
			ContentResolver cr = getContentResolver();
			Uri uri = intent.getData();
			String mime = intent.getType();
			InputStream is = null;
			File tempFile = null;
			Uri localUri = null;
			String fileName = "";
			
			// The incoming URI is stored before the data is replaced, so the viewer can still see
			// where the document came from.
			intent.putExtra("originaluri", getIntent().getData());
			
			// New and template files exist under the cache directory at the URI's path, so they
			// are referenced in place instead of being copied.
			if (IntentUtils.useCacheForNewFiles && (getIntent().getBooleanExtra("newfile", false)
					|| getIntent().getBooleanExtra("templatefile", false))) {
				tempFile = new File(getCacheDir().getAbsolutePath()
						+ intent.getData().getPath());
				// Canonicalization rejects paths that escape the cache directory. For example, a
				// path containing "/../" that resolves outside it throws an IOException, and the
				// method returns false.
				if (!tempFile.getCanonicalPath().startsWith(getCacheDir().getCanonicalPath() + File.separator)) {
					throw new IOException("Invalid file name: " + tempFile.getName());
				}
				localUri = Uri.fromFile(tempFile);
				
				String tempFilePath = tempFile.getCanonicalPath();
				fileName = tempFilePath.substring(tempFilePath.lastIndexOf(".") + 1);
				
				intent.setDataAndType(localUri, mime);
				// The read grant is cleared because the data is now a local file URI, not the
				// granted content URI.
				intent.setFlags(intent.getFlags()
						& ~Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent = resolveIntentForExtension(intent, fileName);
				// When the extension is unsupported, the original URI's scheme or MIME type is
				// tried instead.
				int intentRet = (intent == null) ? 0 : 1;

				if (intentRet == 0) {
					Uri orgUri = uri;
					if (orgUri != null) {
						intent = resolveIntentForUri(getIntent(), orgUri);

					}
				}
				
				setIntent(intent);
				return true;
			}else {
				// With "local_path" no copy is made. The file is used where it is, and
				// "originaluri" is overwritten with its file URI.
				String fromLocal = getIntent().getStringExtra("local_path");
			
				if (fromLocal != null) {
					fileName = fromLocal.substring(fromLocal.lastIndexOf(".")+1);
					
					tempFile = new File(fromLocal);
					localUri = Uri.fromFile(tempFile);
					
					intent.putExtra("originaluri", localUri);
					
					
				}
				else {					
					
					// An asset file descriptor is tried first. If that throws
					// FileNotFoundException, a plain input stream is opened instead.
					try {
						is = cr.openAssetFileDescriptor(uri, "r").createInputStream();
					} catch ( FileNotFoundException e ) {
						is = cr.openInputStream(uri);
					}
					
					String absolutePath;
					
					// The real path comes first from FileProviderUtils. Failing that, it comes
					// from the "AbsolutePath" extra for from-myfiles launches, and otherwise from
					// an earlier "local_contenturi_realpath" extra. It is stored so that
					// launchAndRecord can add it to recent files.
					String filePath = FileProviderUtils.getRealPath(this, uri);
					if (filePath == null ) {
					    if(getIntent().getBooleanExtra("from-myfiles", false)) {
					        absolutePath = getIntent().getStringExtra("AbsolutePath");
					    }
					    else {
					        absolutePath = (String) getIntent().getSerializableExtra("local_contenturi_realpath");
					    }
					}  else {
					    absolutePath = filePath;
					}

					intent.putExtra("local_contenturi_realpath", absolutePath);
					
					// Only the last name component is kept, and the copy goes into the temp
					// directory under that name.
					String localName = new File(IntentUtils.getFileName(getContentResolver(), intent)).getName();
					File localFile = new File(StoragePaths2.getTempDirPath(this), localName);
					// Rejects names such as ".." that would resolve outside the temp directory.
					if (!isDirectChild(localFile)) {
						throw new IOException("Invalid file name: " + localName);
					}
					// The canonical path is kept only so the extension after its last dot can be
					// taken once the stream has been passed to RoBinary.copy.
					fileName = localFile.getCanonicalPath();
					RoBinary.copy(is, localFile, -1);
					localUri = Uri.fromFile(localFile);
					fileName = fileName.substring(fileName.lastIndexOf(".") + 1);
				}
				
				
				intent.setDataAndType(localUri, mime);
				intent.setFlags(intent.getFlags() & ~Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent = resolveIntentForExtension(intent, fileName);
				
				// Falls back to the original URI's MIME type when the local file's extension gives
				// no viewer.
				if (intent == null && uri != null) {
					intent = resolveIntentForUri(getIntent(), uri);
				}
				
				// A null intent may be installed here, and launchViewer then simply finishes the
				// activity.
				setIntent(intent);
				return true;
			}
			
		} catch (IOException e) {
			if (DebugFlags.isEnabled()) {
				e.printStackTrace();
			}
			// Every IOException, including the path checks above and stream errors, becomes false
			// so that LaunchTask shows the failure toast.
			return false;
		}
	}

	/**
	 * The canonical file's parent must equal the canonicalized absolute parent. For example,
	 * temp/a.doc passes, but temp/.. canonicalizes to temp's parent, whose own parent differs, so
	 * it fails.
	 */
	private static boolean isDirectChild(final File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		File canonicalParent = file.getCanonicalFile().getParentFile();
		return parent != null && canonicalParent != null
				&& canonicalParent.equals(parent.getCanonicalFile());
	}

	private void launchViewer(final Intent intent) {
		// The busy-instances dialog is already queued, so this returns silently and leaves the
		// activity open behind the dialog.
		if (maxAppsReached) {
			return;
		}
		if (intent == null) {
			finish();
			return;
		}
        
		// The read grant is removed and NEW_TASK is added so the viewer runs in its own task after
		// this activity finishes.
		intent.setFlags(intent.getFlags() & ~Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(FileTypes.isEditMenuEnabled(this)){
			Intent editIntent = new Intent("com.tf.intent.action.EDIT");
			editIntent.setPackage(this.getPackageName());
			editIntent.putExtra("android.intent.extra.STREAM", intent.getData());
			// putExtras copies the extras as they stand now, before add_edit_menu and the menu
			// intents are added to the viewer intent.
			editIntent.putExtras(intent);
			intent.putExtra("add_edit_menu", true);
			intent.putExtra("edit_menu_intent", editIntent);
		}
		if(FileTypes.isCollectionMenuEnabled(this)){
			Intent collectionIntent = new Intent("com.tf.intent.action.ADDTO_COLLECTION");
			collectionIntent.setPackage("com.tf.thinkdroid.amlite");
			collectionIntent.putExtra("android.intent.extra.STREAM", intent.getData());
			collectionIntent.putExtras(intent);
			intent.putExtra("collection_menu_intent", collectionIntent);
		}
		// Kept in a field so onActivityResult request 1000 can launch the same intent again
		// through launchAndRecord.
		pendingIntent = intent;
		launchAndRecord();
        finish();
	}

	private void launchAndRecord() {
		if (DebugFlags.isEnabled()) {
			Log.d("Thinkdroid", "launch : " + pendingIntent);
		}
		
		startActivity(pendingIntent);
		
    	// Recording is done only when RecentFilesProvider is declared in this package.
    	// getProviderInfo throws NameNotFoundException otherwise, which skips recording.
    	try {
 
    		final ComponentName componentName = new ComponentName(this, RecentFilesProvider.class);
    	
 			getPackageManager().getProviderInfo(componentName, PackageManager.GET_META_DATA);
 			
 			// This reads the activity's current intent. After a content copy, that intent holds a
 			// file URI, so copied documents are recorded too.
 			if(getIntent().getData().getScheme().equalsIgnoreCase("file")) {
				// A content: URI's copy records the real path computed for it; a file: URI that is
				// forwarded as it came is the document itself.
				String path = getIntent().hasExtra("local_contenturi_realpath")
						? getIntent().getStringExtra("local_contenturi_realpath") : getIntent().getData().getPath();
	      		// Any failure to record is ignored so that it cannot affect the launch that has
	      		// already happened.
	      		try {
	      			RecentFilesProvider.addToRecent(this, path);
	      		} catch (Exception e) {
	      		}
 			}
      	} catch ( PackageManager.NameNotFoundException e) {
      	}
	}

	/** @see {@link Activity} */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(DebugFlags.isEnabled()){
		Log.d("Thinkdroid", "[TFLaunhcerActivity] onActivityResult");
		}
		// A successful result stores an activation date one calendar month from now under
		// "drive_activate_date" and launches pendingIntent. Either result finishes the activity.
		if(requestCode == 1000) {
			if (resultCode == RESULT_OK) {
		        Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.MONTH, 1);
                
                // The shared ActivationManager is created lazily if no instance exists yet.
                if (ActivationManager.instance == null) {
                	ActivationManager.instance = new ActivationManager(this);
                }
                ActivationManager manager = ActivationManager.instance;
                long activateDate = calendar.getTimeInMillis();
                manager.preferences.edit().putLong("drive_activate_date", activateDate).commit();
                
				launchAndRecord();
			}
			finish();
		}
		else if (requestCode == 8082) {
			finish();
		}
		else if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
		    // Fonts are now installed, so the flag is cleared, the authorization extras are
		    // reattached and opening is retried. Other result codes for 2000 besides OK and cancel
		    // are ignored.
		    fontInitStarted = false;
		    Intent intent = getIntent();
		    {
		        intent.putExtra("branonia.remaindays", remainDays);
	            intent.putExtra("branonia.remainingDevices", remainingDevices);
	            intent.putExtra("branonia.permissionCode", permissionCode);
		        
		    }
		    openFromIntent(intent);
		}else if(requestCode ==2000 && resultCode == Activity.RESULT_CANCELED){
			// A cancelled font install ends the launcher, since documents cannot be opened without
			// it.
			fontInitStarted = false;
			finish();
		}
		else if(requestCode == 8081) {
			// Any result other than cancel retries product authentication. A cancelled sign-in
			// ends the launcher.
			if(resultCode != RESULT_CANCELED) {
				branoniaConnect.requestProductAuth();
			} else {
				finish();
			}
		}
	}

	/**
	 * Checks the running task list, and returns true if the activity is
	 * running.
	 * 
	 * @param activityName
	 *            Activity name
	 * @return <code>true</code> if the given activity is currently running.
	 */
	private boolean isTaskRunning(final String activityName) {
		// Looks through up to 100 recent tasks and compares each base intent's component class
		// name, ignoring case. A null activityName never matches, so it is reported as not
		// running.
		final ActivityManager am = (ActivityManager) this.
				getSystemService(Activity.ACTIVITY_SERVICE);
		final List<RecentTaskInfo> tasks = am.getRecentTasks(100, 0);
		
		Iterator<RecentTaskInfo> i = tasks.iterator();
		
		while (i.hasNext()) {
			RecentTaskInfo t = i.next();
			if (t.baseIntent.getComponent().getClassName()
					.equalsIgnoreCase(activityName)) {
				return true;
			}
		}
        
		return false;
	}

	/**
	 * @param size
	 * @return true if the free sdcard space is at least <code>size</code>
	 */
	public static boolean hasEnoughStorage(final Activity activity, int size) {
		// Stays -1 when external storage is not mounted, so the check below always fails then.
		long availableBytes = -1L;
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {            
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			// The block count is multiplied by a long block size, giving a long. For example,
			// 1,000 blocks of 4,096 bytes is 4,096,000 bytes, below 20,971,520, so the dialog is
			// shown.
			availableBytes = stat.getAvailableBlocks() * blockSize;
		} 
		
		if (DeviceUtil.needsExtraStorage()) {
	        // Adds 104,857,600 bytes, so the launcher's 20 MiB request becomes 125,829,120 bytes.
	        size +=  100 * 1024 * 1024;
		}

		if (availableBytes < size) {
			// The dialog cannot be cancelled, so the only way out is the close button, which sets
			// RESULT_CANCELED and finishes the activity.
			new AlertDialog.Builder(
					 new ContextThemeWrapper(activity, R.style.InstallFontDialog))
					.setMessage(activity.getString(R.string.msg_not_enough_sdcard_space))
					.setCancelable(false)
					.setPositiveButton(activity.getString(R.string.close), new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.setResult(Activity.RESULT_CANCELED);
			                activity.finish();
							
						}
					})
					.show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Uses the same path as processIntent but skips the font check and the authorization extras.
	 */
	@Override
	protected void onCreateBeWraped(final Bundle savedInstanceState) {

		final Intent intent = getIntent();
        
		if (intent == null) {
			finish();
		} else {
			resolveActivityNames();
			
			if (hasEnoughStorage(this, 20*1024*1024)) {
				openFromIntent(intent);
			}
		}
	}
}
