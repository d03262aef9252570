/*
 * Device-specific helpers that reach hidden platform APIs through reflection and fall back to
 * neutral results (false, 0 or null) whenever a method or class is absent. They cover launching
 * the editor or its store page, clipboard key handling, keyboard state, device and network checks,
 * stylus hover edge-scrolling with pointer icons, and classifying the window size. Hover scrolling
 * keeps static state shared across calls: the last icon type, the time edge-scrolling began, and
 * the view whose icon a delayed main-thread message resets. Window checks need checkWindowState to
 * run and a layout pass to finish before isPenWindow, isMultiWindow, isNormalWindow or
 * isAllowMultiWindow give anything but false.
 */
package com.tf.thinkdroid.common.util.samsung;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.app.FullScreenController;
import com.tf.thinkdroid.common.util.ActivityRunner;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.ClipboardListener;
import com.tf.thinkdroid.common.widget.contextmenu.TFContextMenu;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * Stateless for callers except for the static hover and window fields, which assume use from the
 * main thread.
 */
public class SamsungUtils {
	private final static boolean DEBUG = true;
	private static final String TAG = "SamsungUtils";
	
	private final static String HARDWARE_KEYBOARD_MODE = "hardware_keyboard_mode";
	private static final int KEYBOARD_BT = 2;
	/**
	 * Read by reflection in the static block; if KeyEvent has no such field it keeps its default
	 * of 0.
	 */
	public static int SAMSUNG_KEYCODE_CLIPBOARD;
	
	/**
	 * Uptime in milliseconds when the current edge icon was first shown, or 0 when no edge is
	 * hovered; fling events start only 500 ms after it.
	 */
	private static long mHoverStartStamp;
	private static final int MESSAGE_RETURN_DEFAULT_ICON = 1;
	
	private static final String SAMSUNG_APPS_OFFICE_UPDATER_URI = "samsungapps://ProductDetail/";
	private static final String SANGSUNG_APPS_PACKAGE_NAME = "com.sec.android.app.samsungapps";
	public static final String EDITOR_PACKAGE_NAME = "com.lordedor.office.editor";
	private static final String VIEWER_PACKAGE_NAME = "com.lordedor.office.viewer";
	private static final String EDITOR_ACTION = "android.intent.action.EDIT";
	
	public static final String MYFILES_EXTRA_FROM_MYFILES = "from-myfiles";  
	public static final String MYFILES_EXTRA_ABSOLUTEPATH = "AbsolutePath";  
	
	static {
		try {
			final Field declaredField = KeyEvent.class.getDeclaredField("KEYCODE_CLIPBOARD");
			// For a static field the object passed to getInt is ignored, so any argument works
			// here.
			SAMSUNG_KEYCODE_CLIPBOARD = declaredField.getInt(declaredField);
		} catch (final Exception ex) {}
	}
	
    /**
     * Hands the current document to the editor package if it is installed, else opens its store
     * page if the store app exists, else shows a toast.
     */
    public static void editAction(final Activity activity) {
        if (isInstalledApplication(activity, EDITOR_PACKAGE_NAME)) {
            final Intent intent = new Intent();
            intent.setAction(activity.getIntent().getAction());
            intent.setData(activity.getIntent().getData());
            intent.setPackage(EDITOR_PACKAGE_NAME);
            intent.setAction(EDITOR_ACTION);
            
            activity.startActivity(intent);
            // Finishing here means the editor replaces this activity rather than stacking on top
            // of it.
            activity.finish();
        } else if (isInstalledApplication(activity, SANGSUNG_APPS_PACKAGE_NAME)) {
        	ActivityRunner.run(activity, new Runnable() {
				
				@Override
				public void run() {
					launchSamsungApps(activity, EDITOR_PACKAGE_NAME);
				}
			});
        } else {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, R.string.msg_not_installed_samsungApps, Toast.LENGTH_LONG).show();
				}
			});
        }
    }
    
    public static boolean isInstalledApplication(Activity activity, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which is the only way this returns false.
			activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	    	return true;
	    } catch (PackageManager.NameNotFoundException e) {
	    	
	    }
	    
	    return false;
	}
    
    /**
     * Open the update page of SamsungApps with target package.
     */
    public static void launchSamsungApps(Activity activity, String targetPkg) {
    	Intent updaterIntent = new Intent();
		// The target package is appended to the store URI prefix, so passing the editor package
		// opens that package's detail page.
		updaterIntent.setData(Uri.parse(SAMSUNG_APPS_OFFICE_UPDATER_URI + targetPkg));
		updaterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				             | Intent.FLAG_ACTIVITY_NEW_TASK
				             | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		
		activity.startActivity(updaterIntent);
    }
    
    /**
	 * check if the key code is for clipboard or not and show the clipboard
	 * dialog.
	 * 
	 * @param context
	 * @param keyCode
	 * @param listener is to select
	 * @return true if it's been operated clipboard key code.
	 */
	public static boolean showClipboardIfClipboardKey(
			final Context context, int keyCode, final ClipboardListener listener) {
		// If the static block could not read the key code, only keyCode 0 passes this check.
		if (keyCode != SAMSUNG_KEYCODE_CLIPBOARD) {
			return false;
		}
		try {
			final Class<?> cls = Class.forName("com.tf.thinkdroid.custom.hancomoffice.SamsungClipboard");
			final Method m = cls.getDeclaredMethod("showClipboard", new Class<?>[] {Context.class, ClipboardListener.class});
			// Null receiver because showClipboard is invoked as a static method; any failure,
			// including a missing class, is logged and reported as false.
			m.invoke(null, new Object[] {context, listener});
			return true;
		} catch (final Throwable throwable) {
			if (throwable.getMessage() != null)
				Log.d("S-DeviceUtils", throwable.getMessage());
			return false;
		}
	}
	
	public static ClipData getClipData(final Context context) {
		ClipData data = null;
		try {
			final Class<?> cls = Class.forName("com.tf.thinkdroid.custom.hancomoffice.SamsungClipboard");
			final Method m =  cls.getDeclaredMethod("getClipData", new Class<?>[] {Context.class});
			// Returns null whenever the helper class or method is missing or the call throws.
			data = (ClipData)m.invoke(null, new Object[] {context});
		} catch (final Throwable throwable) {
			if (throwable.getMessage() != null)
				Log.d("S-DeviceUtils", throwable.getMessage());
		}
		return data;
	}
	
	public static int secInputMethodManager_isAccessoryKeyboardState(final InputMethodManager thiz){
		int result = 0;
		try{
			// getDeclaredMethod only finds a method declared on the runtime class itself, not on
			// its superclasses; when absent the state stays 0.
			Method isAccessoryKeyboardState = thiz.getClass().getDeclaredMethod("isAccessoryKeyboardState");
			result = (Integer)isAccessoryKeyboardState.invoke(thiz);
		}catch(final Throwable th){
			if (th.getMessage() != null)
				Log.d("S-DeviceUtils", th.getMessage());
		}
		return result;
	}
	
	public static boolean secInputMethodManager_isBlueToothKeyboard(final InputMethodManager thiz){
		try{
			final int state = secInputMethodManager_isAccessoryKeyboardState(thiz);
	        // True only when the reported accessory state equals KEYBOARD_BT, which is 2.
	        return (state == KEYBOARD_BT);
		}catch(final Exception ex){
			Log.d("DeviceUtils", ex.getMessage());
		}	
		return false;
	}
	
	private static boolean getOnScreenKeyboardSettingValue(final Context context){
		final ContentResolver resolver = context.getContentResolver();
		// A missing setting counts as 1, so the on-screen keyboard is treated as enabled by
		// default.
		return Settings.Secure.getInt(resolver, HARDWARE_KEYBOARD_MODE, 1) == 1;
	}
	
	public static boolean evaluateInputViewShown(final Context context){
		final InputMethodManager im = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		final Configuration config = context.getResources().getConfiguration();
		final boolean currentOnScreenKeyboardSetting = getOnScreenKeyboardSettingValue(context);
		// With S the setting and A the accessory state, the result is (S or A==0) and (no hardware
		// keys, or hardware keyboard hidden, or S and A!=0); for example S true and A 2 gives
		// true, while S false, A 0 and a visible hardware keyboard gives false.
		return (currentOnScreenKeyboardSetting || secInputMethodManager_isAccessoryKeyboardState(im) == 0)
	    		&& (config.keyboard == Configuration.KEYBOARD_NOKEYS || config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES ||
	    				(currentOnScreenKeyboardSetting 
	    					&& secInputMethodManager_isAccessoryKeyboardState(im) != 0));
	}
	
	public static boolean isChinaTargetDevice() {
		boolean isChinaTargetDvc = false;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method method = c.getDeclaredMethod("get", String.class);
			// Reads a system property through the hidden SystemProperties.get; a null result
			// matches none of the codes below and leaves the result false.
			final String SalesCodeVal = (String)method.invoke(null, "ro.csc.sales_code");
			
			if ("CHZ".equals(SalesCodeVal) || "CHN".equals(SalesCodeVal)
					|| "CHM".equals(SalesCodeVal) || "CHU".equals(SalesCodeVal)
					|| "CTC".equals(SalesCodeVal) || "CHC".equals(SalesCodeVal)
					|| "LHS".equals(SalesCodeVal)) {
				isChinaTargetDvc = true;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return isChinaTargetDvc;
	}
    
	public static boolean isWifiOnly(final Context context) {
		final ConnectivityManager cm = 
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean result = false;
		
		Method method = null;
		try {
			method = cm.getClass().getDeclaredMethod("isNetworkSupported", int.class);
				// The result is the negation of isNetworkSupported for TYPE_MOBILE, so true means
				// the device reports no mobile network support; any caught reflection error leaves
				// it false.
				result = (Boolean)method.invoke(cm, ConnectivityManager.TYPE_MOBILE) ? false : true;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static boolean isKnoxMode(Context context) {
		// A package name with the sec_container_ prefix decides the answer before the uid check is
		// reached.
		if(context != null && context.getPackageName().startsWith("sec_container_")) {
			return true;
		}
		else {
			return android.os.Process.myUid()/100000 >= 100;
		}
	}
	
	public interface SPenHoverFlingListener {
		public void onFling(final float scrollX, final float scrollY);
		/** For the end of Scrolling */
		public boolean isMoreScroll(final float scrollX, final float scrollY);
	}
	
	public interface SPenHoverFlingEndedListener {
		public void onFlingEnded();
	}
	
	/**
	 * Shared scratch rectangle overwritten by every call of the four-argument overload.
	 */
	private static Rect mTempBounds = new Rect();
	/** 
	 * For Hover scrolling. 
	 * This method is required to execute in onGenericMotionEvent or onTouchEvent 
	 */
	public static void handleSPenHoverScrollEvent(final Activity context, final View view, final MotionEvent event, final SPenHoverFlingListener listener) {
		// The view's on-screen bounds become the edge-detection area, so event coordinates are
		// compared against them directly.
		getVisibleBounds(view, mTempBounds);
		handleSPenHoverScrollEvent(context, view, event, listener, mTempBounds);
	}
	
	/** 
	 * For Hover scrolling. 
	 * This method is required to execute in onGenericMotionEvent or onTouchEvent 
	 */
	public static void handleSPenHoverScrollEvent(final Activity context, final View view, final MotionEvent event, final SPenHoverFlingListener listener, final Rect windowRect) {
		handleSPenHoverScrollEvent(context, view, event, listener, windowRect, false);
	}
	
	/** 
	 * For Hover scrolling. 
	 * This method is required to execute in onGenericMotionEvent or onTouchEvent 
	 */
	public static void handleSPenHoverScrollEvent(final Activity context, final View view, final MotionEvent event, final SPenHoverFlingListener listener, final Rect windowRect, final boolean divided) {
		
		final float EDGE_SCROLL_VELOCITY_FACTOR = 2.5f;	//HoveringScrollMagnification
		// No end listener is passed, so callers of this overload get no fling-ended callback.
		handleSPenHoverScrollEvent(context, view, event, listener, null, windowRect, divided, EDGE_SCROLL_VELOCITY_FACTOR);
	}
	
	/**
	 * Hover icon kinds; the values only serve for comparison with mPrevHoverIconType and for
	 * logging.
	 */
	private static final int ICON_NONE = 241;
	private static final int ICON_TOP = 242;
	private static final int ICON_RIGHT = 243;
	private static final int ICON_BOTTOM = 244;
	private static final int ICON_LEFT = 245;
	
	private static void printLog(int type){
		String str = "none";
		
		switch(type){

		case ICON_TOP:
			str = "top";
			break;
		case ICON_RIGHT:
			str = "right";
			break;
		case ICON_BOTTOM:
			str = "bottom";
			break;
		case ICON_LEFT:
			str = "left";
			break;
		default:
			str = "none";
			break;
		}		
		Log.d(TAG, "HoverIconType : " + str);
	}
	
	/** 
	 * For Hover scrolling. 
	 * This method is required to execute in onGenericMotionEvent or onTouchEvent 
	 */
	public static void handleSPenHoverScrollEvent(final Activity context,
			final View view,
			final MotionEvent event, 
			final SPenHoverFlingListener listener, 
			final SPenHoverFlingEndedListener endListener, 
			final Rect windowRect, 
			final boolean divided, 
			final float velocityFactor) {
		// Without a listener nothing happens, not even the icon-reset timer.
		if (listener == null) return;
		
		if(event.getAction() == MotionEvent.ACTION_HOVER_MOVE){
			mMessageHandler.removeMessages(MESSAGE_RETURN_DEFAULT_ICON);
			// Each hover move pushes the reset back by 500 ms, so the icon returns to default only
			// after the pen stops moving for that long.
			mMessageHandler.sendEmptyMessageDelayed(MESSAGE_RETURN_DEFAULT_ICON, 500);
		}
		
		int a = event.getAction();
		final boolean isSPen = event.getToolType(getPointerIndex(event)) == MotionEvent.TOOL_TYPE_STYLUS;
		if (isSPen && (a == MotionEvent.ACTION_HOVER_MOVE || 
				a == MotionEvent.ACTION_HOVER_ENTER || 
				a == MotionEvent.ACTION_HOVER_EXIT)) {
			final Resources r = context.getResources(); 
			final float SCROLL_DELTA = r.getDimension(R.dimen.scroll_speed);
			// the edge area grows with the given factor
			final float SCROLL_THRESHOLD = r.getDimension(R.dimen.scroll_edge) * velocityFactor;
			
			final float x = event.getX();
			final float y = event.getY();
			
			int iconTop = windowRect.top;
			int iconLeft = windowRect.left;
			int iconRight = windowRect.right;
			int iconBottom = windowRect.bottom;
			
			float scrollX = 0;
			float scrollY = 0;
			int hoverIconType = ICON_NONE;
			Drawable pointerIcon = null;
			// Edges are tested top, bottom, left, right in that order, so in a corner the vertical
			// direction wins; with top 100 and y 130 inside a 50 px band, scrollY becomes
			// +SCROLL_DELTA.
			if (y - iconTop <= SCROLL_THRESHOLD){
				scrollY = SCROLL_DELTA;
				hoverIconType = ICON_TOP;
				pointerIcon = r.getDrawable(R.drawable.tw_pointer_scroll_hovering_spen_pointer01_dark);
			}else if (iconBottom - y <= SCROLL_THRESHOLD){
				scrollY = -SCROLL_DELTA;
				hoverIconType = ICON_BOTTOM;
				pointerIcon = r.getDrawable(R.drawable.tw_pointer_scroll_hovering_spen_pointer05_dark);
				
			}else if (x - iconLeft <= SCROLL_THRESHOLD){
				scrollX = SCROLL_DELTA;
				hoverIconType = ICON_LEFT;
				pointerIcon = r.getDrawable(R.drawable.tw_pointer_scroll_hovering_spen_pointer07_dark);
				
			}else if (iconRight - x <= SCROLL_THRESHOLD){
				scrollX = -SCROLL_DELTA;
				hoverIconType = ICON_RIGHT;
				pointerIcon = r.getDrawable(R.drawable.tw_pointer_scroll_hovering_spen_pointer03_dark);
			}
			
			boolean exitScroll = a == MotionEvent.ACTION_HOVER_EXIT;
			// When both deltas are 0 isMoreScroll is not called; otherwise a false answer from it
			// stops the scroll.
			boolean stopScroll = !((scrollX == 0 && scrollY == 0) || listener.isMoreScroll(scrollX, scrollY));
			if (exitScroll || stopScroll){
				hoverIconType = ICON_NONE;
			}
			
			// The fling fires only after more than 500 ms in the same edge zone, since
			// mHoverStartStamp is reset whenever the icon type changes.
			boolean refreshScroll = mHoverStartStamp != 0 && 
					SystemClock.uptimeMillis() - mHoverStartStamp >
					TimeUnit.MILLISECONDS.toMillis(500);
			if (hoverIconType != ICON_NONE && refreshScroll && listener != null) {
				listener.onFling(scrollX, scrollY);
			}
			// Staying in the same zone returns here, so the icon is not reapplied and the start
			// time is kept for the 500 ms check.
			if (hoverIconType == mPrevHoverIconType) {
				return;
			}
			mPrevHoverIconType = hoverIconType;
			
			printLog(hoverIconType);
			
			if (hoverIconType == ICON_NONE) {
				setHoverIcon(view, null);
				if (endListener != null) {
					endListener.onFlingEnded();
				}
				// Clearing the stamp makes refreshScroll false until a new edge zone is entered.
				mHoverStartStamp = 0l;
			} else {
				/** when the HPopup is showing, hide it */
				if ( TFContextMenu.isMenuShowing())  
					TFContextMenu.dismissCurrent();
				// Any change to a new edge, including a direct switch from top to left, restarts
				// the 500 ms delay.
				mHoverStartStamp = SystemClock.uptimeMillis();
				if(context instanceof ActionFrameWorkActivity){
					final Drawable finalHoverIcon = pointerIcon;
					((ActionFrameWorkActivity) context).getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							setHoverIcon(view, finalHoverIcon);
						}
					}, 10);
				}else{
					setHoverIcon(view, pointerIcon);
				}
			}
		}
	}
	
	// mPrevHoverIconType is for reset from whatever something.
	private static int mPrevHoverIconType;
	
	/**
	 * Last view given to setHoverIcon; the timer message resets the icon on this view.
	 */
	private static View mView;
	/**
	 * Bound to the main looper so the delayed icon reset runs on the UI thread whatever thread
	 * sent it.
	 */
	private static Handler mMessageHandler = new Handler(Looper.getMainLooper(), new MessageCallback());
	private static class MessageCallback implements Handler.Callback{
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case MESSAGE_RETURN_DEFAULT_ICON:
				if(mView != null){
					setHoverIcon(mView, null);
					Log.d(TAG, "HoverIconType : none : message");
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
		
	}
	
	public static void setHoverIcon(final View view, final Drawable d){
		// The view is recorded before the reflective call, so the timer reset targets it even when
		// setting the icon fails.
		mView = view;
		try {
			final Class<?> PointerIcon = Class.forName("android.view.PointerIcon");
			// A null drawable selects the int overload to restore the default icon; otherwise the
			// drawable overload sets a custom one.
			if (d == null) {
				final Method setHoverIcon = PointerIcon.getDeclaredMethod("setHoveringSpenIcon", int.class, int.class);
				setHoverIcon.invoke(null, 1, -1);
			} else {
				final Method setHoverIcon = PointerIcon.getDeclaredMethod("setHoveringSpenIcon", int.class, Drawable.class);
				setHoverIcon.invoke(null, 0, d);
			}
		} catch (Exception ex) {
			Log.d("SamsungUtils", "Exception : " +ex.toString());
			ex.printStackTrace();
		}
	}
	
	private static int getPointerIndex(final MotionEvent event) {
		// Masks and shifts the pointer-index bits out of the action; for a single-pointer hover
		// event this gives 0.
		return (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}
	
	/**
	 * Get a global visible rectangle of a view
	 */
	public static Rect getVisibleBounds(final View v, Rect out) {
		final int[] loc = new int[2];
		if (out == null) out = new Rect();
		v.getLocationOnScreen(loc);
		out.set(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
		return out;
	}
	
	/* ************************ AUTO FULL SCREEN ************************ */
	
	/**
	 * Removes auto-hide setting for intercepter,
	 * Use this only in combination with hover intercepter
	 * not to trigger auto-hide when performing hover scrolling.
	 * 
	 * @param a - Activity (ActionFrameWorkActivity)
	 */
	public static void removeAutoHideFullScreenForHover(final ActionFrameWorkActivity a) {
		FullScreenController fullScreenerCore = a.fullScreener;
		// A disabled or locked controller is left untouched, so this call and
		// addAutoHideFullScreenForHover are no-ops in those states.
		if (!fullScreenerCore.disabled && !fullScreenerCore.isLocked())
			fullScreenerCore.removeAutoHide();
	}
	
	/* ************************ AUTO FULL SCREEN ************************ */
	
	/**
	 * Call if want to restore auto-hide setting.
	 * 
	 * @param a - Activity
	 */
	public static void addAutoHideFullScreenForHover(final ActionFrameWorkActivity a) {
		FullScreenController fullScreenerCore = a.fullScreener;
		if (!fullScreenerCore.disabled && !fullScreenerCore.isLocked())
			fullScreenerCore.addAutoHide();
	}

	private static final int WINDOW_NOT_INIT = 0;
	private static final int WINDOW_NORMAL = 1;
	private static final int WINDOW_PEN = 2;
	private static final int WINDOW_MULTI = 3;
	
	private static int mWindowState;
	/**
	 * Resets the state so the window is classified once, on the first global layout after this
	 * call; until then every window query returns false.
	 */
	public static void checkWindowState(final Activity activity, final View rootView) {
		mWindowState = WINDOW_NOT_INIT;
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Once a state is set, later layout passes return here and the classification is
				// not updated.
				if (mWindowState != WINDOW_NOT_INIT) return;
				
				// get current window's size
				final int windowWidth = rootView.getRootView().getMeasuredWidth();
				final int windowHeight = rootView.getRootView().getMeasuredHeight();
				
				// get a status bar size
				final int statusBarHeight = DisplayUtils.dipToPixel(activity, 25);
				
				// get a visible screen size
				final float[] displaySize = DisplayUtils.getScreenSize(activity);
				final int displayWidth = (int) displaySize[0];
				final int displayHeight = (int) displaySize[1];
				
				// get a current orientation
				final boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
				
				// judge a window state
				mWindowState = WINDOW_NORMAL;
				// Same width and a height short only by the status bar means pen window; for
				// example display 800x1280, window 800x1205 and status bar 75 px.
				if (displayWidth == windowWidth && displayHeight == windowHeight + statusBarHeight) {
					mWindowState = WINDOW_PEN;
				} else {
					if (isPortrait) {
						// In portrait any height shortfall beyond the status bar means
						// multi-window; with the display above, a 600 px window gives 1280 > 675.
						if (displayHeight > windowHeight + statusBarHeight) {
							mWindowState = WINDOW_MULTI;
						}
					} else {
						// In landscape the window must be narrower by more than an eighth of the
						// display; display width 1280 makes a 1100 px window multi (1260 < 1280)
						// and a 1200 px window normal.
						if (displayWidth > windowWidth + displayWidth / 8) {
							mWindowState = WINDOW_MULTI;
						}
					}
				}
				
				Log.d("PH", "WindowState : " + mWindowState);
			}
		});
	}
	
	public static boolean isPenWindow() {
		return mWindowState == WINDOW_PEN;
	}
	
	public static boolean isMultiWindow() {
		return mWindowState == WINDOW_MULTI;
	}
	
	public static boolean isNormalWindow() {
		return mWindowState == WINDOW_NORMAL;
	}
	
	/**
	 * True only in multi window mode when the window is lower than
	 * two thirds of the display height.
	 */
	public static boolean isAllowMultiWindow(final Activity activity, final View rootView) {
		boolean allowMultiWindow = SamsungUtils.isMultiWindow();
		if (allowMultiWindow) {
			final float[] displaySize = DisplayUtils.getScreenSize(activity);
			final int windowHeight = rootView.getRootView().getMeasuredHeight();
			// Compares against two thirds of the display height in float; display height 1280
			// gives about 853, so a 600 px window allows it and a 900 px window does not.
			if (!(windowHeight < (displaySize[1]) / 3 * 2)) {
				allowMultiWindow = false;
			}
		}
		return allowMultiWindow;
	}
}
