/*
 * Base activity for the document viewer and editor, tying one process-wide native WriteInterface
 * engine to Android lifecycle, input and dialogs. onCreate checks fonts, builds the content view
 * and the action and UI managers. The first onResume loads the native engine and builds the status
 * manager and event handler; openNewDocument then creates the DocumentSessionManager that the rest
 * of the class reads. Native callbacks (filter, layout, find, shape, modification) update mStatus
 * and loadState and are forwarded to eventHandler, so they must not arrive before that first
 * onResume. Saving runs onPreSave, which records the target and a temp path, then onFilterEnded,
 * which copies the temp file, then onPostSave, which updates the session and may finish the
 * activity. External-keyboard detectors feed ExternalKeyboardState, and their receivers are kept
 * in mReceivers until onDestroy unregisters them.
 */
package com.tf.thinkdroid.write.ni.viewer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branonia.clientlib.BranoniaConnect;
import com.tf.base.CapabilityFlags;
import com.tf.base.DebugFlags;
import com.tf.thinkdroid.ni.AndroidFontExtracter;
import com.tf.common.font.AndroidFontManager;
import com.tf.common.font.FontManager;
import com.tf.common.framework.context.ContextRegistry;
import com.tf.common.framework.context.ContextValue;
import com.tf.common.i18n.LocaleProvider;
import com.tf.common.util.PathUtils;
import com.tf.ni.Bounds;
import com.tf.ni.NativeInterface;
import com.tf.ni.Position;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.ActionController;
import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.app.ActionbarVisibilityState;
import com.tf.thinkdroid.common.app.AndroidDocumentSession;
import com.tf.thinkdroid.common.app.LordedorActivity;
import com.tf.thinkdroid.common.app.StateUpdater;
import com.tf.thinkdroid.common.app.ThumbnailProvider;
import com.tf.thinkdroid.common.font.InitializeFontActivity;
import com.tf.thinkdroid.common.helper.ALCHelperFactory;
import com.tf.thinkdroid.common.helper.BaseALCHelper;
import com.tf.thinkdroid.common.helper.BeamStateObserver;
import com.tf.thinkdroid.common.helper.HelperCallbacks;
import com.tf.thinkdroid.common.helper.SbeamHelper;
import com.tf.thinkdroid.common.sensor.RearGestureDetector;
import com.tf.thinkdroid.common.util.DeviceUtils;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.InputMethodUtil;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.MediaScanHelper;
import com.tf.thinkdroid.common.util.MediaUris;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.common.util.ThumbnailUtils;
import com.tf.thinkdroid.common.util.TimedToast;
import com.tf.thinkdroid.common.util.samsung.SamsungUtils;
import com.tf.thinkdroid.common.widget.ColorChangeListener;
import com.tf.thinkdroid.common.widget.IActionbarManager;
import com.tf.thinkdroid.sdk.receiver.OfficeSDKBroadCastUtil;
import com.tf.thinkdroid.write.ni.ActionModeChangeListener;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteDocument;
import com.tf.thinkdroid.write.ni.WriteEventHandler;
import com.tf.thinkdroid.write.ni.WriteFilterListener;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.action.IWriteActionManager;
import com.tf.thinkdroid.write.ni.action.TtsHelper;
import com.tf.thinkdroid.write.ni.ui.IDocPassword;
import com.tf.thinkdroid.write.ni.ui.IWriteContextMenuHandler;
import com.tf.thinkdroid.write.ni.ui.IWriteStatusManager;
import com.tf.thinkdroid.write.ni.ui.IWriteUIManager;
import com.tf.thinkdroid.write.ni.ui.PasswordDialog;
import com.tf.thinkdroid.write.ni.ui.SelectionHandler;
import com.tf.thinkdroid.write.ni.util.WriteMaintainEncodingUtils;
import com.tf.thinkdroid.write.ni.util.WriteMemoryMonitor;
import com.tf.thinkdroid.write.ni.view.WritePreviewView;
import com.tf.thinkdroid.write.ni.view.WriteScrollView;
import com.tf.thinkdroid.write.ni.view.WriteView;
import com.tf.thinkdroid.write.ni.widget.ViewerShapeSelectionHandler;
import com.tf.thinkdroid.write.ni.widget.WriteTextEncodingDialog;
import com.tf.thinkdroid.write.ni.widget.WriteViewerShapeSelectionHandler;
import com.seltatec.io.BinarySource;
import com.seltatec.io.FileRoBinary;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class AbstractWriteActivity extends ActionFrameWorkActivity implements
        com.tf.common.api.ApplicationApi, ThumbnailProvider, HelperCallbacks, RearGestureDetector.OnFlingListener,
        ColorChangeListener, WriteDocument, WriteMemoryMonitor.MemoryMonitorListener
{
    /**
     * Message code for mMessageHandler. onSizeChanged removes any pending copy before sending a
     * new one 400 ms later, so a burst of size changes collapses into one message; MessageCallback
     * currently returns false for it.
     */
    public static final int MESSAGE_ON_SIZE_CHANGED = 218742;
    
    // action modes of the viewer
    public static final int ACTION_MODE_VIEWER_DEFAULT = 0;
    public static final int ACTION_MODE_VIEWER_SELECTION = 1;
    public static final int ACTION_MODE_VIEWER_FIND = 2;
    
    private static final String TAG = "AbstractWriteActivity";
	/**
	 * Thumbnail width in pixels. The height is derived from the page's aspect ratio in
	 * saveThumbnail and saveBackupThumbnail.
	 */
	private static final int DEFAULT_THUMBNAIL_WIDTH = 400;
	protected int mOrientation;
	private ViewGroup rootView;
	protected DocumentSessionManager documentSessionManager;
	protected WriteInterface writeInterface;
	protected IWriteUIManager mWriteUIManager;
	protected IWriteActionManager mWriteActionManager;
	protected IWriteStatusManager mWriteStatusManager;
	protected String encoding;
	protected String mTargetPath;
	protected String mFindKey;
	protected boolean mExistsTargetPath;
	/**
	 * Guards the one-time UI setup in onResume (initializeUI, status manager, event handler).
	 * onCreate resets it to false, so each new activity instance builds its own UI objects.
	 */
	private boolean initDelayUI = false;
	private boolean isLayouting;
	private boolean isFiltering;
	
	private WriteFilterListener filterListener;
	protected Dialog finishSaveDialog;
	
	// action modes
	private int mActionMode;
	
	protected boolean mDocOpened;
    
    /**
     * Live-instance counter shared by every activity of this class. onCreate increments it;
     * killProcess decrements it on a posted runnable and exits the process when it reaches zero.
     */
    private static int INSTANCE_COUNT;
    
    private boolean mIsCreateThumbnail;
    private boolean mIsCreateBackupBitmap;
    private boolean mIsFittedZoom;
    protected WriteMemoryMonitor mMemoryMonitor;
    private Bitmap mBackupBitmap;
    private boolean mIsInitUI;
    protected boolean mIsLockSizeChanged;
    protected boolean mIsShowZoomToast;
    protected boolean mInitFont;
    private com.tf.thinkdroid.common.widget.actionbar.ApiLevel11Helper mAndroidAPILevel11;
    private boolean mReadyNativeView;
    private Runnable mAfterSaveJob;
    /**
     * Process-wide flag: once set, initStatically is skipped, so the storage, clipboard and font
     * configuration of the native engine is applied only by the first instance.
     */
    public static boolean init;
    /**
     * Process-wide flag set by initDelay itself. onResume calls initDelay only while this is
     * false; afterwards it checks the font archive and refreshes fonts instead.
     */
    private static boolean initDelay;
    private WriteEventHandler eventHandler;
    public IWriteErrorListener mErrorListener;
    private Menu mActiveActionMenu;
    /**
     * Holds two kinds of registration, BroadcastReceivers and an InputManager.InputDeviceListener,
     * hence the Object type. onDestroy dispatches on instanceof to unregister each. The list is
     * created in onCreate, so the keyboard detectors must not run before onCreate.
     */
    private ArrayList<Object> mReceivers;
    private boolean mSyncExportMode;
    private boolean mIsLowMemory;
    protected boolean mIsStopDrawingView;
    
    private static final boolean DEBUG = false;
    
    // state
    protected static final int STATE_NONE = 0;
    /**
     * Values for mStatus. onFilterStarted sets FILTERING (except for event 1), onLayoutStarted
     * sets LAYOUTING, and the end callbacks return to DEFAULT. handleNativeBackgroundJobOnPaused
     * and onLowNativeMemory branch on these values to decide what native work to stop.
     */
    protected static final int STATE_DEFAULT = 1;
    protected static final int STATE_FILTERING = 2;
    protected static final int STATE_LAYOUTING = 3;
    
    // state code
    protected int mStatus = 0;
    
    /**
     * Set when a running layout was halted by pause or low memory. onResume then restarts layout
     * with writeInterface.layout instead of reopening the document, and clears the flag.
     */
    protected boolean isLayoutStopped = false;
    
    protected Menu actionBarMenu;
    
    private RearGestureDetector rearGD = null;
    protected boolean dragNDrop; // OLE DB&D
    protected View mActivityRootView;
    
    /**
     * Open progress. It is 0 until openNewDocument sets 1, onFilterEnded sets 2 after a successful
     * open, and a pause during filtering resets it to 0. openNewDocument returns early whenever it
     * is non-zero.
     */
    private int loadState;

    // activation helper
    protected BaseALCHelper mALCHelper = null;
    
	/** do not initialize in initDelay method or onResume method */
	private int mActivationStatus = ACTIVATION_NEEDED;
	/**
	 * onResume moves ACTIVATION_NEEDED to ACTIVATION_PASSED, and onActivityResult with request
	 * code 9999065 also sets PASSED.
	 */
	public static final int ACTIVATION_NEEDED = 0;
	public static final int ACTIVATION_WAITING = 1;
	public static final int ACTIVATION_PASSED = 2;
	
	// SBeam Helper
	protected boolean mChangeBluetoothState = false;
	private SbeamHelper mSbeamHelper = null;
	protected BeamStateObserver mSbeamObserver = null;
	/**
	 * Native document id: -1 until setDocId, onDocumentCreated or onFilterStarted supplies one.
	 * openNewDocument resets it to -1 before each open.
	 */
	private int docId = -1;
	
	/**
	 * Reused on every onDocumentModified call. The native side fills it with the dirty rectangle,
	 * so no new Bounds is allocated per edit.
	 */
	private Bounds modifiedBounds = new Bounds();
	protected boolean finishing = false;
	protected boolean callSuper = false;
	protected boolean mSaved;
	/**
	 * Tri-state cache for isPreviewMode: null means not yet computed.
	 */
	private Boolean isPreviewMode = null;
	public boolean isPrintPreviewMode = false;
	
	protected BinarySource session;
	protected WriteView writeView;
	protected WriteScrollView writeScrollView;
	protected WritePreviewView writePreviewView;
	
	private TimedToast mToast;
	private float mHoverX;
	private float mHoverY;
	private MotionEvent mMouseRightEvent;
	private boolean mMouseRightPressed;
	
	/**
	 * Computes the answer once from the intent action and caches it. A missing intent, a null
	 * action or any other action all cache FALSE. A later setIntent, as in onNewIntent, does not
	 * reset the cached value.
	 */
	public boolean isPreviewMode() {
		if (isPreviewMode == null) {
			Intent intent = getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (action != null && action.equals("com.tf.intent.action.PREVIEW")) {
					isPreviewMode = Boolean.TRUE;
				}
			}
		}
		if (isPreviewMode == null) {
			isPreviewMode = Boolean.FALSE;
		}
		return isPreviewMode;
	}
	
	/**
	 * This method is called by the system when the device configuration
	 * changes while your activity is running
	 * 
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs after super has applied the new configuration and switches writeView's content draw
		// mode. writeView is nulled in onDestroy, so this relies on configuration changes arriving
		// only while the views exist.
		writeView.setContentDrawMode(1);
	}
	
	@Override
	protected void onCreateBeWraped(Bundle savedInstanceState) {
		
		// The font check runs after the wrapped super creation. When initializeFont fails it has
		// already finished this activity and launched the font activity, so the early return below
		// stops any further setup.
		super.onCreateBeWraped(savedInstanceState);
		
		/** initialize font */
		if (!initializeFont(InitializeFontActivity.class,this.getClass(),getCallbackPath())){
			return;
		}
	}
	
	/**
	 * Makes sure an AndroidFontExtracter singleton exists, then initializes fonts for the storage
	 * path with a trailing slash. On failure it finishes this activity and starts activityClass
	 * with the target class, the file path to reopen and the storage path as extras, so that
	 * activity can relaunch the document. It returns the initialization result, which is also kept
	 * in mInitFont.
	 */
	protected boolean initializeFont(Class activityClass,
			Class targetClass, String filePath) {
		if( AndroidFontExtracter.getInstance() == null ) {
			AndroidFontExtracter.setInstance(new AndroidFontExtracter(this));
		}
		String storagePath = StoragePaths2.getStoragePath(this) + "/";
		
		Log.d(TAG, "initializeForWrite(str) start.. with str: " + storagePath);

		boolean result = AndroidFontManager.initializeForWrite(storagePath);
		
		Log.d(TAG, "initializeForWrite(str) finished.. with: " 
						+ result);
		
		mInitFont = result;
		
		if (!mInitFont) {
			Intent intent = new Intent(this,activityClass);
			intent.putExtra("callback_package_name", targetClass);
			intent.putExtra("callback_filePath", filePath);
			intent.putExtra("storage_path", storagePath);
			
			try {
				this.finish();
				this.startActivity(intent);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Resolves the intent's data URI to a local path. For content URIs with the "media" authority
	 * it reads the _data column of the first row. Other content URIs are copied into a temp file
	 * by saveFileFromContentProvider. Any other scheme uses the URI path directly. It returns null
	 * when there is no intent, no data, or an empty media query.
	 */
	private String getCallbackPath() {
		// 문서를 여는 파일 경로를 설정한다.
		String filePath = null;
		// content uri일 경우 파일 path를 읽어옴
		Intent intent = getIntent();

		if (intent != null) {
			Uri fileUri = intent.getData();

			if (fileUri != null) {
				if (fileUri.getScheme().contentEquals("content")) {
					if (fileUri.getAuthority().equals("media")) {

						Cursor cursor = this.getContentResolver().query(
								fileUri, null, null, null, null);
						
						try {
							if (cursor != null && cursor.getCount() > 0) {
								cursor.moveToNext();
								filePath = cursor.getString(cursor
										.getColumnIndex("_data"));
								cursor.close();
							}
						} finally {
							if (cursor != null) cursor.close();
						}
					} else {
						filePath = saveFileFromContentProvider(fileUri,
								getIntent().getType());
					}
				} else {
					filePath = fileUri.getPath();
				}
			}
		}

		return filePath;
	}
	
	/**
	 * Content Provider를 이용하여 파일을 가져오는 코드 
	 * @param uri
	 * @param mime
	 * @return 저장된 파일 경로
	 */
	private String saveFileFromContentProvider(Uri uri, String mime) {
		File cacheDir = new File(this.getFileStoragePath(), "tmp");
		cacheDir.mkdir();
		
		String prefix = uri.toString().replace('/', '_');
		String suffix = getSuffixFromMimeType(mime);
		
		String savedPath = null;
		try {
			File temp = File.createTempFile(prefix, suffix, cacheDir);
			InputStream is = this.getContentResolver().openInputStream(uri);
			OutputStream os = new FileOutputStream(temp);
			
			byte[] buf = new byte[8192];
			int len = is.read(buf);
			while (len > 0) {
				os.write(buf, 0, len);
				len = is.read(buf);
			}
			is.close();
			os.close();
			savedPath = temp.getAbsolutePath();
		} catch (IOException e) {
		}
		
		return savedPath;
	}
	
	/**
	 * Maps a MIME type to a file suffix by substring tests. The first match wins, so the order
	 * matters: "text/plain" is tested before "rtf". For example, "application/msword" gives ".doc"
	 * and "...wordprocessingml.document" gives ".docx". A null or unmatched type gives ".word".
	 */
	private String getSuffixFromMimeType(String mime) {
		String suffix = ".word";
		if (mime == null) {
			return suffix;
		}
		
		if (mime.contains("openxmlformats-officedocument.wordprocessingml.document")) {
			suffix = ".docx";
		} else if (mime.contains("openxmlformats-officedocument.wordprocessingml.template")) {
			suffix = ".dotx";
		} else if (mime.contains("text/plain")) {
			suffix = ".txt";
		} else if (mime.contains("rtf")) {
			suffix = ".rtf";
		} else if (mime.contains("msword")) {
			suffix = ".doc";
		} else if (mime.contains("vnd.ms-word")) {
			suffix = ".dot";
		} else if (mime.contains("application/hword")) {
			suffix = ".word";
		}
		
		return suffix;
	}

	/**
	 * Returns a freshly created UI manager without storing it in mWriteUIManager; the caller must
	 * assign it if it should replace the current one.
	 */
	public IWriteUIManager reCreateUIManager() {
		return createUIManager();
	}
	
    /**
     * SBeam을 이용하여 Beam기능을 할 경우 파일의 URI를 전송한다.
     */
    @Override
    public void setSBeamUris(){
    	if(DebugFlags.isEnabled()){
			Log.d(TAG, "SbeamHelper setSBeamUris start");
		}
    	
		if(documentSessionManager != null){
		    Uri[] uris = null;
		   	String rawFilePath;
		   	try{
		   		rawFilePath = documentSessionManager.getFilePath();
		   		if(rawFilePath != null){
		   			File file = new File(rawFilePath);
		   		
		   			if(file.exists()){
		   				uris = new Uri[] { Uri.fromFile(file) };
		   			}
		   		}
		   		
		   		if(DebugFlags.isEnabled()){
					Log.d(TAG, "setBeamUris before");
				}
		   		
				mSbeamHelper.setBeamUris(uris, this);
				
				if(DebugFlags.isEnabled()){
					Log.d(TAG, "setBeamUris after");
				}
		   	} catch (Exception e) {
		   		e.printStackTrace();
		   	}
		}else{
			if(DebugFlags.isEnabled()){
				Log.d(TAG, "SBeam Error : documentContext = null");
			}
		}
		
		if(DebugFlags.isEnabled()){
			Log.d(TAG, "SbeamHelper setSBeamUris end");
		}
    }
    
    /**
     * Listeners are held weakly so registration does not keep them alive. Cleared references are
     * pruned while notifying.
     */
    private ArrayList<WeakReference<ExternalKeyboardConnectionListener>> mExternalKeyboardListeners;
    private ExternalKeyboardState mExternalKeyboardState;
    /** a MIME type for SBeam, it is one of parameters to inialize SBeam */
    private static final String TFM_MIMETYPE_FOR_SBEAM = "text/DirectSharePolarisViewer";

    /**
     * Callbacks receive this activity as the context. They fire only when the combined attached
     * state of all keyboard sources actually flips.
     */
    public interface ExternalKeyboardConnectionListener {
        void onKeyboardAttached(Context context);
        void onKeyboardDetached(Context context);
    }

    /**
     * The list is created lazily. The same listener added twice is stored twice and notified
     * twice.
     */
    public void addExternalKeyboardListener(ExternalKeyboardConnectionListener listener) {
        if (mExternalKeyboardListeners == null) {
            mExternalKeyboardListeners =
                    new ArrayList<WeakReference<ExternalKeyboardConnectionListener>>();
        }
        mExternalKeyboardListeners.add(
                new WeakReference<ExternalKeyboardConnectionListener>(listener));
    }

	/**
	 * Uses the app-specific storage path when storage is restricted, otherwise the default shared
	 * path. The result feeds the native file storage path, the temp save path in onPreSave and the
	 * "tmp" copy folder.
	 */
	public String getFileStoragePath() {
		if (CapabilityFlags.isRestrictedStorage()) {
			return StoragePaths2.getStoragePath(this);
		} else {
			return StoragePaths2.getDefaultStoragePath();
		}
	}
	
    public String getClipboardPath() {
		return StoragePaths2.getClipboardPath(this);
	}

    /**
     * Runs once per process, guarded by the static init flag. It applies the fixed DPI, gives the
     * native engine its storage and clipboard paths, and installs process-wide font objects; the
     * extracter uses the application context because it is held statically.
     */
    protected void initStatically() {
		setCommonConfigurations();
		
		String fileStoragePath = getFileStoragePath();
		writeInterface.setFileStoragePath(fileStoragePath);
		
		String clipboardPath = getClipboardPath();
		writeInterface.setClipboardPath(clipboardPath);

		AndroidFontExtracter.setInstance(new AndroidFontExtracter(
				getApplicationContext()));
		FontManager.setFontManager(new AndroidFontManager());
	}
    
    public ViewGroup getRootView() {
    	return rootView;
    }
	
	/**
	 * Reuses the process-wide NativeInterface singleton, creating a WriteInterface only if none
	 * exists; an existing instance is assumed to be a WriteInterface. setActiveDocument(this)
	 * routes native callbacks to this activity. The layout must be set before initWriteView and
	 * before onCreate searches for R.id.write_view.
	 */
	protected void initContentView()
	{
		writeInterface = (WriteInterface) NativeInterface.getInstance();

		if (writeInterface == null) {
			writeInterface = new WriteInterface();
			NativeInterface.setInstance(writeInterface);
		}
		
		writeInterface.setActiveDocument(this);

		if (!init) {
			init = true;
			initStatically();
		}
		
		setContentView(getLayoutID());
		
		rootView = (ViewGroup) findViewById(android.R.id.content);
		rootView.setBackgroundColor(getResources().getColor(R.color.write_document_background));
		
		initWriteView();
	}
    
    public BaseALCHelper getALCHelper() {
    	return mALCHelper;
    }
    
    protected boolean isUsedMemoryMonitor() {
        return false;
    }
    
    /**
     * The static flag is set before the try block, so a failed load is not retried on later
     * resumes. The display scale is rounded to the nearest integer: 1.5 becomes (int) 2.0 = 2, and
     * 1.3 becomes 1. It is passed with the screen size in pixels and three locale strings. Errors
     * are logged under "onResume()" because this is called from onResume.
     */
    protected void initDelay()
	{
		initDelay = true;

		try
		{	
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int scale = (int)(com.tf.common.awt.DisplayResolution.getScale() + 0.5f);
			writeInterface.load(scale, dm.widthPixels, dm.heightPixels, 
					LocaleProvider.getLocale().toString(), 
					LocaleProvider.getInputLocale().toString(),
					LocaleProvider.getSystemLocale().toString(), 
					true);
			
		}
		catch (Throwable e)
		{
			Log.e(TAG, "onResume()", e);
		}
	}
    
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// A window feature must be requested before any content is set, so this comes first,
    	// before super and before initContentView calls setContentView.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	super.onCreate(savedInstanceState);
    	
    	mAndroidAPILevel11 = new com.tf.thinkdroid.common.widget.actionbar.ApiLevel11Helper(this);
    	initContentView();
    	
    	// Matched by the decrement in killProcess; logging the count makes multiple live instances
    	// visible.
    	INSTANCE_COUNT++;
        Log.d(TAG, "onCreate - INSTANCE_COUNT = " + INSTANCE_COUNT);
        mWriteActionManager = createWriteAcionManager();
        mWriteUIManager = createUIManager();
		com.tf.thinkdroid.common.spopup.ActionPerformer actionPerformer = createActionPerformer();
		setActionPerformer(actionPerformer);
		
		rearGD = new RearGestureDetector(this, this);

		// The ALC helper is created unconditionally here. onPause, onTouchEvent,
		// onWindowFocusChanged and onResume dereference it without null checks, and only onDestroy
		// clears it.
		mALCHelper = ALCHelperFactory.getHelper(this);
		mALCHelper.onCreate(savedInstanceState);
		
		// SBeamHelper
		if(DeviceUtils.isSbeamSupported()){
			mSbeamHelper = new SbeamHelper(this, TFM_MIMETYPE_FOR_SBEAM);
			mSbeamObserver = new BeamStateObserver(new Handler(), this);
			// Tells mSbeamHelper whether the document needs saving: true when it is modified, new
			// or a template, or when writeView is in freedraw mode. Before a document is opened,
			// with no session, both answers are false.
			mSbeamHelper.document = new com.tf.thinkdroid.common.document.Document() {
				@Override
				public boolean needSaved() {
					if (documentSessionManager == null) {
						return false;
					}
					
					return ((documentSessionManager.isModified()) ||
							(documentSessionManager.isNewFile()) ||
							(documentSessionManager.isTemplateFile()) ||
							(writeView.isFreedrawMode()) );
				}
				
				@Override
				public boolean isDRMFile() {
					if (documentSessionManager == null) {
						return false;
					}
					
					return (documentSessionManager.getFileType() == 15);
				}
			};
		}
		
        // Depends on mWriteActionManager having been created a few lines earlier.
        mWriteActionManager.getTtsHelper().initUI();
        
        mReceivers = new ArrayList<Object>();
        
        if (isUsedMemoryMonitor()) {
			mMemoryMonitor = new WriteMemoryMonitor(this);
			mMemoryMonitor.start();
		}
		
		mIsCreateThumbnail = false;
		initDelayUI = false;
		// Search text from the launching intent. handleFindKey runs it once, after the first
		// layout ends.
		mFindKey = getIntent().getStringExtra("search-key");
		mOrientation  = getResources().getConfiguration().orientation;
		mReadyNativeView = false;
		// Registers this activity so that onPostSave can later read the "action.save.send" flag
		// through ContextRegistry.get.
		ContextRegistry.register(this);
		
		/** apply workaround of SamsungUtils*/
		View foundWriteView = this.findViewById(R.id.write_view);
		
		// The window root is kept so that onSizeChanged can compare its measured size with the
		// screen size.
		if (foundWriteView != null) {
			mActivityRootView = foundWriteView.getRootView();
			SamsungUtils.checkWindowState(this, foundWriteView);
		}
		
		mIsLowMemory = false;
    }
    
	public void setFilterListener(WriteFilterListener filterListener) {
		this.filterListener = filterListener;
	}
    
	/**
	 * Replaces any previous keyboard state, then installs the vendor broadcast, USB InputManager
	 * and Bluetooth detectors. Each detector samples hasAttachedKeyboardDevice before and after
	 * its change and notifies only when the combined value differs. mReceivers must already exist,
	 * so this must run after onCreate.
	 */
	protected void prepareExternalKeyboard() {
		mExternalKeyboardState = new ExternalKeyboardState();

		// Check for Samsung USB keyboard and dock support by using reflection
		// and receivers
		prepareForSamsung();

		// Check for usb keyboard attached and register listener.
		prepareUSBKeyboard();

		// check bluetooth keyboard attached and register listener.
		prepareBluetoothKeyboard();
	}
	
	/**
	 * Looks up vendor-specific Intent constants by reflection. If any field is missing, the
	 * exception is swallowed and that receiver is simply not registered. Each of the two blocks is
	 * independent, so one can succeed while the other fails.
	 */
	private void prepareForSamsung() {
		// Check for Samsung USB keyboard and dock is supported by setting a
		// broadcast receiver
		try {
			final Class<?> intentClass = Class.forName("android.content.Intent");
			final Field acitionUsbHidKeyboardEventField = intentClass
					.getField("ACTION_USBHID_KEYBOARD_EVENT");
			final Field extraUsbHidDeviceStateField = intentClass.getField("EXTRA_USB_HID_DEVICE_STATE");
			final Field extraUsbHidStateDettachedField = intentClass.getField("EXTRA_USB_HID_STATE_DETTACHED");
			final Field extraUsbHidStateAttachedField = intentClass.getField("EXTRA_USB_HID_STATE_ATTACHED");

			String action = (String) acitionUsbHidKeyboardEventField.get(null);
			final String extraUsbHidDeviceState = (String) extraUsbHidDeviceStateField.get(null);
			final Integer extraUsbHidStateAttached = (Integer) extraUsbHidStateAttachedField.get(null);
			final Integer extraUsbHidStateDettached = (Integer) extraUsbHidStateDettachedField.get(null);

			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final boolean hasAttachedKeyboard = hasAttachedKeyboardDevice();

					// A missing extra reads as -1, which matches neither constant in the normal
					// case, so the state is left unchanged.
					int value = intent.getIntExtra(extraUsbHidDeviceState, -1);
					if (value == extraUsbHidStateAttached) {
						mExternalKeyboardState.mUsbKeyboardAttachedForSamsung = true;
					} else if (value == extraUsbHidStateDettached) {
						mExternalKeyboardState.mUsbKeyboardAttachedForSamsung = false;
					}

					final boolean newKeyboardAttached = hasAttachedKeyboardDevice();
					if (hasAttachedKeyboard != newKeyboardAttached) {
						notifyHardKeyboardChange();
					}
				}
			};

			IntentFilter filter = new IntentFilter(action);
			registerReceiver(receiver, filter);
			
			mReceivers.add(receiver);
		} catch (Exception e) {
			// eat
		}

		try {
			final Class<?> intentClass = Class.forName("android.content.Intent");
			final Field actionDockEventField = intentClass.getField("ACTION_DOCK_EVENT");
			final Field extraDockStateField = intentClass.getField("EXTRA_DOCK_STATE");
			final Field extraDockStateKeyboardField = intentClass.getField("EXTRA_DOCK_STATE_KEYBOARD");
			final Field extraDockStateKeyboardUndockedField = intentClass.getField("EXTRA_DOCK_STATE_KEYBOARD_UNDOCKED");
			final Field extraDockStateUndockedField = intentClass.getField("EXTRA_DOCK_STATE_UNDOCKED");
			
			String action = (String) actionDockEventField.get(null);
			final String extraDockState = (String) extraDockStateField.get(null);
			final Integer extraDockStateKeyboard = (Integer) extraDockStateKeyboardField.get(null);
			final Integer extraDockStateKeyboardUndocked = (Integer) extraDockStateKeyboardUndockedField.get(null);
			final Integer extraDockStateUndocked = (Integer) extraDockStateUndockedField.get(null);

			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final boolean hasAttachedKeyboard = hasAttachedKeyboardDevice();

					// Both undock variants clear the dock flag and a keyboard dock sets it. Any
					// other dock state leaves the flag as it was.
					int dockState = intent.getIntExtra(extraDockState, -1);
					if (dockState == extraDockStateKeyboardUndocked
							|| dockState == extraDockStateUndocked) {
						mExternalKeyboardState.mDockKeyboardAttached = false;
					} else if (dockState == extraDockStateKeyboard) {
						mExternalKeyboardState.mDockKeyboardAttached = true;
					}

					final boolean newKeyboardAttached = hasAttachedKeyboardDevice();
					if (hasAttachedKeyboard != newKeyboardAttached) {
						notifyHardKeyboardChange();
					}
				}
			};

			IntentFilter filter = new IntentFilter(action);
			registerReceiver(receiver, filter);
			
			mReceivers.add(receiver);
		} catch (Exception e) {
			// eat
		}
	}

	/**
	 * Only runs on API 16 and later. The listener is registered on the activity handler, so its
	 * callbacks arrive on that handler's thread. Only one device id is tracked: if a second
	 * keyboard is added it overwrites the id, and removal of the first keyboard is then ignored.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
	private void prepareUSBKeyboard() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return;
		}

		final InputManager inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);

		InputManager.InputDeviceListener listener = new InputManager.InputDeviceListener() {
			@Override
			public void onInputDeviceAdded(int deviceId) {
				InputDevice device = inputManager.getInputDevice(deviceId);
				if (checkHardKeyboard(device)) {
					final boolean hasAttachedKeyboard = hasAttachedKeyboardDevice();
					// An added keyboard sets both the USB and Bluetooth flags, and removal of the
					// tracked id clears both, so each flag can be changed by either detector.
					mExternalKeyboardState.mUsbKeyboardAttached = true;
					mExternalKeyboardState.mBluetoothKeyboardAttached = true;
					mExternalKeyboardState.mUsbKeyboardId = deviceId;

					final boolean newKeyboardAttached = hasAttachedKeyboardDevice();
					if (hasAttachedKeyboard != newKeyboardAttached) {
						notifyHardKeyboardChange();
					}
				}
			}

			@Override
			public void onInputDeviceChanged(int deviceId) {
			}

			@Override
			public void onInputDeviceRemoved(int deviceId) {
				if (deviceId == mExternalKeyboardState.mUsbKeyboardId) {
					final boolean hasAttachedKeyboard = hasAttachedKeyboardDevice();
					mExternalKeyboardState.mUsbKeyboardAttached = false;
					mExternalKeyboardState.mBluetoothKeyboardAttached = false;
					mExternalKeyboardState.mUsbKeyboardId = -1;

					final boolean newKeyboardAttached = hasAttachedKeyboardDevice();
					if (hasAttachedKeyboard != newKeyboardAttached) {
						notifyHardKeyboardChange();
					}
				}

			}
		};

		inputManager.registerInputDeviceListener(listener, getHandler());
		// The startup scan sets only the USB flag, unlike onInputDeviceAdded, and stops at the
		// first matching keyboard.
		for (int deviceId : inputManager.getInputDeviceIds()) {
			InputDevice device = inputManager.getInputDevice(deviceId);
			if (checkHardKeyboard(device)) {
				final boolean hasAttachedKeyboard = hasAttachedKeyboardDevice();
				mExternalKeyboardState.mUsbKeyboardAttached = true;
				mExternalKeyboardState.mUsbKeyboardId = deviceId;

				final boolean newKeyboardAttached = hasAttachedKeyboardDevice();
				if (hasAttachedKeyboard != newKeyboardAttached) {
					notifyHardKeyboardChange();
				}
				break;
			}
		}
		
		// Stored so that onDestroy can hand it back to InputManager.unregisterInputDeviceListener.
		mReceivers.add(listener);
	}

	/**
	 * Runs an initial check, then re-checks on ACL connect, ACL disconnect and bond-state
	 * broadcasts. mChangeBluetoothState is set for every broadcast received, not only for the
	 * matching actions.
	 */
	private void prepareBluetoothKeyboard() {
		checkConnectionBluetoothKeyboard();

		BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)
						|| BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)
						|| BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
					checkConnectionBluetoothKeyboard();
				}

				mChangeBluetoothState = true;
			}
		};

		IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        registerReceiver(bluetoothStateReceiver, bluetoothFilter);
        
        mReceivers.add(bluetoothStateReceiver);
	}

	/**
	 * With no adapter, or with the adapter off, the flag is cleared without notifying listeners.
	 * Otherwise the input-device profile proxy is requested asynchronously; one second after it
	 * connects, connecting and connected devices are scanned on the activity handler, and the
	 * proxy is closed after the scan.
	 */
	private void checkConnectionBluetoothKeyboard() {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			mExternalKeyboardState.mBluetoothKeyboardAttached = false;
			return;
		}

		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
			@Override
			public void onServiceDisconnected(int profile) {
			}

			@Override
			public void onServiceConnected(int profile, final BluetoothProfile proxy) {
				// 4: input device profile
				if (profile == 4) {
					getHandler().postDelayed(new Runnable(){
						@Override
						public void run() {
							final boolean hasAttachedKeyboard = hasAttachedKeyboardDevice();
							// Cleared before the scan so that a keyboard that disconnected is no
							// longer counted.
							mExternalKeyboardState.mBluetoothKeyboardAttached = false;

							List<BluetoothDevice> deviceList = proxy.getDevicesMatchingConnectionStates(new int[] {
									BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_CONNECTED });
							for (int i = 0; i < deviceList.size(); i++) {
								final BluetoothDevice device = deviceList.get(i);
								// 1344 (0x540): keyboard peripheral device class
								if (device.getBluetoothClass().getDeviceClass() == 1344) {
									mExternalKeyboardState.mBluetoothKeyboardAttached = true;
									break;
								}
							}

							final boolean newKeyboardAttached = hasAttachedKeyboardDevice();
							if (hasAttachedKeyboard != newKeyboardAttached) {
								notifyHardKeyboardChange();
							}

							adapter.closeProfileProxy(4, proxy);
						}
					}, TimeUnit.SECONDS.toMillis(1));
				}
			}
		};

		adapter.getProfileProxy(getApplicationContext(),
				serviceListener,
				4);
	}

	/**
	 * Does nothing while finishing. Otherwise it dispatches on the current combined state rather
	 * than on which source changed.
	 */
	private void notifyHardKeyboardChange() {
		if (isFinishing()) {
			return;
		}
		
		if (hasAttachedKeyboardDevice()) {
			notifyHardKeyboardAttached();
		} else {
			notifyHardKeyboardDetached();
		}
	}

	/**
	 * Iterates by index because cleared entries are removed in place. Decrementing i after a
	 * removal keeps the next element from being skipped: for [A, null, B], i=1 is removed, i
	 * becomes 0, and the increment revisits index 1, which is now B.
	 */
	protected void notifyHardKeyboardAttached() {
		if (mExternalKeyboardListeners == null) {
			return;
		}

		for (int i = 0; i < mExternalKeyboardListeners.size(); i++) {
			ExternalKeyboardConnectionListener listener = mExternalKeyboardListeners.get(i).get();
			if (listener == null) {
				mExternalKeyboardListeners.remove(i);
				i--;
			} else {
				listener.onKeyboardAttached(this);
			}
		}
	}

	protected void notifyHardKeyboardDetached() {
		if (mExternalKeyboardListeners == null) {
			return;
	    }

		for (int i = 0; i < mExternalKeyboardListeners.size(); i++) {
			ExternalKeyboardConnectionListener listener = mExternalKeyboardListeners.get(i).get();
			if (listener == null) {
				mExternalKeyboardListeners.remove(i);
				i--;
			} else {
				listener.onKeyboardDetached(this);
			}
		}
	}
	    
	/**
	 * Accepts only non-virtual devices whose sources include all keyboard bits and whose type is
	 * alphabetic. Virtual keyboards and non-alphabetic key sets are excluded, and null gives
	 * false.
	 */
	private static boolean checkHardKeyboard(InputDevice device) {
		if (device == null) {
			return false;
		}

		boolean isKeyboardType = (device.getSources() & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD
				&& device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC;

		return !device.isVirtual() && isKeyboardType;
	}
	
	/**
	 * Returns InputDevice's isFullKeyboard method when it exists at runtime; otherwise it logs the
	 * lookup failure and returns null.
	 */
	private static Method getInputDeviceIsFullKeyboardMethod() {
		try {
			return InputDevice.class.getMethod("isFullKeyboard");
		} catch (Exception e) {
			Log.d(AbstractWriteActivity.TAG, "", e);
		}
		return null;
	}

	/**
	 * Returns false until prepareExternalKeyboard has created the state object.
	 */
	public boolean hasAttachedKeyboardDevice() {
		if (mExternalKeyboardState != null) {
			return mExternalKeyboardState.hasExternalKeyboard();
		}
		return false;
	}

	public abstract int getMenuId();
	@Override
	public int getDocType() {
		return 0;
	}
	
	@Override
	public Position getPosition() {
		return null;
	}
	@Override
	public void setPosition(Position pos) {
		
	}
	
	public abstract IWriteUIManager createUIManager();
	public abstract IWriteActionManager createWriteAcionManager();
	public abstract IWriteStatusManager createWriteStatusManager();
	public abstract WriteEventHandler createEventHandler(WriteInterface writeInterface);
	public abstract IWriteContextMenuHandler createContextMenuHandler();
	public abstract void updatePreferences();

	@Override
	public StateUpdater createStateUpdater(){
		
		return null;
	}
	
	public ViewerShapeSelectionHandler createViewerShapeSelectionHandler() {
		return new WriteViewerShapeSelectionHandler(this);
	}
	
	public Menu getActionbarMenu() {
		return actionBarMenu;
	}

    public WriteEventHandler getEventHandler() {
    	return eventHandler;
    }
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// While finishing, all native-job handling is skipped and only super runs. On a normal
		// pause the native handling runs before super.onPause.
		if (isFinishing()) {
			super.onPause();
			return;
		}
		if (mMemoryMonitor != null) {
			mMemoryMonitor.onPause();
		}
		handleNativeBackgroundJobOnPaused();
		super.onPause();
		mALCHelper.onPause();
		mWriteActionManager.getTtsHelper().stop();
		if (DeviceUtils.isSbeamSupported()) {
			mSbeamObserver.unregister();
		}
		cancelToast();
	}

	/**
	 * Skipped when another screen was opened on purpose (mActivityHided). While a save is in
	 * progress nothing is stopped, so the save can complete. An open still filtering is closed
	 * natively and loadState is reset to 0, so the next onResume reopens it through
	 * openNewDocument. A running layout is stopped and flagged so that onResume restarts it.
	 */
	private void handleNativeBackgroundJobOnPaused() {
		if (mActivityHided) {
			return;
		}
		if (documentSessionManager == null || !documentSessionManager.isSaving()) {
			if (mStatus == STATE_FILTERING) {
				writeInterface.close(getDocType(), getDocId());
				mStatus = STATE_NONE;
				setLoadState(0);
				return;
			}
			if (mStatus == STATE_LAYOUTING) {
				writeInterface.stopBackgroundJob(this);
				isLayoutStopped = true;
				mStatus = STATE_DEFAULT;
			}
		}
	}

	@Override
	public boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocity) {
		int docId = getDocId();
		int currentPage = writeInterface.getCurrentPage(docId);
		if (currentPage < mTotalPageCount - 1) {
			currentPage++;
			writeInterface.changePage(docId, currentPage);
			onPageChanged(currentPage);
		}
		Log.e("RearGesture", "onFlingUp");
		return false;
	}

	@Override
	public boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocity) {
		int docId = getDocId();
		int currentPage = writeInterface.getCurrentPage(docId);
		// Moves to the previous page, stopping at page 0.
		if (currentPage > 0) {
			currentPage--;
			writeInterface.changePage(docId, currentPage);
			onPageChanged(currentPage);
		}
		Log.e("RearGesture", "onFlingDown");
		return false;
	}

	@Override
	public boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocity) {
		Log.e("RearGesture", "onFlingRight");
		return false;
	}

	@Override
	public boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocity) {
		Log.e("RearGesture", "onFlingLeft");
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMemoryMonitor != null) {
		    mMemoryMonitor.onResume();
		}
		if (!initDelay) {
			initDelay();
		} else {
			// The same storage path with a trailing slash as used in initializeFont.
			String fontPath = (StoragePaths2.getStoragePath(this) + "/");
			File tffFontFile = new File(fontPath + "tfont.zip");
			if(!tffFontFile.exists()){
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setMessage(getResources().getString(R.string.open_document_again));
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				};
                alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), listener);
				alert.show();
				return;
			}
				
			// Applies fonts that changed while the activity was in the background.
			if (writeInterface.isFontUpdated())
				writeInterface.updateFont();
		}

		// The first resume builds the status manager and event handler. Native callbacks such as
		// onFiltering, onLayoutStarted and onPageChanged dereference eventHandler without checks,
		// so they rely on this running first.
		if (!initDelayUI) {
			initDelayUI = true;
			mWriteUIManager.initializeUI();
						
			mWriteStatusManager = createWriteStatusManager();

			/* Responsible for event handling */
			eventHandler = createEventHandler(writeInterface);
			updatePreferences();
		}
		
		if (mActivationStatus == ACTIVATION_NEEDED) {
			mActivationStatus = ACTIVATION_PASSED;	
		}

		// A layout stopped by onPause is resumed in place, but only if the activity was not hidden
		// by a started screen. Otherwise the subclass may restore a file; failing that,
		// openNewDocument runs, and if it returns false the activity finishes.
		if (!mActivityHided && isLayoutStopped) {
			isLayoutStopped = false;
			writeInterface.layout(this, true, 0);
		} else {
			/** Do not add code until mActivityHided is reset */
			if (!checkRestoreFile()) {
				if (!openNewDocument()) {
					finish();
					return;
				}
			}
		}
		
		// Cleared only after the branch above has read it.
		mActivityHided = false;
		mALCHelper.onResume();
				
		// SBeam
		if (mSbeamHelper != null) {
			Intent intent = getIntent();
			
			// Beam URIs here come from the launching intent's path, while setSBeamUris uses the
			// session's current path.
			String rawFilePath = IntentUtils.getFilePath(getContentResolver(), intent);
			if(rawFilePath != null){
				File file = new File(rawFilePath);
				if (file.exists()) {
					Uri[] uris = new Uri[] { Uri.fromFile(file) };
					mSbeamHelper.setBeamUris(uris, this);
				}
			}
		}

		if(DeviceUtils.isSbeamSupported()){
			mSbeamObserver.register();
			// Forces an observer update when the helper's cached on/off value differs from the
			// live state.
			if (mSbeamHelper.sbeamOn != mSbeamHelper.isSbeamOn()) {
				mSbeamObserver.onChange(true);
			}
		}
	}
	
	/**
	 * Hook for numbering new or template files. openNewDocument inserts a non-null result before
	 * the extension, so "Doc.docx" with "2" becomes "Doc2.docx". null means no numbering.
	 */
	protected String checkNewFileNumber()
	{
		return null;
	}
	
	/**
	 * Hook for subclasses. Returning true makes onResume skip openNewDocument.
	 */
	protected boolean checkRestoreFile()
	{
		return false;
	}
	
	/**
	 * The WriteView starts invisible. Both the WriteView and the scroll view get the native
	 * interface and this activity as their document. The layout must contain all three ids, or the
	 * casts and calls below fail.
	 */
	protected void initWriteView()
	{
		writeView = (WriteView) findViewById(R.id.write_view);
		writeView.setFocusable(true);
		writeView.setVisibility(View.INVISIBLE);
		writeView.setFocusableInTouchMode(true);
		writeView.setWriteInterface(writeInterface);
		writeView.setDocument(this);
		writeScrollView = (WriteScrollView) findViewById(R.id.write_scroll_view);
		writeScrollView.setWriteInterface(writeInterface);
		writeScrollView.setDocument(this);
		
		writePreviewView = (WritePreviewView) findViewById(R.id.write_preview_view);
		writePreviewView.initViews();
	}

	/**
	 * Measures page 0 and sets height = 400 × (longer side ÷ shorter side), so the thumbnail is
	 * always 400 wide and at least 400 tall. A 600x800 page and an 800x600 page both give
	 * (int)(400 × 1.333) = 533.
	 */
	public void saveThumbnail() {
		if (canMakeThumbnail() && writeInterface != null) {
			Bounds bounds = new Bounds();
			writeInterface.getPageBounds(getDocId(), 0, bounds);
	
			int pageWidth = bounds.getWidth();
			int pageHeight = bounds.getHeight();
			int thumbnailHeight = (int) (DEFAULT_THUMBNAIL_WIDTH * ((pageWidth < pageHeight) ? ((float) pageHeight / pageWidth)
					: ((float) pageWidth / pageHeight)));
			ThumbnailUtils.saveThumbnailFromFile(this, this,
					DEFAULT_THUMBNAIL_WIDTH, thumbnailHeight);
		}
	}

	/**
	 * Uses the same size rule, but targets a backup path next to the document. "/s/d/report.docx"
	 * becomes "/s/d/Backup of report.wbk". It sets mIsCreateBackupBitmap so that the next
	 * getThumbnail call returns the cached mBackupBitmap, and it adds the backup path to the
	 * recent files.
	 */
	public void saveBackupThumbnail() {
		if (canMakeThumbnail() && writeInterface != null) {
			Bounds bounds = new Bounds();
			writeInterface.getPageBounds(getDocId(), 0, bounds);
	
			int pageWidth = bounds.getWidth();
			int pageHeight = bounds.getHeight();
			int thumbnailHeight = (int) (DEFAULT_THUMBNAIL_WIDTH * ((pageWidth < pageHeight) ? ((float) pageHeight / pageWidth)
					: ((float) pageWidth / pageHeight)));
			
			String filePath = documentSessionManager.getFilePath();
			int lastIndexDot = filePath.lastIndexOf(".");
			int lastIndexSlash = filePath.lastIndexOf("/");
			int startIdx = lastIndexSlash + 1;
			if (startIdx < 0) {
				throw new IllegalArgumentException("invalid path : " + filePath);
			}
			
			String fileName = filePath.substring(startIdx, lastIndexDot);
			String backupPath = filePath.substring(0, startIdx) + "Backup of " + fileName + ".wbk";
			
			mIsCreateBackupBitmap = true;
			
			com.tf.thinkdroid.common.provider.RecentFilesProvider.addToRecent(this, backupPath);
			ThumbnailUtils.saveThumbnailFromPath(this, this, backupPath, DEFAULT_THUMBNAIL_WIDTH, thumbnailHeight);
		}
	}

	/**
	 * Without a document session only super runs. Otherwise the thumbnail is saved first, while
	 * the views and the native document still exist, then TTS, views and the memory monitor are
	 * torn down before super. The ALC helper, mode listeners and every registration in mReceivers
	 * are released after super.
	 */
	@Override
	protected void onDestroy() {
		
		if (documentSessionManager == null) {
			super.onDestroy();
			return;
		}
		
        saveThumbnail();
        
    	if (mWriteActionManager != null) {
    		TtsHelper ttsHelper = mWriteActionManager.getTtsHelper();
    		if(ttsHelper != null){
    			ttsHelper.destroy();
    		}
    	}

		if (writeView != null) {
			writeView.destory();
			writeView = null;
		}

		if (writeScrollView != null) {
			writeScrollView.destory();
			writeScrollView = null;
		}
		
		if (writePreviewView != null) {
		    writePreviewView.destory();
		    writePreviewView = null;
		}
		
		if (mMemoryMonitor != null) {
            mMemoryMonitor.onDestroy();
            mMemoryMonitor = null;
        }
		
		super.onDestroy();
		
		if (mALCHelper != null) {
			mALCHelper.onDestory();
			mALCHelper = null;
		}
		
		clearActionModeChangeListeners();
		
		/** Unregister all listeners */
		if (mReceivers != null) {
			// BroadcastReceivers go back to the activity, and the input-device listener goes back
			// to InputManager. Entries of any other type are ignored.
			for (Object obj : mReceivers) {
				if (obj instanceof BroadcastReceiver) {
					BroadcastReceiver receiver = (BroadcastReceiver) obj;
					unregisterReceiver(receiver);
				} else if (obj instanceof InputManager.InputDeviceListener) {
					InputManager inputManager = (InputManager) this.getSystemService(Context.INPUT_SERVICE);
					inputManager.unregisterInputDeviceListener((InputManager.InputDeviceListener) obj);
				}
			}
		}
		
		mWriteActionManager = null;
	}
	
	/**
	 * Only acts while finishing. The decrement runs on a posted runnable, after the current
	 * callback returns, and the process exits once no instance remains.
	 */
	private void killProcess() {
		if (this.isFinishing()) {
			Handler handler = new Handler();
			handler.post(new Runnable() {			
				@Override
				public void run() {
					INSTANCE_COUNT--;
					
					Log.d(TAG, "onDestory - Handler - INSTANCE_COUNT = " + INSTANCE_COUNT);					
					
					if(INSTANCE_COUNT <= 0){
						Log.d(TAG, "onDestory - Handler - INSTANCE_COUNT is 0. System.exit()");											
						System.exit(0);
					}
				}
			});
		}

    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // The ALC helper sees touch events first and can consume them before the activity does.
	    if (mALCHelper.onTouchEvent(event)) {
	        return true;
	    }
	    return super.onTouchEvent(event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		mALCHelper.onWindowFocusChanged(hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * callSuper is a one-shot bypass that is cleared and then closes directly. An unmodified
	 * document that is not new closes at once. A new but unmodified document clears mSaved and
	 * closes. Only a modified document reaches the save prompt.
	 */
	@Override
	public void finish() {
		
		if (callSuper) {
			callSuper = false;
			finishImpl();
			return;
		}

		// if there is no modified, closing goes
		if (documentSessionManager == null || !(documentSessionManager.isModified() || documentSessionManager.isNewFile())) {
			finishImpl();
			return;
		}

		mSaved = false;
		
		// if there is no modified, just closing occurs
		if (!documentSessionManager.isModified()) {
			finishImpl();
			return;
		}
		
		// do some stuff with modified. save or not
		handleFinishDialog();
	}

	/**
	 * In SDK mode with the save action hidden, the activity closes without asking. Otherwise Yes
	 * sets finishing and mSaved and performs action 9999014, so onPostSave finishes the activity
	 * once the save completes. No closes at once, and Cancel only dismisses. The dialog reference
	 * is cleared on dismiss.
	 */
	private void handleFinishDialog() {
		
		if (isSDKMode() && !getActionController().isSaveVisible()) {
			finishImpl();
			return;
		}
		
		final IWriteActionManager actionManager = mWriteActionManager;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.exit));
		String filename = "";
		if (documentSessionManager != null) {
			filename = documentSessionManager.getFilename();
			
			if(documentSessionManager.isTemplateFile()){
				// For "form.hwdt" the name shown becomes "form.word". Without a dot, lastIndexOf
				// gives -1, so the whole name is compared as the extension.
				int lastDotIndex = filename.lastIndexOf(".");
				String extension = filename.substring(lastDotIndex+1);
				
				if(extension.equalsIgnoreCase("hwdt")){
					String realFileName = filename.substring(0, lastDotIndex) + ".word";
					filename = realFileName;
				}
			}
		}

		builder.setMessage(getString(R.string.msg_ask_to_save, filename));
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finishing = true;
						mSaved = true;
						actionManager.performAction(9999014);
					}
				});
		builder.setNeutralButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finishImpl();
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});

		finishSaveDialog = builder.create();
		finishSaveDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface arg0)
			{
				finishSaveDialog = null;
			}
		});
		finishSaveDialog.show();
	}

	/**
	 * Four-button variant of the exit prompt. left_1 only dismisses, left_2 discards and closes,
	 * left_3 performs action 9999014 like Yes, and left_4, labelled auto-save, performs the same
	 * action with true. Here a "hwdt" template name is shown with ".docx".
	 */
	private void handleFinishDiglogWithSeSameSave() {
		final Dialog exitDialog = new Dialog(this);
		View view = this.getLayoutInflater().inflate(R.layout.dialog_4_buttons, null);
		
		View left_1 = view.findViewById(R.id.btn_dialog_4_buttons_left_1);
		View left_2 = view.findViewById(R.id.btn_dialog_4_buttons_left_2);
		View left_3 = view.findViewById(R.id.btn_dialog_4_buttons_left_3);
		Button left_4 = (Button) view.findViewById(R.id.btn_dialog_4_buttons_left_4);
		left_4.setText(R.string.auto_save);

		TextView msg = (TextView)view.findViewById(R.id.id_msg_dialog_4buttons);
		
		String filename = "";
		if (documentSessionManager != null) {
			filename = documentSessionManager.getFilename();
			
			if(documentSessionManager.isTemplateFile()){
				int lastDotIndex = filename.lastIndexOf(".");
				String extension = filename.substring(lastDotIndex+1);
				
				if(extension.equalsIgnoreCase("hwdt")){
					String realFileName = filename.substring(0, lastDotIndex) + ".docx";
					filename = realFileName;
				}
			}
		}
		
		msg.setText(getString(R.string.msg_ask_to_save, filename));
		
		final IWriteActionManager actionManager = mWriteActionManager;
		left_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		
		left_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				finishImpl();
			}
		});
		
		left_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				finishing = true;
				mSaved = true;
				actionManager.performAction(9999014);
			}
		});
		
		left_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				finishing = true;
				mSaved = true;
				actionManager.performAction(9999014, true);
			}
		});
		
		exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface arg0)
			{
				finishSaveDialog = null;
			}
		});
		exitDialog.setContentView(view);
		exitDialog.setTitle(R.string.exit);
		finishSaveDialog = exitDialog;

		finishSaveDialog.show();
	}
	
	/**
	 * Calls Activity.finish directly, bypassing the save checks in the overridden finish.
	 */
	private void finishImpl()
	{
		super.finish();
	}

	@Override
	public void setDocId(int docId) {
		this.docId = docId;
	}

	@Override
	public int getDocId() {
		return docId;
	}
	
	public int getOrientation() {
		return mOrientation;
	}
	
	/**
	 * Changes the existing params object in place. The margins take effect when the view is next
	 * laid out.
	 */
	public void setShowUiMainLayoutMargin(int left, int top, int right, int bottom) {
		FrameLayout mainView = (FrameLayout) findViewById(R.id.write_main_ui);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainView.getLayoutParams();
		
		params.leftMargin	= left;
		params.topMargin	= top;
		params.rightMargin	= right;
		params.bottomMargin = bottom;
	}

	/**
	 * In sync export mode, onFilterEnded only clears the saving flag and returns, so the temp-file
	 * copy and onPostSave are skipped.
	 */
	public boolean isSyncExportMode() {
		return mSyncExportMode;
	}
	
	public void setSyncExportMode(boolean mode) {
		mSyncExportMode = mode;
	}

	@Override
	public void onFilterStarted(int event, int percentage, int docId, int code)
	{
		// The native side supplies the document id when filtering starts, so the activity's id
		// matches the engine's from here on.
		setDocId(docId);
		mStatus = STATE_FILTERING;
		
		// 1: saving
		if (event == 1) {
			// For event 1 the status stays DEFAULT and the session is flagged as saving, which
			// stops handleNativeBackgroundJobOnPaused from closing the document mid-save.
			mStatus = STATE_DEFAULT;
			if (documentSessionManager != null) {
				documentSessionManager.setSaving(true);
			}
		}
		
		if (filterListener != null) {
			filterListener.onFilterStarted(event, code);
		}
		
		if (eventHandler != null) {
			eventHandler.onFilterStarted(event, code);
		}
		setFiltering(true);
	}
	
	@Override
	public void onFiltering(int event, int percentage, int currentPage, int code){
		if (filterListener != null) {
			filterListener.onFiltering(event, code);
		}
		
		// Unlike onFilterStarted, eventHandler is not null-checked here.
		eventHandler.onFiltering(event, code);
	}
	
	@Override
	public void onFilterEnded(int event, int result, int docId, int code){   
		
        int resourceId;
		
		// Always returns to DEFAULT, whatever the event or result code.
		mStatus = STATE_DEFAULT;
		
		if (filterListener != null) {
			filterListener.onFilterEnded(event);
		}
		if(isSyncExportMode()){
			documentSessionManager.setSaving(false);
			return;
		}
		
		// 0: open, 1: saving
		if (event == 0) {
			
			// Open result codes: 0 marks the document loaded (loadState 2), updates the UI and
			// stamps the author. Known failure codes pick a message, and any unknown code is
			// handled like success with no message.
			switch (code) {
				case 0:
					setLoadState(2);
					
					mWriteUIManager.handleAfterDocumentLoaded();
					eventHandler.onFilterEnded(event);
					AddAuthor();
					resourceId = 0;
					break;
	
				case 2:
					resourceId = R.string.msg_failed_to_open;
					break;
					
				case 8:
					resourceId = R.string.msg_invalid_version;
					break;
					
				case 1:
					resourceId = R.string.msg_file_not_found;
					break;
					
				case 6:
					resourceId = R.string.msg_failed_to_open;
					break;
					
				case 3:
					resourceId = R.string.msg_encryped_file;
					break;	
					
				case 4:
				    resourceId = R.string.password_Incorrect;
				    break;
				    
				case 5:
					resourceId = R.string.password_Incorrect;
					break;
					
				default:
					resourceId = 0;
					break;
			}
			
			// 0: no message to show, continue with the default UI update
			if (resourceId != 0) {
				// The error screen is started with request code 4097, and onActivityResult calls
				// finish when it returns.
				showFinishMsgDialog(getApplicationName(), getString(resourceId));
				return;
			}
			
		} else if (event == 1) {
			// The do/while(false) lets break skip the copy for code 9 or a print save while still
			// reaching the shared tail below.
			do {
				if (code == 9 || saveForPrint) {
					break;
				}
				
				// mTempSaveFilePath was set by onPreSave. The temp file is deleted and the path
				// cleared whether or not the copy succeeded.
				File sourceFile = new File(mTempSaveFilePath);
				boolean copyFailed = false;
				try {
					StoragePaths2.copyFile(sourceFile, new File(mTargetPath));
				} catch (Exception e) {
					e.printStackTrace();
					copyFailed = true;
				} finally {
					// delete temp file
					if (!sourceFile.delete()) {
						Log.w(TAG, "Failed to delete temporary file for save.");
					}
					mTempSaveFilePath = null;
				}
				
				if (copyFailed) {
					eventHandler.onFilterEnded(event);
					
					getWriteUIManager().showToastMessage(String.format(getString(R.string.msg_failed_to_save), mTargetPath));
					
					// if the file size is 0, delete the file
					File saveFile = new File(mTargetPath);
					// A copy that failed and left a zero-length target file has that file removed.
					if(saveFile.length() < 1L){
						saveFile.delete();
					}					
					return;
				}
			} while (false);

			documentSessionManager.setSaving(false);
			// Codes 10 and 11 are treated as export-only, so onPostSave leaves the document's
			// identity unchanged.
			onPostSave(code == 10 || code == 11);
		}
		
		// The status UI refresh is always posted to the handler, except on the error-dialog and
		// copy-failure returns above.
		getHandler().post(new Runnable() {	
			
			@Override
			public void run() {
				mWriteStatusManager.updateDefaultUI();
			}
		});
	}

	public boolean saveForPrint() {
		return saveForPrint;
	}
	public void setSaveForPrint(boolean saveForPrint) {
		this.saveForPrint = saveForPrint;
	}

	public String getTargetPath() {
		return mTargetPath;
	}
	
	/**
	 * Records the save target, whether it already existed, and a temp path made from the storage
	 * path plus the target's file name. For example, "/sdcard/a/b.docx" with storage "/data/x"
	 * gives "/data/x/b.docx". onFilterEnded later copies from this temp path to mTargetPath.
	 */
	public void onPreSave(String path) {
		mTargetPath = path;
		mExistsTargetPath = new File(mTargetPath).exists();
		mTempSaveFilePath = getFileStoragePath() + "/" + StoragePaths2.getFileName(path);
		
		if (mSdkConfig.isSDKInterface)
		{
			OfficeSDKBroadCastUtil.onSaveing(this);
		}
	}
	
	/**
	 * A pending after-save job runs once on the UI thread and is cleared. Export-only saves show
	 * the toast, scan and notify (unless printing, which just resets saveForPrint) and return
	 * without touching the session. A normal save retargets the session to a new path when it
	 * changed, clears the template, new and modified flags, then posts the toast, the title, an
	 * optional delayed send, and finish when finishing is set.
	 */
	public void onPostSave(final boolean isExportOnly) {
		eventHandler.onFilterEnded(1);
		
		DocumentSessionManager docSessionManager = getDocumentSessionManager();
		final AbstractWriteActivity activity = this;
		final String targetPath = mTargetPath;
		
		// Upper thread (UI)에 post해주기.
		if (mAfterSaveJob != null) {
			runOnUiThread(mAfterSaveJob);
			mAfterSaveJob = null;
		}
		
		if (isExportOnly) {
			if (!saveForPrint) {
				// UI Thread
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						getWriteUIManager().showToastMessage(String.format(getString(R.string.msg_saved_to), mTargetPath));
						MediaScanHelper.scanPath(activity, targetPath);
						if (FileTypes.isBranoniaInstalled(activity)) {
							BranoniaConnect.notifySaveCompleted(activity, targetPath);
						}
						if (LordedorActivity.mSdkConfig.isSDKInterface) {
							OfficeSDKBroadCastUtil.onSaved(activity, targetPath, targetPath);
						}
					}
				});
				com.tf.thinkdroid.common.provider.RecentFilesProvider.addToRecent(this, targetPath);
			} 
			else {
				saveForPrint = false;
			}
			return;
		}
			
		final String oldPath = docSessionManager.getFilePath();
		String filename = StoragePaths2.getFileName(targetPath);
		String displayName = filename;
		boolean isBoardFile = docSessionManager.isBoardFile();
		Intent checkBoardIntent = getIntent();
		
		// change document information
		if (!targetPath.equals(oldPath)) {
			
			/** Special handling for file board. */
			if (checkBoardIntent.getBooleanExtra("is_save_to_board", false)) {
				Intent toBoardIntent = new Intent();
				if(!DebugFlags.isEnabled()) {
					toBoardIntent.setPackage(getPackageName());
				}
				displayName = checkBoardIntent.getStringExtra("saveas_new_name");
				isBoardFile = true;
				checkBoardIntent.putExtra("file_display_name", displayName);
				
				toBoardIntent.setAction("com.tf.intent.action.ADDTO_BOARD");
				toBoardIntent.putExtras(checkBoardIntent);
				startService(toBoardIntent);
				checkBoardIntent.removeExtra("saveas_new_name");
				checkBoardIntent.removeExtra("is_save_to_board");
			} else {
				com.tf.thinkdroid.common.provider.RecentFilesProvider.addToRecent(this, targetPath);
				isBoardFile = false;
			}
			
			// replace % to %25 for URL encoding
			String encodedPath = targetPath.replace("%", "%25");
			
			AndroidDocumentSession session = 
					new AndroidDocumentSession(activity, "file://" + encodedPath);
			session.setAttribute("rawFilePath", encodedPath);
			session.start();
			
			docSessionManager.setNewDocumentSession(session);
			docSessionManager.setFileName(displayName);
			docSessionManager.setBoardFile(isBoardFile);			
			docSessionManager.setFileType(writeInterface.getFileType(this, targetPath));
			setSBeamUris();

			final String title = displayName;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.setTitle(title);
				}
			});
		} else {
			// Same path: a board file keeps the display name stored in the intent by an earlier
			// save.
			if (isBoardFile) {
				displayName = checkBoardIntent.getStringExtra("file_display_name");
			} 
		}
		docSessionManager.setTemplateFile(false);
		docSessionManager.setNewFile(false);
		docSessionManager.setModified(false);

		MediaScanHelper.scanPath(this, targetPath);

		final String toastFilename = displayName;
		final boolean toastIsBoardFile = isBoardFile;
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				saveThumbnail();
				
				if (documentSessionManager != null && !documentSessionManager.isSaveOnline()) {
					String path = targetPath;
					if (toastIsBoardFile) {
						path = toastFilename;
					}
					
					activity.getWriteUIManager().showToastMessage(String.format(
							activity.getString(R.string.msg_saved_to), path));

					getActionbarManager().setActionbarTitle(getDocumentSessionManager().getFilename());
					
					final ContextRegistry appContext = ContextRegistry.get(activity);
					// When a send was requested, it is performed one second after the save, and
					// the flag is reset so it happens only once.
					if (appContext.getBoolean("action.save.send")) {
						activity.getHandler().postDelayed(new Runnable() {
							@Override
							public void run()
							{
								if (mWriteActionManager != null) {
									mWriteActionManager.sendOriginalDocument();
								}
								appContext.put("action.save.send", new ContextValue(false));
							}
						}, 1000);
					}
					
					if (FileTypes.isBranoniaInstalled(activity)) {
						BranoniaConnect.notifySaveCompleted(activity, targetPath);
					}
					
					if (LordedorActivity.mSdkConfig.isSDKInterface) {
						OfficeSDKBroadCastUtil.onSaved(activity, oldPath, targetPath);
					}
				}
				
				// Set by the exit prompt's save choice. The activity closes only after the save
				// has been reported.
				if (finishing) {
					finishImpl();
				}
			}
		});
	}

	public String getTempSaveFilePath() {
		return mTempSaveFilePath;
	}
	public void setTempSaveFilePath(String path) {
		this.mTempSaveFilePath = path;
	}
	public void cancelFinishing() {
		finishing = false;
	}
	
	@Override
	public int getLoadState()
	{
		return loadState;
	}

	@Override
	public void setLoadState(int state)
	{
		this.loadState = state;
	}
	
	@Override
	public void onMovedBy(float dx, float dy)
	{
		// Native callbacks may arrive on a non-UI thread, so the redraw path is chosen by thread:
		// invalidate on the UI thread, postInvalidate elsewhere.
		if (isUiThread()) {
			writeView.invalidate();
		} else {
			writeView.postInvalidate();
		}
	}

	@Override
	public void onMoved() {
		if (isUiThread()) {
			writeView.invalidate();
		} else {
			writeView.postInvalidate();
		}
	}
	
	@Override
	public void onLayoutStarted(int percentage)
	{
		// eventHandler must already exist, which holds once the first onResume has run.
		setLayouting(true);		
		mStatus = STATE_LAYOUTING;	
		eventHandler.onLayoutStarted(percentage); 
	}
	
	@Override
	public void onLayouting(int percentage, boolean isUnkown) {  
		eventHandler.onLayouting(percentage, isUnkown); 		
	}
	
	@Override
	public void onLayoutEnded(int layoutResult, int percentage) {
		mStatus = STATE_DEFAULT; // should be back to default
		
		eventHandler.onLayoutEnded(layoutResult, percentage);
		
		// The thumbnail is saved after the first layout end of this activity instance, and
		// handleFindKey runs once as well, both posted to the UI thread.
		if (!mIsCreateThumbnail) {
			mIsCreateThumbnail = true;
			runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					saveThumbnail();
				}
			});
		}
		
		if (!mIsInitUI) {
			mIsInitUI = true;
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					handleFindKey();
				}
			});
		}
	}
	
	@Override
	public void onPageChanged(int currentPage) {
		eventHandler.onPageChanged(currentPage);
	}
	
	@Override
	public void onPositionSelected() {
		eventHandler.onPositionSelected(); 
	}
	
	@Override
	public void onZoomChanged()
	{
		writeView.onZoomChanged();
	}
	
	/**
	 * Marks the session modified and asks the engine for the dirty rectangle. A zero width means
	 * no region was reported, so the whole view is invalidated; otherwise the redraw is limited to
	 * that rectangle.
	 */
	@Override
	public void onDocumentModified() {
		documentSessionManager.setModified(true);
		writeInterface.getModifiedBounds(getDocType(), getDocId(), modifiedBounds);
		if (modifiedBounds.getWidth() == 0) {
			writeView.postInvalidate();
		} else {
			writeView.setInvalidRect(modifiedBounds.getLeft(), modifiedBounds.getTop(), modifiedBounds.getRight(),
					modifiedBounds.getBottom());
			writeView.postInvalidate();
		}
		
		eventHandler.onDocumentModified(); 
	}
	
	@Override
	public void onRendered() {
		
	}

	@Override
	public void onChartLoading()
	{
		documentSessionManager.setChartLoading(true);
	}
	
	@Override
	public void onChartLoaded()
	{
		documentSessionManager.setChartLoading(false);
	}
	
	@Override
	public void onDrawingCached()
	{
		eventHandler.onDrawingCached();
	}

	/**
	 * Find-highlight state captured when a search starts.
	 */
	boolean mIsDrawFindArea = false;
	@Override
	public void onFindStarted(final int initialOffset) {
		// Runs on the handler: it remembers whether highlights were drawn, hides them while the
		// search runs, and then notifies the event handler.
		getHandler().post(new Runnable(){
			@Override
			public void run() {
				mIsDrawFindArea = writeView.isDrawFineArea();
				writeView.setDrawFindArea(false);
				eventHandler.onFindStarted(initialOffset);				
			}
		});
	}
	
	@Override
	public void onFindFinished(final int order, final int total) {
		// Skipped once writeView has been destroyed. Otherwise it moves to the found range and
		// draws highlights only when at least one match exists (total > 0).
		getHandler().post(new Runnable() {	
			@Override
			public void run() {
				if (null != writeView) {
					writeInterface.goToFindRange(getDocId());
					writeView.setDrawFindArea(total > 0);
					eventHandler.onFindFinished(order, total);
				}
			}
		});
	}
	
	/**
	 * True from onReplaceStarted until onReplaceFinished is called. It is cleared at call time,
	 * before the posted UI update runs.
	 */
	protected boolean onReplace = false;
	@Override
	public void onReplaceStarted(){
		eventHandler.onReplaceStarted();
		onReplace = true;
	}

	@Override
	public void onReplaceFinished(final int order, final int total){
		getHandler().post(new Runnable() {	
			@Override
			public void run() {
				if (null != writeView) {
					writeView.setDrawFindArea(total > 0);
					eventHandler.onReplaceFinished(order, total);
				}
			}
		});
		
		onReplace = false;
	}

	
    @Override
	public void onChartInserted(int serialNumber, int drawingNumber) {
		eventHandler.onChartInserted(serialNumber, drawingNumber);
	}
    
	@Override
	public void onChartCloned(int serialNumber, int drawingNumber) {
		eventHandler.onChartCloned(serialNumber, drawingNumber);
	}
    
    @Override
    public void onShapeInserted(int serialNumber, int drawingNumber) {
		eventHandler.onShapeInserted(serialNumber, drawingNumber);
	}

    @Override
    public void onShapeChanged(int serialNumber, int drawingNumber) {
		eventHandler.onShapeChanged(serialNumber, drawingNumber);
	}
    

	@Override
	public void onShapeGrouped(int serialNumber, int drawingNumber) {
		eventHandler.onShapeGrouped(serialNumber, drawingNumber);
	}


	@Override
	public void onShapeUngrouped(int serialNumber, int drawingNumber) {
		eventHandler.onShapeUngrouped(serialNumber, drawingNumber);
	}
	
	@Override
	public void onShapeSelected(int serialNumber, int drawingNumber) {
		eventHandler.onShapeSelected(serialNumber, drawingNumber);
	}

	/**
	 * Dialog ids for onCreateDialog. Each builder is created lazily and keeps its Dialog, so later
	 * requests reuse the same instance.
	 */
	public static final int DIALOG_ZOOM_LIST = 0x101;
	public static final int DIALOG_GOTO = 0x102;
	private ZoomList zoomListDialogBuilder;
	private Goto gotoDialogBuilder;

	@Override
	protected Dialog onCreateDialog(int id, Bundle state) {
		switch (id) {
		case DIALOG_ZOOM_LIST: {
			if (zoomListDialogBuilder == null) {
				zoomListDialogBuilder = new ZoomList(this);
			}
			return zoomListDialogBuilder.getDialog();
		}

		case DIALOG_GOTO: {
			if (gotoDialogBuilder == null) {
				gotoDialogBuilder = new Goto(this);
			}
			return gotoDialogBuilder.getDialog();
		}
		}

		return null;
	}

	public void setActiveActionMenu(Menu menu) {
		this.mActiveActionMenu = menu;
	}

	public Menu getActiveActionMenu() {
		return mActiveActionMenu;
	}
	
	public int getActionMode() {
		return mActionMode;
	}

	/**
	 * Listeners receive the old and new modes before the field changes. Setting the current mode
	 * again notifies nobody.
	 */
	public void setActionMode(int actionMode) {
		if (mActionMode != actionMode) {
    		for (int i = 0; i < actionModeChangeListeners.size(); i++)
    		{
    			ActionModeChangeListener listener = actionModeChangeListeners.get(i);
    			listener.onActionModeChanged(mActionMode, actionMode);
    		}
		}
		mActionMode = actionMode;
	}
	
	/**
	 * Strong references; onDestroy clears the list.
	 */
	private ArrayList<ActionModeChangeListener> actionModeChangeListeners = new ArrayList<ActionModeChangeListener>();
	
	public void addActionModeChangeListener(ActionModeChangeListener listener) {
		actionModeChangeListeners.add(listener);
	}
	
	public void clearActionModeChangeListeners() {
		if (actionModeChangeListeners != null) {
			actionModeChangeListeners.clear();
		}
	}
	

	@Override
	public boolean onPrepareOptionsMenu(IActionbarManager menu) {
		return mWriteUIManager.onPrepareOptionsMenu(menu);
	}
	
	public IWriteUIManager getWriteUIManager() {
		return mWriteUIManager;
	}

	public IWriteActionManager getWriteActionManager() {
		return mWriteActionManager;
	}
	
	public IWriteStatusManager getWriteStatusManager() {
		return mWriteStatusManager;
	}
	
	/**
	 * Performs the action immediately as a side effect and returns null.
	 */
	@Override
    public Action getAction(int actionId) {
        mWriteActionManager.performAction(actionId);
        return null;
    }
	
    /**
     * Every menu id gets the same action manager as its click listener.
     */
    @Override
    public MenuItem.OnMenuItemClickListener getMenuClickListener(int menuId) {
        return mWriteActionManager;
    }
    
    /**
     * Returns whether the software keyboard can be handled or not.
     */
    public boolean softKeyboardAvailable() {
    	return !hasAttachedKeyboardDevice();
    }
    
    /** 
     * Hides the software keyboard.
     * @param hasFocus WriteView가 Focus를 가졌는지 여부
     */
    @Override
    public void hanldeSoftKeyboard(boolean hasFocus) {
    	hideSoftKeyboard();
    }
    
    /**
     * Shows the software keyboard.
     */
    public void showSoftKeyboard() {
    	showSoftKeyboard(null);
    }
    
    /**
     * Shows the software keyboard and do the post job.
     */
    public void showSoftKeyboard(final Runnable postJob) {
    	// Don't show the keyboard when an external keyboard is attached
		if (!softKeyboardAvailable()) {
			if (postJob != null) {
				runOnUiThread(postJob);
			}
			return;
		}
    	      
      // Captures the view now, so the callbacks act on this view even if the field changes later.
      final WriteView view = writeView;
      final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      runOnUiThread(new Runnable() {
          @Override
          public void run() {
              SoftKeyboardResultReceiver.PostJob job =
                      new SoftKeyboardResultReceiver.PostJob() {
					@Override
					public void run(int resultCode, Bundle resultData) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								view.stopScroll();
								writeInterface.moveToDotOrMark(getDocId(), true);
				    			view.postInvalidate();
				    			
				    			if (postJob != null) {
									postJob.run();
								}
							}
						};
						
						switch(resultCode) {
						case InputMethodManager.RESULT_SHOWN:
							view.postScroll(runnable);
							break;
						case InputMethodManager.RESULT_UNCHANGED_SHOWN:
							imm.restartInput(view);
							runnable.run();
							break;
						}
					}
				};
				InputMethodUtil.showSoftInput(imm, view, 0,
						new SoftKeyboardResultReceiver(getHandler(), job));
			}
		});
    }
  
    /**
     * The flag is static, so it is shared by all instances of this activity class.
     */
    protected void setShowingKeyboard(boolean showing) {
		AbstractWriteActivity.mShowingKeyboard = showing;
	}
    
    /**
     * 현재 소프트 키보드가 올라와 있는지 또는 아닌지를 가져옴
     * @return true : 소프트 키보드가 올라와 있음
     * 			false : 소프트 키보드가 안 올라와 있음
     */
    public boolean isShowingKeyboard() {
    	return mShowingKeyboard;
    }
    
    protected static boolean mShowingKeyboard;
    
	/**
	 * Runs on the UI thread and does nothing if writeView is gone, in which case postJob is
	 * dropped. A successful hide defers postJob to the result receiver and the view's postScroll.
	 * When the hide returns false, meaning the keyboard was not shown, postJob runs immediately.
	 * The showing flag is cleared either way.
	 */
	public void hideSoftKeyboard(final Runnable postJob) { 
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SoftKeyboardResultReceiver.PostJob job =
						new SoftKeyboardResultReceiver.PostJob() {
						@Override
						public void run(int resultCode, Bundle resultData) {
							// wait last keyboard effect
							if (postJob != null && writeView != null) {
								writeView.postScroll(postJob);
							}
						}
					};
					
					if (writeView != null) {
						 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				         boolean success =
				             imm.hideSoftInputFromWindow(writeView.getWindowToken(), 0,
				            		 new SoftKeyboardResultReceiver(writeView.getHandler(), job));
				         setShowingKeyboard(false);
				         if (!success && postJob != null) {
				        	 writeView.postScroll(null);
				        	 postJob.run();
				         }
					}			
			}
		});
    }
    
    public void hideSoftKeyboard() {
		hideSoftKeyboard(null);
	}
	
    /**
     * Tries to hide first; if nothing was hidden, the keyboard is shown instead.
     */
    public void toggleSoftInput() {
       InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
       boolean success = imm.hideSoftInputFromWindow(writeView.getWindowToken(), 0);
       if (!success) {
           showSoftKeyboard();
       }
    }
    
    // Proxy methods.
	public WriteView getWriteView() {
		return writeView;
	}
	
	/**
	 * Returns an empty string while no document session exists.
	 */
	public String getFileName() {
		if (documentSessionManager == null) return "";
		return documentSessionManager.getFilename();
	}
	
	public DocumentSessionManager getDocumentSessionManager() {
		return documentSessionManager;
	}
	
    /**
     * Receives the result from color editing activity.
     * 
     * @param actionId
     * @param resultCode
     * @param data
     */
	@Override
	public void changeColor(int actionId, int resultCode, Intent data) {

		int color = data.getIntExtra("color", -1);
		mWriteActionManager.performAction(actionId, color);
	}

	/**
	 * The hidden flag is cleared first because this runs before onResume, which reads it. Request
	 * 9999065 passes activation, 4097 (the error screen) finishes the activity, and all other
	 * requests go to the action manager.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// clear hidden flag
		mActivityHided = false;

		switch (requestCode)
		{
		case 9999065:
			mActivationStatus = ACTIVATION_PASSED;
			break;
			
		case 4097:
			finish();
			break;

		default:
			mWriteActionManager.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void performAction(int actionId, Object data) {
		mWriteActionManager.performAction(actionId, data);
	}

	/**
	 * Set through SetActivityHided when another screen is opened on purpose. It makes onPause skip
	 * native job handling and onResume skip the in-place layout restart.
	 */
	protected boolean mActivityHided;
	
	public void setDragNDrop(boolean val) { dragNDrop = val; }
	
	public void setFittedZoomStatus(boolean isFittedZoom) {
		mIsFittedZoom = isFittedZoom;
	}
	
	public boolean isFittedZoom() {
		return mIsFittedZoom;
	}
	
	/**
	 * Runs the launch search once, with mode 3 for the native find, then re-enters the current
	 * page and redraws. An empty or missing key does nothing.
	 */
	protected void handleFindKey() {
		if (null != mFindKey && !mFindKey.isEmpty()) {
			writeInterface.find(getDocId(), mFindKey, false, false, 3);
			int currentPage = writeInterface.getCurrentPage(getDocId());
			writeInterface.changePage(getDocId(), currentPage);
			writeView.invalidate();
		}
	}
	
	public boolean isReadyNativeView() {
		return mReadyNativeView;
	}
	public void setReadyNativeView(boolean val) {
		mReadyNativeView = val;
	}
	
	public void setAfterSaveJob(Runnable job) {
		mAfterSaveJob = job;
	}
	
	protected boolean isToggleFullScreenByBackKey() {
		return true;
	}
	
	/**
	 * Only ever leaves full-screen mode; it never enters it.
	 */
	public void handleFullScreenMode() {
		if (isFullScreenMode()) {
			setFullScreenMode(false);
		}
	}
	
	public WriteInterface getWriteInterface() {
		return writeInterface;
	}
	
	@Override
	public int getTotalPageCount() {
  		return mTotalPageCount;			
  	}
  	
	/**
	 * -1 until the engine reports the page count, which keeps onFlingUp from advancing.
	 */
	private int mTotalPageCount = -1;
	@Override
	public void setTotalPageCount(int nTotalPageCount)
	{
		mTotalPageCount = nTotalPageCount;
	}

	/**
	 * Always starts the error screen from the UI thread, so it can be called from native callback
	 * threads.
	 */
	public void showFinishMsgDialog(final String titleMsg, final String msg) {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent resultIntent = IntentUtils.createErrorIntent(titleMsg, msg, null, AbstractWriteActivity.this);
				IntentUtils.startActivityForResult(AbstractWriteActivity.this, resultIntent, 4097);
			}
		});
	}
	
	public void setActionBarProgressIndicator (boolean bisEnable)  {
		getActionbarManager().setProgressIndicatorVisibility(bisEnable, getResources().getConfiguration().orientation);
	}
		
	/**
	 * Returns false without a session, for new files, for files opened from the cache extra, and
	 * for file types 6 and 7. A template qualifies only with the "hwdt" extension, so "a.dotx" as
	 * a template gives false. All other files give true.
	 */
	public boolean canMakeThumbnail() {
		if (documentSessionManager == null || 
				documentSessionManager.isNewFile() || 
				getIntent().getBooleanExtra("is_cache_file", false)) {
			return false;
		} else if (documentSessionManager.getFileType() == 6 ||
					documentSessionManager.getFileType() == 7) {
			return false;
		} else if (documentSessionManager.isTemplateFile()) {
			String filename = documentSessionManager.getFilename();
			String ext = filename.substring(filename.lastIndexOf('.') + 1);
			return ext.equals("hwdt");
		} else {
			return true;
		}
	}

	public boolean canMakeThumbnailOnDestory() {
		if (documentSessionManager == null || 
				documentSessionManager.isNewFile()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns null while drawing is stopped. After saveBackupThumbnail, the cached bitmap is
	 * returned once and the flag cleared. Otherwise page 0 is rendered into a new ARGB bitmap, and
	 * a copy is kept as the next backup. Non-positive sizes render nothing, and file type 0 always
	 * yields null even after rendering.
	 */
	@Override
	public Bitmap getThumbnail(int width, int height)
	{
		if (mIsStopDrawingView) {
			return null;
		}
		
		if (mIsCreateBackupBitmap && mBackupBitmap != null) {
			mIsCreateBackupBitmap = false;
			return mBackupBitmap;
		}
		
		Bitmap bitmap = null;
		
		if (width > 0 && height > 0)
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			writeInterface.drawPage(getDocId(), bitmap, 0, width, height);
			mBackupBitmap = Bitmap.createBitmap(bitmap);
		}
		
		if (documentSessionManager.getFileType() == 0) {
			return null;
		} 
		
		return bitmap;
	}
	
    @Override
    public String getApplicationName()
	{
		return this.getString(R.string.tfwrite);
	}
    
    /**
     * A new intent closes the current document and swaps the intent, then relaunches through
     * requestRelaunch instead of reopening in place.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        closeCurrentDocument();
        setIntent(intent);
        requestRelaunch(intent, 0);
    }
    
    /**
     * Finishes, then schedules the intent 500 ms later through AlarmManager. The posted runnable
     * only logs a stack trace.
     */
    protected void requestRelaunch(final Intent intent, final int code)
    {
    	finish();
    	redirectIntent(intent, 500, code);
    	getHandler().post(new Runnable() {
    		@Override
    		public void run() {
    			Log.d(AbstractWriteActivity.TAG, "requestRelaunch. system.exit", new Throwable());
    		}
    	});
    }
    
    protected void redirectIntent(Intent intent, long delay, int code)
    {
        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pending = PendingIntent.getActivity(
                this, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // FLAG_UPDATE_CURRENT means a pending intent with the same request code has its extras
        // replaced by this intent's.
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pending);
    }
    
    /**
     * When a document is already loading or loaded, it only re-registers this activity with the
     * native interface and returns true. Otherwise it resets the id, sets loadState 1, and builds
     * the session and DocumentSessionManager from the intent. It returns false after finishing on
     * a missing intent, a missing name or an out-of-folder new-file path, and it throws for any
     * non-file scheme. Document info is then cached on a background thread.
     */
    protected boolean openNewDocument()
    {
		if (getLoadState() != 0) {
			NativeInterface nativeInterface = NativeInterface.getInstance();
			if (nativeInterface != null) {
				nativeInterface.setActiveDocument(this);
			}
			
			return true;
		}
		
		setDocId(-1);
		setLoadState(1);
		
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return false;
		}
		
		String scheme = intent.getScheme();
		String filename = IntentUtils.getFileName(getContentResolver(), intent);
		// The session object is built before the scheme check, so a non-file URI still replaces
		// session before the exception is thrown.
		session = new AndroidDocumentSession(this, intent.getDataString());

		if (!"file".equals(scheme)) {
			throw new IllegalArgumentException("Unexpected scheme: " + scheme);
		}
		
		String rawFilePath = intent.getData().getPath();
		boolean isBoardFile = intent.getBooleanExtra("isBoardFile", false);
		if (isBoardFile) {
			filename = intent.getStringExtra("file_display_name");
		}
		
		if(filename == null){
			finish(); // filename == null
			return false;
		}
		
		boolean isNewFile = intent.getBooleanExtra("newfile", false);
		File rawFile = new File(rawFilePath);
		
		if (isNewFile && !rawFile.exists()) {
			String savePath = StoragePaths2.getStoragePath(this);
			rawFilePath = savePath + "/" + filename;
			rawFile = new File(rawFilePath);
			
			// Rejects a name that resolves outside the storage folder, such as "../x.docx", before
			// anything is created.
			if (!isInsideDirectory(new File(savePath), rawFile)) {
				finish();
				return false;
			}
			
			InputStream is = null;
			OutputStream os = null;
			
            try {
                rawFile.createNewFile();

                is = getResources().openRawResource(R.raw.blank_docx);
                os = new FileOutputStream(rawFile);
                
				// The blank document is copied in 40 KB chunks. Because the loop condition is >=
				// 0, a zero-length read writes nothing and continues. On IOException the partial
				// file is removed.
				byte[] buffer = new byte[40960];
				
				int len = is.read(buffer);
				while (len >= 0) {
					os.write(buffer, 0, len);
					len = is.read(buffer);
				}
            } catch (IOException e) {
                e.printStackTrace();
                
                if(rawFile.exists()) {
                    rawFile.delete();
                }
            }
			finally
			{
				if( is != null ) {
	        		try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	        	}
				
				if( os != null ) {
	        		try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	        	}
			}
		}
		
		session.setAttribute("rawFilePath", rawFilePath);
		session.start();
		
		documentSessionManager = new DocumentSessionManager(this, writeInterface, this, session,
				new Handler());
		// The SDK error mode and listener apply only when set before the open.
		if(isSdkErrorHandling){
			documentSessionManager.setErrorHandling(isSdkErrorHandling);
			documentSessionManager.setErrorListener(mErrorListener);
		}
		// If we need to create a new file due to the templates
		boolean isTemplateFile = false;
		// Without a dot, lastIndexOf gives -1, so the whole name becomes the extension.
		String ext = filename.substring(filename.lastIndexOf('.') + 1);
		if ((intent.getBooleanExtra("templatefile", false) || ext.equals("hwdt"))) {
			isTemplateFile = true;
		}
		
		if (isNewFile || isTemplateFile) {
			String number = checkNewFileNumber();
			if (number != null) {
				String basename = filename.substring(0, filename.lastIndexOf('.'));
				filename = basename + number + "." + ext;
			}
		}
		
		documentSessionManager.setFileName(filename);
		documentSessionManager.setNewFile(isNewFile);
		documentSessionManager.setModified(false);
		documentSessionManager.setChartLoading(false);
		documentSessionManager.setSaving(false);
		documentSessionManager.setEncoding(encoding);
		documentSessionManager.setOnlineFile(intent.getBooleanExtra("isOnlineFile", false));
		documentSessionManager.setTemplateFile(isTemplateFile);
		documentSessionManager.setBoardFile(isBoardFile);
		String filePath = getIntent().getStringExtra("local_contenturi_realpath");
		documentSessionManager.setCachedFileRealpath(filePath);
		Bundle extras = getIntent().getExtras();
		boolean isCachedFile = false;
		if (extras != null) {
			Uri originalUri = (Uri) extras.get("originaluri");
			// A file counts as cached when its original URI uses the content scheme and its path
			// does not contain "file".
			if (originalUri != null && "content".equals(originalUri.getScheme()) && !originalUri.getPath().contains("file")) {
				isCachedFile = true;
			}
		}
		documentSessionManager.setCachedFile(isCachedFile);
		
		// 2: backup file type
		String backupExtension = PathUtils.getSuffix(2);
		boolean isBackupFile = false;
		
		if (backupExtension != null) {
			// The comparison ignores case, so "Backup of a.WBK" matches a lowercase suffix.
			isBackupFile = filename.toLowerCase().endsWith(backupExtension.toLowerCase()); 
		}
		
		documentSessionManager.setBackupFile(isBackupFile);

		setTitle(filename);
		
		// Doc. type, Number Of Page 정보 캐쉬해 두기.
		new Thread(new Runnable() {
		   @Override
		   public void run() {
		      if (documentSessionManager != null) {
		    	  documentSessionManager.loadAndCacheDocumentInfo();
		      }
		   }
		}).start();
		
		return true;
	}
    
	/**
	 * Canonical paths resolve ".." and links before the comparison. A separator is appended so
	 * that "/data/app2/x" is not accepted for "/data/app". Any IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
    
	/**
	 * Closes the native document, ends the session (AndroidDocumentSession through end(true)), and
	 * clears the encoding and the manager.
	 */
	protected void closeCurrentDocument() {
		writeInterface.close(this);
		
		// Clear session
		if (session != null)
		{
			if (session instanceof AndroidDocumentSession)
			{
				((AndroidDocumentSession) session).end(true);
			}
			else
			{
				session.end();
			}
			
			session = null;
			encoding = null;
		}
		
		documentSessionManager = null;
	}
	
	@Override
	public void onUndoRedo(boolean undo, int docId)
	{
		eventHandler.onUndoRedo(undo, docId);
	}
	
	@Override
	public void onPasted()
	{
		eventHandler.onPasted();
	}
	
	@Override
	public void onHyperlinkRemoved()
	{
		eventHandler.onHyperlinkRemoved();
	}

	@Override
	public boolean isLayouting() {
		return isLayouting;
	}

	@Override
	public void setLayouting(boolean isLayouting) {
		this.isLayouting = isLayouting;
	}
	
	public boolean isFiltering() {
		return isFiltering;
	}

	public void setFiltering(boolean isFiltering) {
		this.isFiltering = isFiltering;
	}
	
	public boolean isOnPause() {
		return isPauseState;
	}
	
	/**
	 * A fixed_dpi resource of 0 leaves the display resolution at its default.
	 */
	protected void setCommonConfigurations() {
		// Configure a fixed DPI.
		int fixedDpi = getResources().getInteger(R.integer.fixed_dpi);
		if (fixedDpi != 0) {
			com.tf.common.awt.DisplayResolution.setFixedDpi(fixedDpi);
		}
	}
	
	public boolean useActionbarManager() {
		return true;
	}
    
    public boolean useSPopup() {
        return true;
    }
    
	public boolean useFormatToolbar() {
		return true;
	}
    
	public boolean useCaretView() {
		return false;
	}
	
	public boolean useCustomProgressDialog() {
		return false;
	}
	
    public void onPostFilterStarted() {
    	getActionbarManager().hideActionbarItems();
    	setActionBarProgressIndicator(true);
    }
    
    public void onPostFilterEnded() {
    	setActionBarProgressIndicator(false);
    	getActionbarManager().showActionbarItems();
    }

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Generic motion events, such as mouse hover, update the last pointer position before
		// normal dispatch.
		mHoverX = event.getX();
		mHoverY = event.getY();
		return super.dispatchGenericMotionEvent(event);
	}

	/**
	 * Alt+A (without Ctrl or Shift) toggles focus between the document and the action-bar home
	 * item. Tab outside the document moves focus forward. When forward search wraps back to the
	 * document, focus goes to the TTS stop button while speech is playing, otherwise to the home
	 * item. All other keys use the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Alt+A moves the focus between the document and the action bar
			if (!event.isCtrlPressed() && !event.isShiftPressed() && event.isAltPressed()
					&& event.getKeyCode() == KeyEvent.KEYCODE_A) {
				if (!writeView.isFocused()) {
					writeView.requestFocus();
				} else {
					View homeItem = getActionbarManager().findActionbarHomeItem();
					if (homeItem != null) {
						homeItem.requestFocus();
					}
				}
				return true;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_TAB && !writeView.hasFocus()) {
				View nextView = getCurrentFocus().focusSearch(View.FOCUS_FORWARD);
				View ttsStopButton = findViewById(R.id.write_text_to_speech_stop_button);
				if (!nextView.equals(writeView)) {
					if (ttsStopButton.isHovered()) {
						ttsStopButton.setHovered(false);
					}
					nextView.setFocusable(true);
					nextView.setFocusableInTouchMode(true);
					nextView.requestFocus();
					return true;
				}
				View homeItem = getActionbarManager().findActionbarHomeItem();
				if (ttsStopButton != null && mWriteActionManager.getTtsHelper().isSpeaking()) {
					ttsStopButton.requestFocus();
					ttsStopButton.setHovered(true);
					return true;
				}
				if (homeItem != null) {
					homeItem.requestFocus();
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public IDocPassword getPasswordDialog() {
		return new PasswordDialog(this);
	}

	public SelectionHandler createSelectionHandler() {
		return new SelectionHandler(this, getWriteView());
	}

	/**
	 * Reads the theme's text selection handle drawable.
	 */
	public Drawable getCaretHandlerImage() {
		return getTheme().obtainStyledAttributes(new int[] { android.R.attr.textSelectHandle }).getDrawable(0);
	}

	public InputMethodManager getInputMethodManager() {
		return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public ClipboardManager getClipboardManager() {
		return (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * Open stores the chosen encoding and reopens the file through the native engine using the
	 * session's raw path and work folder, then writes the encoding file; initEncodingFile also
	 * runs unless keepEncoding is set. Cancel deletes the document cache and finishes. Both do
	 * nothing once the session is gone.
	 */
	public void showTextEncodingDialog(final FileRoBinary roBinary, final WriteDocument document) {
		WriteTextEncodingDialog.show(this, roBinary, false, new WriteTextEncodingDialog.Callback() {
			@Override
			public void open(String encoding, boolean keepEncoding) {
				if (documentSessionManager == null) {
					return;
				}
				if (roBinary != null) {
					documentSessionManager.resetRoBinary();
				}
				AbstractWriteActivity.this.encoding = encoding;
				String rawFilePath = (String) session.getAttribute("rawFilePath");
				writeInterface.open(document, rawFilePath, null,
						documentSessionManager.getFileType(),
						AbstractWriteActivity.this.encoding, session.getWorkDirPath() + "/", true);
				documentSessionManager.writeDocumentInfo();
				if (keepEncoding) {
					WriteMaintainEncodingUtils.writeEncodingFile(session, encoding);
					return;
				}
				WriteMaintainEncodingUtils.writeEncodingFile(session, encoding);
				WriteMaintainEncodingUtils.initEncodingFile(session);
			}

			@Override
			public void cancel() {
				if (documentSessionManager == null) {
					return;
				}
				if (roBinary != null) {
					documentSessionManager.resetRoBinary();
				}
				documentSessionManager.deleteDocumentCache();
				finish();
			}
		});
	}

	public void showInvalidHyperlinkMsg(String address) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.write_mas_invalid_hyperlink_address));
		builder.setPositiveButton(getString(R.string.ok), null);
		builder.create().show();
	}
    
    /**
     * The resource values are percentages: 150 becomes 1.5, which the percent format shows as
     * "150%". A tap applies the zoom at that index; runtime errors are ignored, and the dialog is
     * always dismissed.
     */
    class ZoomList implements DialogInterface.OnClickListener {
		Activity activity;
		private Dialog dialog;
		private float[] zoomValues;

		ZoomList(Activity activity) {
			this.activity = activity;
			int[] percentValues = activity.getResources().getIntArray(R.array.write_zoom_values);
			int valueCount = percentValues.length;
			zoomValues = new float[valueCount];
			for (int i = 0; i < valueCount; i++) {
				zoomValues[i] = percentValues[i] / 100f;
			}
		}

		Dialog getDialog() {
			if (dialog == null) {
				String[] items = new String[zoomValues.length];
				NumberFormat percentFormat = NumberFormat.getPercentInstance();
				
				for (int i = items.length - 1; i >= 0; i--) {
					items[i] = percentFormat.format(zoomValues[i]);
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.write_title_select_zoom);
				builder.setItems(items, this);
				dialog = builder.create();
			}
			return dialog;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				float zoom = zoomValues[which];
				writeInterface.changeZoom(getDocId(), getDocType(), zoom);
			} catch (RuntimeException e) {
				// ignore
			} finally {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Numeric input of at most 256 characters. A 1-based page is converted to a 0-based one, so
	 * "3" goes to page index 2. Empty or unparseable input is ignored.
	 */
	class Goto implements DialogInterface.OnClickListener {
		Activity activity;
		private Dialog dialog;

		Goto(Activity activity) {
			this.activity = activity;
		}

		Dialog getDialog() {
			if (dialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				View layout = activity.getLayoutInflater().inflate(R.layout.write_goto_layout, null);
				EditText gotoText = (EditText) layout.findViewById(R.id.write_goto_input);
				gotoText.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter filter = new InputFilter.LengthFilter(256);
				gotoText.setFilters(new InputFilter[] { filter });
				gotoText.setText("");
				gotoText.setSelectAllOnFocus(true);
				builder.setTitle(R.string.write_title_goto);
				builder.setView(layout);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.setPositiveButton(android.R.string.ok, this);
				dialog = builder.create();
			}
			return dialog;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			EditText gotoInput = (EditText) ((Dialog) dialog).findViewById(R.id.write_goto_input);
			gotoInput.selectAll();
			String input = gotoInput.getText().toString();

			try {
				int page = Integer.parseInt(input);
				writeInterface.changePage(getDocId(), page - 1);
			} catch (Exception e) {
				return;
			}
		}
	}
	
	public void handleOpenPasswordDocument(WriteDocument document, String filePath, int fileType, String encoding) {
		
	}

	public void setErrorHandling(boolean isErrorHandling) {
		isSdkErrorHandling = isErrorHandling;
	}
	public boolean isSdkErrorHandling() {
		return isSdkErrorHandling;
	}
	
	public void setSdkErrorListener(IWriteErrorListener sdkErrorListener) {
    	mErrorListener = sdkErrorListener;
    }
	
	protected boolean isSdkErrorHandling = false;
	protected String mTempSaveFilePath = null;
	private boolean saveForPrint = false;
	public abstract com.tf.thinkdroid.common.spopup.ActionPerformer createActionPerformer();
	public void handleFinderViewEditTextFocusChanged(boolean hasFocus) {
	}
	
	/**
	 * Sets the low-memory flag. During filtering it asks the engine to stop, returns to NONE and
	 * deletes any temp save file. During layout it stops the background job, marks it for restart
	 * and falls through to the default branch's gc. All paths end in System.gc.
	 */
	@Override
	public void onLowNativeMemory() {
		int status = this.mStatus;
		this.mIsLowMemory = true;
       switch(status) {
          case AbstractWriteActivity.STATE_FILTERING: 
             writeInterface.requestStopFiltering(getDocType(), getDocId());
             this.mStatus = AbstractWriteActivity.STATE_NONE;  
             System.gc();
             getHandler().post(new Runnable() {
                @Override
                public void run() {
					if (!isFinishing() && !getAPILevel().isActivityDestroyed()) {
						return;
					}
                }
            });
             
             if (mTempSaveFilePath != null) {
     			File tempFile = new File(mTempSaveFilePath);
     			tempFile.delete();
     		}
             break;
          case AbstractWriteActivity.STATE_LAYOUTING: 
             writeInterface.stopBackgroundJob(this);
             isLayoutStopped = true;
             this.mStatus = AbstractWriteActivity.STATE_DEFAULT; 
             
          default:
        	System.gc();
             getHandler().post(new Runnable() {
                @Override
                public void run() {
					if (!isFinishing() && !getAPILevel().isActivityDestroyed()) {
						return;
					}
                }
            });
       }
    }
	
	/**
	 * Use full WriteView instead of proxy view
	 * @return true
	 */
	public boolean isUseSingleHandler()
	{
		return true;
	}
	
	public boolean isUseAutoFit()
	{
		return true;
	}
	
	public WriteMemoryMonitor getMemoryMonitor() {
		return mMemoryMonitor;
	}

	/**
	 * A plain substring test on the path; null gives false.
	 */
	public boolean isExternalSdPath(String path) {
		if (path == null) {
			return false;
		}
		return path.contains("/extSdCard") || path.contains("/external_SD");
	}

	/**
	 * Writes sourcePath to targetPath through the media content resolver. An existing target file,
	 * or an empty target folder, has its media rows deleted, and if it still exists, a row is
	 * inserted and deleted again. A folder that still exists throws IOException. A fresh files row
	 * is then inserted and the data copied in 16 KB chunks. Errors are printed and rethrown, and
	 * the streams are closed in finally.
	 */
	public void handleAfterSaveExternalSdPath(String targetPath, String sourcePath) throws IOException {
		BufferedInputStream bis = null;
		OutputStream os = null;
		BufferedOutputStream bos = null;
		FileInputStream fis = null;
		try {
			File file = new File(targetPath);
			MediaUris mediaFile = new MediaUris(getContentResolver(), file);
			String[] children;
			if (file.exists() && mediaFile.file.exists()
					&& (!mediaFile.file.isDirectory() || (children = mediaFile.file.list()) == null || children.length <= 0)) {
				String[] selectionArgs = { mediaFile.file.getAbsolutePath() };
				mediaFile.resolver.delete(mediaFile.filesUri, "_data=?", selectionArgs);
				if (mediaFile.file.exists()) {
					ContentValues values = new ContentValues();
					values.put("_data", mediaFile.file.getAbsolutePath());
					mediaFile.resolver.insert(mediaFile.imagesUri, values);
					mediaFile.resolver.delete(mediaFile.filesUri, "_data=?", selectionArgs);
				}
				mediaFile.file.exists();
			}
			if (mediaFile.file.exists() && mediaFile.file.isDirectory()) {
				throw new IOException("File exists and is a directory.");
			}
			String[] selectionArgs = { mediaFile.file.getAbsolutePath() };
			mediaFile.resolver.delete(mediaFile.filesUri, "_data=?", selectionArgs);
			ContentValues values = new ContentValues();
			values.put("_data", mediaFile.file.getAbsolutePath());
			Uri uri = mediaFile.resolver.insert(mediaFile.filesUri, values);
			if (uri == null) {
				throw new IOException("Internal error.");
			}
			os = mediaFile.resolver.openOutputStream(uri);
			bos = new BufferedOutputStream(os);
			fis = new FileInputStream(sourcePath);
			bis = new BufferedInputStream(fis);
			
			byte[] buf = new byte[16384];
			int read;
			while ((read = bis.read(buf, 0, 16384)) != -1) {
				bos.write(buf, 0, read);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isDocOpened() {
		return mDocOpened;
	}

	public void setDocOpened(boolean opened) {
		mDocOpened = opened;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getEncoding() {
		return encoding;
	}

	public void cancelToast() {
		if (mWriteUIManager != null) {
			mWriteUIManager.cancelToast();
		}
	}

	/**
	 * Cancels the previous toast before showing the new one, so messages replace each other
	 * instead of queueing. Off the UI thread, the work is posted to the handler.
	 */
	public void showToastMessage(final String message) {
		if (isUiThread()) {
			if (mToast != null) {
				mToast.toast.cancel();
				mToast = TimedToast.makeText(this, message, Toast.LENGTH_SHORT);
				mToast.show();
				return;
			}
			mToast = TimedToast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.show();
			return;
		}
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.toast.cancel();
					mToast = TimedToast.makeText(AbstractWriteActivity.this, message, Toast.LENGTH_SHORT);
					mToast.show();
					return;
				}
				mToast = TimedToast.makeText(AbstractWriteActivity.this, message, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	/**
	 * When the window is not normal and the root view measures exactly the screen size, the window
	 * state is checked again. A debounced size message is then scheduled.
	 */
	public void onSizeChanged() {
        if (mActivityRootView != null && !SamsungUtils.isNormalWindow()) {
      	  float[] screenSize = DisplayUtils.getScreenSize(this);
      	  if (mActivityRootView.getMeasuredWidth() == screenSize[0] &&
            	  mActivityRootView.getMeasuredHeight() == screenSize[1]) {
      		  
      		  View foundWriteView = this.findViewById(R.id.write_view);
      		  
      		  if (foundWriteView != null) {
      			  SamsungUtils.checkWindowState(this, foundWriteView);
      		  }
      	  }
        }
        mMessageHandler.removeMessages(MESSAGE_ON_SIZE_CHANGED);
        mMessageHandler.sendEmptyMessageDelayed(MESSAGE_ON_SIZE_CHANGED, 400);
	}
    /**
     * Adapts ResultReceiver to a PostJob. Results arrive on the handler given to the constructor,
     * and the job must be non-null because onReceiveResult calls it unconditionally.
     */
    public static class SoftKeyboardResultReceiver extends ResultReceiver {
    	
        /**
         * Execute job after the result received
         */
        private PostJob mJob;

        /** 
         * Create a new SoftKeyboardResultReceiver to receive results.
         * 
         * @param handler
         */
        public SoftKeyboardResultReceiver(Handler handler, PostJob job) {
           super(handler);
           mJob = job;
        }

        /**
         * Called when a result is delivered to the target.
         */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			mJob.run(resultCode, resultData);
		}

        public static interface PostJob {
        	public void run(int resultCode, Bundle resultData);
        }
    }
    
    public interface IWriteErrorListener {
		void onErrorCode(int errorCode);
	}
    
    public void setShowZoomToastState(boolean state) {
    	mIsShowZoomToast = state;
    }
    
    /**
     * Drops every message once the activity is finishing or destroyed. Every message code
     * currently returns false.
     */
    private class MessageCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
	        if (isFinishing() || getAPILevel().isActivityDestroyed()) {
	        	return false;
	        }
	        
			switch (msg.what) {
			case MESSAGE_ON_SIZE_CHANGED:
				return false;

			default:
				return false;
			}
		}
    }
    
	Handler mMessageHandler = new Handler(Looper.getMainLooper(), new MessageCallback());
	
	/**
	 * Routes the system low-memory signal into the same native handling as a native low-memory
	 * callback.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		this.onLowNativeMemory();
		Log.d("PH", "Called onLowMemory()");
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.d("PH", "Called onTrimMemory(" + level + ")");
	}
	
	public boolean isLowMemory() {
		return mIsLowMemory;
	}
	
	public void showLowMemoryDlg() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(AbstractWriteActivity.this);
		builder.setMessage(getResources().getString(R.string.msg_out_of_memory));
		builder.setPositiveButton(getString(R.string.ok), null);
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				builder.create().show();
			}
		});
	}
	
	public boolean isEditor() {
		return false;
	}
	
	public boolean isStopDrawingView() {
		return mIsStopDrawingView;
	}

	public com.tf.thinkdroid.common.widget.actionbar.ApiLevel11Helper getAPILevel() {
		return mAndroidAPILevel11;
	}
	
	public boolean isOldPasswordDialogWay() {
		return true;
	}
	
	public boolean isDragNDropEnabled() {
		return true;
	}

	public int getScribblePadLineColor() {
		return -16777216;
	}

	public com.tf.thinkdroid.scribblepad.ScribblePadHandler getScribblePadHandler() {
		return null;
	}

	@Override
	public ActionController createActionController() {
		return new ActionbarVisibilityState(mActionbarManager);
	}

	public int getStatus() {
		return mStatus;
	}
	
	/**
	 * Chooses the author name in order: the user name, then native document info 0, then the
	 * device model, with "User" as the last fallback. The result is stamped on the document after
	 * a successful open.
	 */
	private void AddAuthor() {
		String user = DisplayUtils.getUserName(this);
		if (user.equals("")) {
			user = writeInterface.getDocInfo(getDocId(), 0);
		}
		if (user.isEmpty()) {	
			user = Build.MODEL;
		}
		if (user != null && user.equals("")) user = "User";
		writeInterface.setAuthor(this.getDocId(), user);
	}
    
	/**
	 *  Open flag of the document loading
	 *  True : Complete loading document
	 *  False : Before loading document
	 */
	private boolean mIsOpenFlag = false;
	
	protected boolean isShowKeyboardonShape = false;
	public boolean getShowingKeyboardonShape() {
		return isShowKeyboardonShape;
	}
	public void setShowingKeyboardonShape(boolean bshowKayboard) {
		isShowKeyboardonShape = bshowKayboard;
	}
	public boolean getOpenFlag() {
		return mIsOpenFlag;
	}
	public void setOpenFlag(boolean bflag) {
		mIsOpenFlag = bflag;
	}

	@Override
	public void onDocumentCreated(int docId) {
		this.docId = docId;
	}
	
	public void SetActivityHided(boolean state)
	{
		this.mActivityHided = state;
	}
	
	/**
	 * The destroyed check is used only from API 17 on; older versions check finishing only.
	 */
	public boolean available() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return !isFinishing() && !getAPILevel().isActivityDestroyed();
		} else {
			return !isFinishing();
		}
	}
	
	/**
	 * Each detector sets its own flag, and the keyboard counts as attached if any flag is true.
	 * mUsbKeyboardId is -1 when no USB keyboard is tracked.
	 */
	private static class ExternalKeyboardState {
		private boolean mUsbKeyboardAttached;
		private boolean mBluetoothKeyboardAttached;
		private int mUsbKeyboardId = -1;
		private boolean mDockKeyboardAttached;
		private boolean mUsbKeyboardAttachedForSamsung;

		boolean hasExternalKeyboard() {
			return mUsbKeyboardAttached || mBluetoothKeyboardAttached || mDockKeyboardAttached || mUsbKeyboardAttachedForSamsung;
		}
	}

	@Deprecated
	public boolean quit(int strId) {
		return false;
	}

	public void initSoftKeyboardListener() {		
	}

	public void startActionMode() {
	}

	@Override
	public void onTextSearchFailed() {
		
	}

	@Override
	public void onTextSearchSucessed() {
		
	}

	@Override
	public void onPreviousTextSearchItem(boolean select) {
		
	}

	@Override
	public void onNextTextSearchItem(boolean select) {
		
	}
}
