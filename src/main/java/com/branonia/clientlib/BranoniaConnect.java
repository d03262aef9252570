/*
 * Connects an app to a service in another package (named by the static packageId) and builds
 * intents aimed at that package. connect binds to the service through a Messenger. Once connected,
 * it sets up a reply messenger and a signout receiver, then requests a session ID. Replies go
 * through handleIncomingMsg to the Callback. setPackageId must be called before connect or any
 * intent builder, because all of them read the same static field.
 */
package com.branonia.clientlib;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are created only through connect; each holds one service binding, its reply messenger
 * and its signout receiver.
 */
public class BranoniaConnect {
	public static final String PKG_ID_BRANONIA_DRIVE = "com.branonia.drive";

	public static final String ACTION_SIGN_IN = "com.branonia24.intent.action.SIGN_IN";

	public static final String EXTRA_SHOW_LOCALS = "com.branonia.intent.extra.SHOW_LOCALS";

	public static final String EXTRA_SHOW_CLOUDS = "com.branonia.intent.extra.SHOW_CLOUDS";

	public static final String EXTRA_UNDO = "com.branonia.intent.extra.UNDO";

	// Only used for file picking intent
	public static final String EXTRA_INCLUDE_EXT_LIST = "com.branonia.intent.extra.INCLUDE_EXT_LIST";

	public static final String EXTRA_SAVEAS_SELECTED_EXT_INDEX = "com.branonia24.intent.extra.SELECTED_EXT_IDX";

	public static final String EXTRA_EXTENSIONS = "com.branonia24.intent.extra.EXTENSIONS";

	/**
	 * Save-as intents and the three-argument file picker use this extra, while the four-argument
	 * picker passes the directory as the intent's data URI instead.
	 */
	public static final String EXTRA_INIT_DIR = "init_dir";

	public static final String PRODUCT_DESKTOP = "01";

	public static final String PRODUCT_MOBILE = "02";

	///////////////////////////////////////////////////////////////////
	/// // PACKAGE TYPE
	public static final String PACKAGE_LORDEDOR_OFFICE_WIN = "1";

	public static final String PACKAGE_LORDEDOR_WORD_MAC = "2";

	public static final String PACKAGE_LORDEDOR_OFFICE_ANDROID_TABLET = "1";

	public static final String PACKAGE_LORDEDOR_OFFICE_ANDROID_PHONE = "3";

	public static final String PACKAGE_LORDEDOR_WORD_ANDROID_PHONE = "2";

	public static final String PACKAGE_LORDEDOR_OFFICE_IOS = "4";

	public static final String PACKAGE_EZPHOTO = "3";

	///////////////////////////////////////////////////////////////////
	private com.branonia.clientlib.Callback callback;

	/**
	 * A new connection object is made on each bind, and disconnect passes this same object to
	 * unbindService.
	 */
	private ServiceConnection serviceConnection;

	/**
	 * Registered in onServiceConnected and unregistered in onServiceDisconnected, so it exists
	 * only while the service is connected.
	 */
	private BroadcastReceiver signoutReceiver;

	/**
	 * Null until onServiceConnected and again after disconnection; the send methods check bound
	 * before using it.
	 */
	private Messenger service;

	/**
	 * Set as replyTo on outgoing requests so the service's answers reach handleIncomingMsg.
	 */
	private Messenger inMessenger;

	public static boolean DEBUG;

	private static final String TAG = "BranoniaConnect";

	private Context cxt;

	/**
	 * Becomes true only in onServiceConnected, not when bindService succeeds, so requests made
	 * before the connection arrives just log "not bound".
	 */
	private boolean bound = false;

	/**
	 * The what codes below are used both for requests to the service and for matching its replies.
	 */
	public static final int MSG_WHAT_GET_SESSION_ID = 0x02;

	public static final int MSG_WHAT_AUTH_PRODUCT = 0x03;

	public static final int MSG_WHAT_SHOW_NAGGING = 0x04;

	public static final String KEY_RETURN_VALUE = "return";

	public static final String KEY_PRODUCT_CODE = "productCode";

	public static final String KEY_PACKAGE_CODE = "packageCode";

	public static final String KEY_PACKAGE_VERSION = "packageVersion";

	/**
	 * Static and shared by every instance and every intent builder.
	 */
	private static String packageId;

	private String productCode;

	private String packageType;

	private String packageVersion;

	public static String getPackageId() {
		return packageId;
	}

	public static void setPackageId(String packageId) {
		BranoniaConnect.packageId = packageId;
		if (DEBUG) {
			Log.d(TAG, "setPackageId(" + packageId + ")");
		}
	}

	/**
	 * Fields are assigned before the null check, but a null callback still throws
	 * IllegalArgumentException before any instance is returned.
	 */
	private BranoniaConnect(Context cxt, String productCode, String packageType, String packageVersion,
			com.branonia.clientlib.Callback callback) {
		this.cxt = cxt;
		this.productCode = productCode;
		this.packageType = packageType;
		this.packageVersion = packageVersion;
		if (callback == null) {
			throw new IllegalArgumentException("Callback can not be null");
		}
		this.callback = callback;
	}

	/**
	 * Returns bindService's result: true only means the binding was requested, and the connection
	 * arrives later in onServiceConnected.
	 */
	private boolean bind(String packageId) {
		serviceConnection = new ServiceConnection() {

			@Override
			public final void onServiceConnected(ComponentName name, IBinder binder) {
				if (DEBUG) {
					Log.d(TAG, "service connected : " + name);
				}
				bound = true;
				service = new Messenger(binder);
				// The no-argument Handler uses the looper of the thread running
				// onServiceConnected, which is the main thread for service callbacks, so replies
				// are handled there.
				inMessenger = new Messenger(new Handler() {

					public final void handleMessage(android.os.Message msg) {
						handleIncomingMsg(msg);
					};
				});

				// The messenger and receiver are set up before requestSessionID, so its reply
				// already has somewhere to go.
				installSignoutReceiver();
				requestSessionID();
			}

			@Override
			public final void onServiceDisconnected(ComponentName name) {
				if (DEBUG) {
					Log.d(TAG, "service disconnected : " + name);
				}
				bound = false;
				service = null;
				inMessenger = null;
				cxt.unregisterReceiver(signoutReceiver);
				// A lost connection is reported the same way as a signout: a null session ID.
				callback.onSessionID(null);
			}
		};

		Intent i = new Intent();
		// The class name is fixed, and only the package varies with packageId.
		i.setClassName(packageId, "com.tf.thinkdroid.drive.service.BranoniaService");
		if (DEBUG) {
			Log.d(TAG, "Trying to bind with " + i);
		}

		// This local shadows the field, which stays false until onServiceConnected runs.
		boolean bound = cxt.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		return bound;
	}

	/**
	 * Does nothing unless connected, and clears the flag so a second call is harmless.
	 */
	public void disconnect() {
		if (bound) {
			cxt.unbindService(serviceConnection);
			bound = false;
		}
	}

	private void installSignoutReceiver() {
		final IntentFilter filter = new IntentFilter("com.branonia.intent.action.broadcast.SIGNOUT");
		signoutReceiver = new BroadcastReceiver() {

			@Override
			public final void onReceive(Context context, Intent intent) {
				// A signout broadcast gives the callback a null session ID.
				callback.onSessionID(null);
			}
		};
		cxt.registerReceiver(signoutReceiver, filter);
	}

	private void handleIncomingMsg(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_GET_SESSION_ID:
			Bundle data = msg.getData();
			String sessionId = data.getString(KEY_RETURN_VALUE);
			callback.onSessionID(sessionId);
			break;
		case MSG_WHAT_AUTH_PRODUCT:
			String productJson = msg.getData().getString(KEY_RETURN_VALUE);
			try {
				JSONObject def = new JSONObject(productJson);
				// A missing available_slots or remaining_days makes getInt throw, and the
				// exception is rethrown unchecked.
				int availableSlots = def.getInt("available_slots");
				int productRemainingDays = def.getInt("remaining_days");
				long now = System.currentTimeMillis();
				// When the timestamp is absent, it defaults to now, so no days are subtracted.
				long lastModified = def.optLong("__LAST_MODIFIED__", now);

				int lastModifiedDays = longToDays(lastModified);
				// Counts whole day boundaries crossed since the stored time, for example 30
				// remaining days, last modified on day 19000 and now on day 19002 gives a diff of
				// 2, which reports 28.
				int diff = longToDays(now) - lastModifiedDays;
				productRemainingDays = productRemainingDays - diff;
				// Permission is 0 when the key is absent.
				int permission = def.optInt("permission", 0);
				callback.onProductAuth(availableSlots, productRemainingDays, permission);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			break;
		default:
			// Any reply code other than session ID or product auth throws on the handler's thread.
			throw new IllegalArgumentException("Unknown message ID : " + msg.what);
		}
	}

	/**
	 * Sends the product, package type and version, and the reply arrives as MSG_WHAT_AUTH_PRODUCT,
	 * which ends in callback.onProductAuth.
	 */
	public final void requestProductAuth() {
		if (bound) {
			Message msg = Message.obtain(null, MSG_WHAT_AUTH_PRODUCT);
			Bundle data = new Bundle();

			data.putString(KEY_PRODUCT_CODE, productCode);
			data.putString(KEY_PACKAGE_CODE, packageType);
			data.putString(KEY_PACKAGE_VERSION, packageVersion);
			msg.setData(data);

			msg.replyTo = inMessenger;
			try {
				service.send(msg);
			} catch (RemoteException e) {
				Log.i(TAG, "failed to authenticate this device", e);
			}
		} else {
			Log.i(TAG, "not bound");
		}
	}

	/**
	 * One-way message: no replyTo is set, so no reply is handled, and the day count travels in
	 * arg1.
	 */
	public final void showNaggingByDays(int numberOfDays) {
		if (bound) {
			Message msg = Message.obtain(null, MSG_WHAT_SHOW_NAGGING);
			msg.arg1 = numberOfDays;
			try {
				service.send(msg);
			} catch (RemoteException e) {
				Log.i(TAG, "showNaggingByDays failed", e);
			}
		} else {
			Log.i(TAG, "not bound");
		}
	}

	/**
	 * Returns null when bindService fails, and a non-null result may still not be connected yet.
	 */
	public static BranoniaConnect connect(Context context, String productCode, String packageType,
			String packageVersion, com.branonia.clientlib.Callback callback) {
		BranoniaConnect connect = new BranoniaConnect(context, productCode, packageType, packageVersion, callback);
		boolean bound = connect.bind(getPackageId());
		if (bound) {
			return connect;
		}

		return null;
	}

	///////////////////////////////////////////////////////////////////
	/// // INTENT CREATION
	public static Intent createBranoniaInstallIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the store listing for whatever package is currently set.
		intent.setData(Uri.parse("market://details?id=" + getPackageId()));
		return intent;
	}

	/**
	 * No package is set, so any app handling the action can resolve it; queryDrivePackages relies
	 * on this.
	 */
	public static Intent createSignInIntent() {
		final Intent intent = new Intent(ACTION_SIGN_IN);
		return intent;
	}

	public static Intent createSaveAsIntent(String name, String extension, String initDir) {
		final Intent data = new Intent("com.branonia.intent.action.SAVE_AS");
		data.setPackage(getPackageId());

		// A null name becomes "Unnamed", while a null extension or directory is passed through as
		// is.
		name = name == null ? "Unnamed" : name;

		data.putExtra("init_name", name);
		data.putExtra("extension", extension);
		data.putExtra(EXTRA_INIT_DIR, initDir);
		if (DEBUG) {
			Log.d(TAG, String.format("createSaveAsIntent(%s, %s, %s) : %s", name, extension, initDir, data));
		}
		return data;
	}

	/**
	 * Offers several extensions, with the selected index pointing into that array.
	 */
	public static Intent createSaveAsIntent(String name, String[] extensions, int selectedExtensionIndex,
			String initDir) {
		final Intent data = new Intent("com.branonia.intent.action.SAVE_AS");
		data.setPackage(getPackageId());

		name = name == null ? "Unnamed" : name;

		data.putExtra("init_name", name);
		data.putExtra(EXTRA_EXTENSIONS, extensions);
		data.putExtra(EXTRA_SAVEAS_SELECTED_EXT_INDEX, selectedExtensionIndex);
		data.putExtra(EXTRA_INIT_DIR, initDir);
		if (DEBUG) {
			Log.d(TAG, String.format("createSaveAsIntent(%s, %s, %d, %s) : %s", name, Arrays.deepToString(extensions),
					selectedExtensionIndex, initDir, data));
		}
		return data;
	}

	public static Intent createFilePickerIntent(File initDir) {
		return createFilePickerIntent(initDir, false);
	}

	/**
	 * localsOnly only turns clouds off, and locals are always shown, so false gives locals and
	 * clouds both set to true.
	 */
	public static Intent createFilePickerIntent(File initDir, boolean localsOnly) {
		return createFilePickerIntent(initDir, true, !localsOnly);
	}

	/**
	 * Create a intent for branonia file picking
	 * 
	 * @param initDir
	 *            : Initial directory to show, null for the default
	 * @param showLocals
	 * @param showClouds
	 * @return Intent to launch branonia file picking
	 */
	public static Intent createFilePickerIntent(File initDir, boolean showLocals, boolean showClouds) {
		final Intent data = new Intent(Intent.ACTION_PICK);
		data.setPackage(getPackageId());

		// A null directory is put as a null extra rather than being omitted.
		String initPath = initDir == null ? null : initDir.getPath();
		data.putExtra(EXTRA_INIT_DIR, initPath);
		data.putExtra(EXTRA_SHOW_LOCALS, showLocals);
		data.putExtra(EXTRA_SHOW_CLOUDS, showClouds);
		if (DEBUG) {
			Log.d(TAG, String.format("createFilePickerIntent(%s, %b, %b) - %s", initDir, showLocals, showClouds, data));
		}
		return data;
	}

	public static Intent createFilePickerIntent(File initDir, boolean showLocals, boolean showClouds,
			String[] showExtensions) {
		final Intent data = new Intent(Intent.ACTION_PICK);
		data.setPackage(getPackageId());

		// Here the directory is sent as a file URI in the intent data, not as EXTRA_INIT_DIR.
		if (initDir != null) {
			data.setData(Uri.fromFile(initDir));
		}
		data.putExtra(EXTRA_SHOW_LOCALS, showLocals);
		data.putExtra(EXTRA_SHOW_CLOUDS, showClouds);

		// With no extension list the extra is left out completely.
		if (showExtensions != null) {
			data.putExtra(EXTRA_INCLUDE_EXT_LIST, showExtensions);
		}

		return data;
	}

	public static void notifySaveCompleted(Context context, String savedPath) {
		Intent intent = createSaveCompletedIntent(savedPath);
		context.sendBroadcast(intent);
	}

	/**
	 * The broadcast is limited to the package in packageId.
	 */
	private static Intent createSaveCompletedIntent(String savedPath) {
		Intent intent = new Intent("com.branonia.intent.action.SAVE_COMPLETED");
		intent.putExtra("com.branonia.intent.extra.FILE_PATH", savedPath);
		intent.setPackage(getPackageId());
		return intent;
	}

	public static void undoNotifySaveCompleted(Context context, String savedPath) {
		Intent intent = createSaveCompletedIntent(savedPath);
		// Sends the same broadcast as notifySaveCompleted with EXTRA_UNDO set to true, so the
		// receiver can tell the two apart.
		intent.putExtra(EXTRA_UNDO, true);
		context.sendBroadcast(intent);
	}
	
	/** create intent for launching Pro Guide **/
	public static Intent createProGuideIntent() {
		Intent intent = new Intent();
		intent.setClassName(getPackageId(), "com.tf.thinkdroid.drive.paid.ProGuideActivity");
		return intent;		
	}

	/**
	 * Called from onServiceConnected after bound is set, and the reply arrives as
	 * MSG_WHAT_GET_SESSION_ID, which goes to callback.onSessionID.
	 */
	private void requestSessionID() {
		if (bound) {
			Message msg = Message.obtain(null, MSG_WHAT_GET_SESSION_ID);
			msg.replyTo = inMessenger;
			try {
				service.send(msg);
			} catch (RemoteException e) {
				Log.i(TAG, "failed to request session ID", e);
			}
		} else {
			Log.i(TAG, "not bound");
			// Prints the caller's stack trace to show where the request was made while unbound.
			Thread.dumpStack();
		}
	}

	/**
	 * Truncates to whole days since the epoch in UTC, for example 172800000 ms becomes 2 and
	 * 172799999 ms becomes 1.
	 */
	private static int longToDays(long time) {
		long seconds = time / 1000L;
		long minutes = seconds / 60L;
		long hours = minutes / 60L;
		int days = (int) (hours / 24L);
		return days;
	}

	/**
	 * Lists the package of every activity that resolves the sign-in action, in resolver order, and
	 * returns an empty list when none match.
	 */
	public static List<String> queryDrivePackages(PackageManager pm) {
		final Intent signinIntent = createSignInIntent();
		List<ResolveInfo> list = pm.queryIntentActivities(signinIntent, 0);
		int size = list.size();
		List<String> results = new ArrayList<String>(size);
		for (int i = 0; i < size; i++) {
			ResolveInfo info = list.get(i);
			results.add(info.activityInfo.packageName);
		}
		return results;
	}

	public static boolean isAnonymousEval(String sessionId) {
		// Compares against a fixed literal, so a null session ID gives false.
		boolean isAE = "anonymous-session".equals(sessionId);
		return isAE;
	}
}
