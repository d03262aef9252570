/*
 * Base activity for document viewers and editors. It owns the lifecycle from launch to close. init
 * checks storage and builds the layout and helpers. onPostCreate wires receivers, the timeout
 * hider and action-bar shortcuts. The first onResume whose load gates are open starts a
 * DocumentLoadThread. finish asks to save a modified document before closing. New intents for
 * another document close this activity and schedule a restart through AlarmManager. It also
 * handles text-to-speech driven by holding volume-up, single-instance toasts, and auto-save idle
 * alarms. Results from started activities, keyed by request code, move the load gates or close the
 * activity.
 */
package com.tf.thinkdroid.common.app;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tf.base.CapabilityFlags;
import com.tf.base.DebugFlags;
import com.tf.base.measure.MeasureReport;
import com.tf.base.measure.PerformanceMeasure;
import com.tf.common.api.ContextProvider;
import com.tf.common.api.DocumentHandle;
import com.tf.common.api.UnsupportedMessageProvider;
import com.tf.common.framework.commonaction.CommonAction;
import com.tf.common.framework.context.ContextRegistry;
import com.tf.common.framework.context.DocumentContext;
import com.tf.common.framework.context.DocumentTypeRegistry;
import com.tf.common.framework.documentloader.DocumentLoader;
import com.tf.common.framework.documentloader.LoadResult;
import com.tf.common.framework.documentloader.LoaderAction;
import com.tf.common.manager.ManagerRegistry;
import com.tf.thinkdroid.spopup.SpopupActionHandler;
import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.dialog.SaveAsRadioItem;
import com.tf.thinkdroid.common.helper.ALCHelperFactory;
import com.tf.thinkdroid.common.helper.BaseALCHelper;
import com.tf.thinkdroid.common.helper.BeamStateObserver;
import com.tf.thinkdroid.common.helper.HelperCallbacks;
import com.tf.thinkdroid.common.helper.SbeamHelper;
import com.tf.thinkdroid.common.nfc.NfcFileUris;
import com.tf.thinkdroid.common.tester.performance.ImportPerformanceTester;
import com.tf.thinkdroid.common.util.AutoTestUtil;
import com.tf.thinkdroid.common.util.DeviceUtils;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.RtlUtils;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.common.util.TimedToast;
import com.tf.thinkdroid.common.widget.DimmedTimeOutView;
import com.tf.thinkdroid.common.widget.IActionbarManager;
import com.tf.thinkdroid.common.widget.popup.PopupResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.undo.UndoManager;

public abstract class TFActivity extends ActionFrameWorkActivity implements ContextProvider, ThumbnailProvider, HelperCallbacks {

    /**
     * Shared across all instances: incremented in init, and decremented by a runnable that
     * onDestroy posts when the activity is finishing.
     */
    private static int INSTANCE_COUNT=0;

    /**
     * True from the start of speak() until speech is stopped, an utterance completes, or back is
     * pressed while speaking.
     */
    protected boolean speaking = false;

    private boolean deleteTempOnClose = false;

    /**
     * Views that hideTimeOutRunnable hides. They are kept visible while any of them holds focus.
     */
    ArrayList<View> timeOutViews = new ArrayList<View>();

    private DocumentContext documentContext = null;

    private AlertDialog exitDialog;

    /** used for tts application */
    private boolean volumeKeyHeld = false;

    /**
     * Ensures onResume starts the loader thread at most once per instance.
     */
    private boolean loaded = false;

    private long keyDownTime = 0;

    /**
     * Load gate. onResume promotes 0 to 2, and a 4098 result also sets 2. Loading starts only when
     * this and restartState are both 2.
     */
    protected int loadState = 0;

    private int relaunchState = 0;

    /**
     * Second load gate. onResume promotes 0 to 2, and an OK 4099 result sets 2. A non-OK 4099
     * result finishes instead.
     */
    private int restartState = 0;

    private int pendingOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Once an error has been shown, onPostCreate, onResume and onConfigurationChanged return
     * early, so no load starts and no receivers are registered.
     */
    protected boolean errorShown = false;

    private boolean useProgressFeature = true;

    private boolean initialized = false;

    private final Object lock = new Object();

    private Boolean cachedFlag = null;

    BaseALCHelper activityHelper = null;

    protected SbeamHelper beamHelper = null;
    protected BeamStateObserver beamStateObserver = null;

    private View lastView = null;

    Runnable hideTimeOutRunnable;
    private IntentReceiver screenReceiver;
    private boolean receiverRegistered = false;
    private TimedToast toaster;

    private BroadcastReceiver autoSaveReceiver = null;

    public KeyHandler keyHandler;

    public View containerView;

    public Uri originalUri;

    public ActivityDelegate activityDelegate;

    private TextToSpeech textToSpeech;

    private Object stateLock = new Object();

    private boolean closing = false;

    /** current orientation, used to detect orientation changes */
    public int orientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * The base activity has no loader. DocumentLoadThread passes whatever this returns straight to
     * the importer.
     */
    @Override
    public DocumentLoader getDocumentLoader(){
        return null;
    }

    /*
     * load at onResume(). if loaded is true, not load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes false, so the indeterminate-progress window feature is never requested on this
        // path.
        init(savedInstanceState, false);
    }

    /**
     * @param savedInstanceState
     * @param asyncImport
     *            true to request the indeterminate progress window feature.
     */
    public void init(Bundle savedInstanceState, boolean asyncImport) {
        if (getIntent().getData() == null) {
            super.finish();
        }

        // Counted before any early return below, so every init is balanced only by an onDestroy
        // that is finishing.
        INSTANCE_COUNT++;
        PerformanceMeasure.mark("INIT_OPEN",  TFActivity.class.getName()+".onCreate-start : INSTANCE_COUNT "+INSTANCE_COUNT);
        if (useProgressFeature && asyncImport) {
            // Window features must be requested before setContentView. That is why this comes
            // ahead of super.onCreate and the layout.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }

        // Registries are filled before super.onCreate so framework code that runs during creation
        // can already find this activity's context and type.
        ManagerRegistry.register(new ManagerListener());
        DocumentTypeRegistry.getInstance().setType(getType());

        // common context initializing
        ContextRegistry.register(this);

        PopupResources.resources = getResources();
        setActionPerformer(new SpopupActionHandler());

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A launcher may pass the real source as "originaluri". Without it, the intent's
                // data is used as the original URI.
                originalUri = (Uri) bundle.get("originaluri");
                extraIntent = (Intent) bundle.get(Intent.EXTRA_INTENT);
            }
        }

        if (originalUri == null) {
            if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "original uri not found from TFLauncherActivity.ORIGINAL_URI");
            originalUri = getIntent().getData();
        }

        if(DebugFlags.isEnabled()){
            Log.d("Thinkdroid", "original uri = " + (originalUri!=null ? originalUri.toString() : "null"));
            Log.d("Thinkdroid", "dataStr : " + intent.getData().toString());
        }

        // Estimates whether the document fits in internal context storage. For example, a 5 MB
        // document with 3 MB internal space switches to external storage, which then needs at
        // least 5 MB when external storage is required, or a save error is shown and setup stops.
        if(CapabilityFlags.isStorageCheckEnabled()){
            long documentSize = StoragePaths2.getFileSize(getContentResolver(), getIntent().getData());
            long internalStorageSize = StoragePaths2.getContextStorageSize(this);
            if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "Document Size: " + (documentSize / 1024) + " KB, "
                    + "Internal Storage Size: " + (internalStorageSize / 1024) + "KB");

            if (internalStorageSize < documentSize) {
                // Internal space is too small, so context storage is disabled before the external
                // checks run.
                AndroidDocumentSession.disableContextStorage(false);

                // SD card not inserted
                if (!StoragePaths2.isExternalStorageMounted() && StoragePaths2.requiresExternalStorage(this)) {
                    showSaveError(getString(R.string.msg_insert_sdcard));
                    return;
                }

                long externalStorageSize = StoragePaths2.getDefaultStorageSize();

                if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "Document Size: " + (documentSize / 1024) + " KB, "
                        + "Internal Storage Size: " + (externalStorageSize / 1024) + "KB");
                if (externalStorageSize < documentSize && StoragePaths2.requiresExternalStorage(this)) {
                    showSaveError(getString(R.string.msg_not_enough_sdcard_space));
                    return;
                }
            }
        } else {
            // With the size check disabled, only the presence of mounted external storage is
            // checked, and only when this activity requires it.
            if (!StoragePaths2.isExternalStorageMounted()) {
                if (StoragePaths2.requiresExternalStorage(this)) {
                    showSaveError(getString(R.string.msg_insert_sdcard));
                    return;
                }
            }
        }

        // Seeds the value that onConfigurationChanged compares against to detect rotation.
        orientation = getResources().getConfiguration().orientation;

        PerformanceMeasure.mark("INIT_OPEN",  TFActivity.class.getName()+".onCreate.layout-start");
        setContentView(getLayoutID());
        PerformanceMeasure.mark("INIT_OPEN",  TFActivity.class.getName()+".onCreate.layout-end");


        try {
            // The drawing initializer is loaded by name through reflection. If it is absent or
            // fails, the trace is printed and startup continues.
            Class<?> drawingInitalizer = getClass().getClassLoader().loadClass("com.tf.thinkdroid.drawing.image.DrawingInitalizer");
            Object obj = drawingInitalizer.newInstance();
            drawingInitalizer.getMethod("init").invoke(obj);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // In debug builds import events go to a performance tester instead of the normal I/O
        // listener. finishWithOpenError and showOutOfMemoryDialog report to whichever one is set.
        if (DebugFlags.isEnabled()) {
            activityDelegate = new ImportPerformanceTester(this);
        } else {
            activityDelegate = new DocumentIOListener(this);
        }

        // The helper follows the lifecycle: onResume, onPause, onDestroy, touch, key, focus and
        // activity results are all forwarded to it.
        activityHelper = ALCHelperFactory.getHelper(this);
        activityHelper.onCreate(savedInstanceState);

        // The beam helper and observer exist only on devices that support it. onPause and onResume
        // dereference them under the same check.
        if (DeviceUtils.isSbeamSupported()) {
            beamHelper = new SbeamHelper(this, "text/DirectSharePolarisViewer");
            beamStateObserver = new BeamStateObserver(new Handler(), this);
            if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "SbeamHelper create" );
        }

        PerformanceMeasure.mark("INIT_OPEN",  TFActivity.class.getName()+".onCreate-end");
    }

    @Override
    public void setSBeamUris() {
        if (DebugFlags.isEnabled()) { Log.d("Thinkdroid", "SbeamHelper setSBeamUris start"); }

        // Builds the beam payload from the current document. Only a file path that exists on disk
        // is offered, otherwise a null URI array is passed. Any failure while setting the URIs is
        // printed and ignored.
        DocumentHandle doc = getDocument();
        if (doc != null) {
            DocumentContext documentContext = DocumentContext.get(doc);
            NfcFileUris nfcFileUris = new NfcFileUris(documentContext);
            beamHelper.document = nfcFileUris;

            Uri[] sbeamFileUris = null;

            try {
                String path = documentContext.getFilePath();
                if (path != null) {
                    File f = new File(path);
                    if (f.exists()) {
                        sbeamFileUris = new Uri[] { Uri.fromFile(f) };
                    }
                }
                if (DebugFlags.isEnabled()) { Log.d("Thinkdroid", "setBeamUris before" ); }
                beamHelper.setBeamUris(sbeamFileUris , this);
                if (DebugFlags.isEnabled()) { Log.d("Thinkdroid", "setBeamUris after" ); }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "SBeam Error : documentContext = null");
        }

        if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "SbeamHelper setSBeamUris end");
    }

    private long lastInteractTime = 0;

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key interaction pushes the auto-save idle alarms forward.
        lastInteractTime = System.currentTimeMillis();
        rescheduleIdleTimers();
    }

    /**
     * Sets each auto-save timer's alarm to fire 10 seconds after the latest interaction. Setting
     * the same PendingIntent again replaces the earlier alarm, so continuous use keeps postponing
     * auto-save. For example, an interaction at time T schedules the broadcast for T + 10000 ms.
     */
    public final void rescheduleIdleTimers() {
        lastInteractTime = System.currentTimeMillis();
        if (getApplication() instanceof TFApplication) {
            Iterator<AutoSaveTimer> it = ((TFApplication) getApplication()).getAutoSaveTimers();

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

            while (it.hasNext()) {
                AutoSaveTimer ast = it.next();
                PendingIntent pi = ast.getPendingIntent();
                am.set(AlarmManager.RTC_WAKEUP, lastInteractTime + 10000L, pi);

                if (DebugFlags.isEnabled()) Log.d("Thinkdroid",
                        "AUTOSAVE : rescheduleAllIdleTimer() - lastInteractTime : " +
                        lastInteractTime + ", IdleTimeOut : 10000");
            }
        }
    }


    @Override
    public ActionController createActionController() {
        // The action controller tracks action-bar visibility through the manager set up by the
        // superclass.
        return new ActionbarVisibilityState(mActionbarManager);
    }

    /*
     * Relaunches with the new document, asking to save the current one first if it was modified.
     */
    @Override
    protected void onNewIntent(final Intent intent) {

        // Intents without data are ignored entirely, before super.onNewIntent, so getIntent stays
        // unchanged.
        final Uri uri = intent.getData();

        // intent check
        if (uri == null) {
            return;
        }

        if(getIntent() == null || getIntent().getData() == null) {
            return;
        }

        super.onNewIntent(intent);

        if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "onNewIntent : " + intent);

        String uriPath = uri.getPath();
        String dataPath = getIntent().getData().getPath();

        if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "uriPath : " + uriPath);
        if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "dataPath : " + dataPath);

        // The same path as the open document only shows a toast, with no relaunch.
        if (uriPath.equals(dataPath)) {
            showToast(getString(R.string.msg_same_document_open) ,true);
            return;
        }

        // If this instance is already closing, the intent is re-delivered by alarm after 500 ms.
        // The count allows three such restarts (values 0, 1 and 2). The next one exits the
        // process.
        if (isFinishing()) {
            if (redirectCount > 2) {
                Log.d("Thinkdroid", "onNewIntent activity is Finishing. and RedirectCount is more than 2. system.exit : count = " + redirectCount);
                System.exit(0);
                return;
            }
            scheduleRestart(intent, 500, 0);
            redirectCount++;
            return;
        }

        // A modified document triggers the ask-to-save dialog (id 69905). saveRunnable holds the
        // relaunch, so answering "no" discards the changes and opens the new document. An exit
        // dialog that is already showing is cancelled first so the two prompts don't stack.
        DocumentHandle doc = getDocument();
        if (doc != null) {
            DocumentContext documentContext = DocumentContext.get(doc);
            if (documentContext != null && documentContext.isModified()) {
                // show dialog
                saveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        relaunch(intent, 0);
                    }
                };
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.cancel();
                    exitDialog = null;
                }
                showDialog(69905);
                return;
            }
        }

        relaunch(intent, 0);
    }

    /**
     * The deferred relaunch that the ask-to-save dialog's neutral button runs. It is set in
     * onNewIntent just before the dialog is shown.
     */
    private Runnable saveRunnable;

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
        // Builds the about dialog: product name, package version name, and a serial read character
        // by character from the private "license" file. A missing or unreadable file leaves the
        // serial empty.
        case 139810:
            Dialog dlg = new Dialog(this);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.setContentView(R.layout.about_dialog);
            // set app title

            TextView tv = (TextView) dlg.findViewById(R.id.label_product);
            tv.setText(String.format(getString(R.string.label_product), getString(R.string.app_name)));
            // set version

            tv = (TextView) dlg.findViewById(R.id.label_version);
            PackageManager pm = getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
                tv.setText(info.versionName);
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // set serial num
            tv = (TextView) dlg.findViewById(R.id.label_serial);
            StringBuffer serialNumber = new StringBuffer();
            try {
                FileInputStream iStream = openFileInput("license");
                int ch = -1;
                while ((ch = iStream.read()) != -1) {
                    serialNumber.append((char) ch);
                }
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            tv.setText(serialNumber.toString());

            // set link
            ViewGroup vg = (ViewGroup) dlg.findViewById(R.id.links);
            List<TextView> links = new ArrayList<TextView>();
            // Every child of the links group except the separator text gets its URL spans swapped
            // for spans without underlines.
            for (int i = 0; i < vg.getChildCount(); ++i) {
                links.add((TextView) vg.getChildAt(i));

                TextView intLink = (TextView) vg.getChildAt(i);
                if (intLink != null && !intLink.getText().equals(getString(R.string.link_separator))) {
                    setUnderlineLinks(intLink, false);
                }
            }
            return dlg;

        case 69905:
            // Positive and neutral go through this listener. Negative has no listener, so it only
            // dismisses the dialog.
            DialogInterface.OnClickListener askSaveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        new Action.ActionArgs().put("thinkdroid.action.savecallback", saveRunnable);
                        notifySaveDone();
                    } else if (which == DialogInterface.BUTTON_NEUTRAL){
                        saveRunnable.run();
                    }
                }
            };

            AlertDialog.Builder askSaveBuilder = new AlertDialog.Builder(this);
            // The dialog is created once by showDialog and then reused, so the file name in its
            // message is taken from the intent current at first creation.
            String name = IntentUtils.getFileName(getContentResolver(), getIntent());

            askSaveBuilder.setTitle(R.string.exit);
            askSaveBuilder.setMessage(getString(R.string.msg_ask_to_save, name));
            askSaveBuilder.setPositiveButton(R.string.yes, askSaveListener);
            askSaveBuilder.setNeutralButton(R.string.no, askSaveListener);
            askSaveBuilder.setNegativeButton(R.string.cancel, null);
            return askSaveBuilder.create();
        default:
            return super.onCreateDialog(id);
        }
    }

    /**
     * Replaces every URLSpan in the view's text with an underlined or non-underlined span that has
     * the same URL and range. The cast requires the text to already be a SpannableString, as text
     * with links set from resources is.
     */
    private static void setUnderlineLinks(TextView inTextView, boolean inAddLink) {
        if (inTextView == null) {
            return;
        }

        inTextView.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString currentText = (SpannableString) inTextView.getText();
        URLSpan[] spans = currentText.getSpans(0, currentText.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = currentText.getSpanStart(span);
            int end = currentText.getSpanEnd(span);
            currentText.removeSpan(span);
            span = inAddLink ? new URLSpanUnderline(span.getURL()) : new URLSpanNoUnderline(span.getURL());
            currentText.setSpan(span, start, end, 0);
        }
        inTextView.setText(currentText);
    }

    @SuppressWarnings("deprecation")
    private void scheduleRestart(final Intent intent, long millis, int reqCode) {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = PendingIntent.getActivity(this, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, pending);
    }

    private int redirectCount = 0;

    /**
     * Closes without the save prompt, because it calls the superclass finish, then reopens with
     * the given intent 500 ms later by alarm. The temp file is removed before finishing.
     */
    protected final void relaunch(Intent intent, int fromWhere) {
        if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "requestRelaunch : " + intent);
        cleanupTempFile();

        super.finish();

        scheduleRestart(intent, 500, 0);

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d("Thinkdroid", "requestRelaunch. system.exit", new Throwable());
            }
        });

    }

    /**
     * Marks the error as shown first, so later lifecycle callbacks skip loading.
     */
    private void showSaveError(String errorMessage) {
        errorShown = true;
        showError(getString(R.string.app_name), errorMessage, null, this);
    }


    /**
     * Shows the error in a separate activity with request 4097, whose result finishes this one. If
     * that activity cannot be started, a toast is the fallback.
     */
    public final void showError(String title, String errMsg, Throwable throwable, Context context){
        Intent i = IntentUtils.createErrorIntent(title, errMsg, throwable, context);

            if(!IntentUtils.startActivityForResult(this, i, 4097)){
                showToast(errMsg, false);
            }
    }

    /**
     * Sets a result code for the caller from the load error code, then shows the message unless
     * the activity is already finishing. Codes 1001, 1003, 1004, 1007, 1008, 1012 and 50001 pass
     * through, 1002 becomes 1001, and everything else becomes 1006. For example, error 1002 yields
     * result 1001 and error 5000 yields 1006.
     */
    public final void finishWithOpenError(LoadResult lr, String calltitle, String msg){
        if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "finishWithOpenErrorMessage(" + lr.errorCode+","+calltitle+","+msg+")");
        Intent intent = new Intent();

        int resultCode = 1006;

        switch (lr.errorCode) {
            case 1012:
                resultCode = 1012;
                break;
            case 5000:
            case 10000:
                break;
            case 50001:
                resultCode = 50001;
                break;
            case 1001:
            case 1002:
                resultCode = 1001;
                break;
            case 1003:
                resultCode = 1003;
                break;
            case 1004:
                resultCode = 1004;
                break;
            case 1005:
            case 1006:
            case 1009:
            case 1010:
                break;
            case 1007:
                resultCode = 1007;
                break;
            case 1008:
                resultCode = 1008;
                break;
            default:
                break;
        }

        intent.putExtra("result_message", msg);

        // The result is set before any message is shown, so the caller receives it whichever path
        // follows.
        setResult(resultCode, intent);
        if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "activity result code is " + resultCode);

        if (isFinishing() == false) {
            // The title falls back from the argument, to getApplicationName(), to the app_name
            // string.
            if (calltitle == null) {
                calltitle = getApplicationName();
            }
            if (calltitle == null) {
                calltitle = getString(R.string.app_name);
            }

            if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "not on finishing. show message dialog or toast. title = " + calltitle);

        // Request 4101 makes the error activity's return finish this activity, as handled in
        // onActivityResult.
        if(!IntentUtils.startActivityForResult(this, IntentUtils.createErrorIntent(calltitle, msg, lr.error, this), 4101)){
                showToast(msg, false);
            }

            setProgressBarIndeterminateVisibility(false);
        } else {
            if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "but on finishing. do not show any message.");
        }

        // The delegate is notified whether or not a message was shown.
        activityDelegate.onImportError(null, null, -1, null);
    }

    /**
     * Shows an out-of-memory dialog on the UI thread. "Continue" just dismisses it, and "close"
     * finishes the activity through finish, which may still prompt to save.
     */
    public final void showOutOfMemoryDialog(String title, final boolean finish) {
        String msg = getString(R.string.oom_error_msg);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);

        // Set before the dialog is posted, so a resume in between already skips loading.
        errorShown = true;

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                AlertDialog exitDialog = builder.create();

                DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };

                if (false) {
                    exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), exitListener);
                } else {
                    exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.oom_error_continue_label), (DialogInterface.OnClickListener) null);
                    exitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.oom_error_close_label), exitListener);
                }
                exitDialog.show();
            }
        });

        activityDelegate.onImportError(null, null, -1, null);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // An earlier error stops all of the wiring below, including the screen receiver and the
        // timeout hider.
        super.onPostCreate(savedInstanceState);

        if (errorShown) {
            return;
        }

        screenReceiver = new IntentReceiver(this);
        // The flag stops a second registration. onStop unregisters only when finishing.
        if (!receiverRegistered) {
            registerReceiver(screenReceiver, IntentReceiver.createIntentFilter());
            receiverRegistered = true;
        }

        // to detect when configuration has changed
        lastConfiguration = new Configuration(getResources().getConfiguration());

        // Hides the timeout views unless one of them has focus. While one is focused, all are kept
        // visible and the check is posted again after the zoom-controls timeout, so they disappear
        // only after focus leaves.
        hideTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                boolean isEditing = false;
                for (int i = 0; i < timeOutViews.size(); ++i) {
                    View view = timeOutViews.get(i);
                    if (view.hasFocus()) { isEditing = true; }
                }
                if (isEditing) {
                    if (timeOutViews.size() > 0) {
                        for (View view : timeOutViews) {
                            if(view instanceof DimmedTimeOutView){
                                ((DimmedTimeOutView) view).keepVisible();
                            }
                        }

                        final Handler handler = getHandler();
                        handler.removeCallbacks(hideTimeOutRunnable); // to prevent multiple time out
                        final long timeout = ViewConfiguration.getZoomControlsTimeout();
                        handler.postDelayed(hideTimeOutRunnable, timeout);
                    }
                } else {
                    // Dimmed views use their own hide. Other views are simply set to GONE.
                    for (int i = 0; i < timeOutViews.size(); ++i) {
                        View view = timeOutViews.get(i);
                        if(view instanceof DimmedTimeOutView){
                            ((DimmedTimeOutView) view).hide();
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };

        initActionbar();
        IActionbarManager toolBar = getActionbarManager();
        if (toolBar != null) {
            // if collection is on, toolbar shortcut add.
            boolean addCollection = getIntent().getBooleanExtra("add_collection_menu", false);
            if (addCollection) {
                // The shortcut intent comes from the launch extras. addActionbarShortcut ignores a
                // null intent or toolbar.
                Intent i = (Intent) getIntent().getExtras().get("collection_menu_intent");
                addActionbarShortcut(toolBar, R.id.menu_extra_action_1, 1, i);
            }

            // if edit is on, options menu shortcut add.
            boolean addEdit = getIntent().getBooleanExtra("add_edit_menu", false);
            if (addEdit) {
                Intent i = (Intent) getIntent().getExtras().get("edit_menu_intent");
                addActionbarShortcut(toolBar, R.id.menu_extra_action_2, 3, i);
            }
        }

        // A chained intent from EXTRA_INTENT is started 500 ms after creation, but only if it
        // passes the launchability check.
        if(extraIntent!=null && isLaunchable(extraIntent)){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){

                @Override
                public void run() {
                    startActivity(extraIntent);
                }
            }, 500);

        }
    }

    /**
     * Decides whether this activity may start the intent. An intent that resolves to nothing
     * returns true. A resolved target is refused only when it belongs to this package and is not
     * exported.
     */
    private boolean isLaunchable(Intent intent) {
        ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return true;
        }
        ActivityInfo ai = info.activityInfo;
        return ai.exported || !getPackageName().equals(ai.packageName);
    }

    public abstract void initActionbar();

    @Override
    public void onPause() {
        super.onPause();

        // Drops any visible toast so it doesn't outlive the screen.
        if (toaster != null) {
            toaster.toast.cancel();
        }

        if (speaking) {
            textToSpeech.stop();
        }

        // unregister for 'idle' broadcast
        if (autoSaveReceiver != null && autoSaveRegistered) {
            Log.d("Thinkdroid", "[AutoSave] unregisterReceiver() call");
            unregisterReceiver(autoSaveReceiver);
            autoSaveRegistered = false;
        }

        //we need be sure to clear the clipboard when leaving the app
        if(shouldClearClipboard()){
            ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            if(clipboard!=null){
                clipboard.setText(" ");
            }
        }


        // When closing, a temporary document file is deleted. If immediate deletion fails,
        // deletion is deferred to VM exit.
        if (isFinishing()) {
            // delete temp file
            if (documentContext != null && documentContext.isTemporary()) {
                String path;
                path = documentContext.getFilePath();
                if (path != null) {
                    File file = new File(path);
                    if (!file.delete()) {
                        file.deleteOnExit();
                    }
                }
            }
        }

        if (activityHelper != null) {
            activityHelper.onPause();
        }

        // Mirrors the register call in onResume. It relies on the observer created in init under
        // the same check.
        if (DeviceUtils.isSbeamSupported()) {
            beamStateObserver.unregister();
        }
    }

    @Override
    public void onResume() {
        PerformanceMeasure.mark("INIT_OPEN",  TFActivity.class.getName()+".onResume-start");
        super.onResume();
        // Idle alarms are rescheduled on every resume, and again after the auto-save receivers are
        // registered.
        rescheduleIdleTimers();

        // register for 'idle' broadcast
        if (autoSaveReceiver != null) {
            // The receiver listens for the general idle action and for each timer's own action.
            IntentFilter filter = new IntentFilter("com.tf.thinkdroid.idle");
            registerReceiver(autoSaveReceiver, filter);

            if (getApplication() instanceof TFApplication) {
                // register for individual timer for different storage
                Iterator<AutoSaveTimer> it = ((TFApplication) getApplication()).getAutoSaveTimers();
                while (it.hasNext()) {
                    AutoSaveTimer ast = it.next();
                    IntentFilter idleIntendtFilter = new IntentFilter(ast.getAction());
                    registerReceiver(autoSaveReceiver, idleIntendtFilter);
                }
                if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "[AUTOSAVE] rescheduleAllIdleTimer() call");
            }

            rescheduleIdleTimers();
        }

        if (errorShown) {
            return; // exception occurred. dialog shown.
        }

        // A zero gate is promoted to 2 here. With no other value set, the first resume opens both
        // gates and starts the load.
        if (loadState == 0) {
            loadState = 2;
        }

        if (restartState == 0) {
            restartState = 2;
        }

        // The load starts once: loaded is set before the thread starts, so later resumes never
        // start a second loader.
        if (!loaded && loadState == 2 && restartState == 2) {
            loaded = true;

            Intent intent = getIntent();
            if (intent != null) {
                // The auto-test flag is read from the intent before loading, so it is in place
                // while the document loads.
                AutoTestUtil.setAutoTest(intent.getBooleanExtra("auto_test", false));
            }

            Thread load = new DocumentLoadThread(this, "loading");

            load.start();
        }

        if (!initialized) {
            initialized = true;
        }

        // Forwarded on every resume, including before the load starts. It requires the helper
        // created in init.
        activityHelper.onResume();

        if (DeviceUtils.isSbeamSupported()) {
            beamStateObserver.register();
            // If the beam setting changed while paused, the observer is triggered by hand to
            // resync.
            if( beamHelper.sbeamOn != beamHelper.isSbeamOn() ) {
                beamStateObserver.onChange(true);
            }
        }
        PerformanceMeasure.mark("INIT_OPEN",  TFActivity.class.getName()+".onResume-end");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard when leaving the screen, if it is attached to the focused view.
        InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if(manager!=null
                && focusedView!=null
                && manager.isActive(focusedView)){
            manager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        // The screen receiver lives until the activity finishes, not just until it stops.
        if (isFinishing() && screenReceiver != null && receiverRegistered) {
            unregisterReceiver(screenReceiver);
            receiverRegistered = false;
        }
    }

    private Configuration lastConfiguration;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        isOrientationChanged(newConfig);

        // After an error only the orientation is tracked. The locale handling below is skipped.
        if (errorShown) {
            orientation = newConfig.orientation;
            return;
        }

        if (newConfig != null && lastConfiguration != null) {
            // On a locale change the resources are updated with the new configuration but the
            // start locale, so text stays in the original language.
            if ((newConfig.diff(lastConfiguration) & ActivityInfo.CONFIG_LOCALE) != 0) {
                // keep the locale the activity was started with
                Configuration tmpConfig = new Configuration(newConfig);
                tmpConfig.locale = lastConfiguration.locale;
                Resources res = getResources();
                res.updateConfiguration(tmpConfig, res.getDisplayMetrics());
            }
        }

        orientation = newConfig.orientation;

    }

    /**
     * Compares against the stored orientation. Callers must check this before
     * onConfigurationChanged overwrites that field.
     */
    protected final boolean isOrientationChanged(Configuration newConfig) {
        return orientation != newConfig.orientation;
    }

    protected final void onMediaUnmounted(final String action) {
        // Closes without the save prompt, and only when the media was unmounted while this window
        // is active.
        if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) && getWindow().isActive()) {
            super.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DebugFlags.isEnabled()) {
            Log.d("Thinkdroid", "TFActivity.onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
        }

        if (activityHelper != null) {
            activityHelper.onActivityResult(requestCode, resultCode, data);
        }

        // Request codes drive the state machine: 4098 opens the load gate, 4099 opens the restart
        // gate or finishes on failure, 4100 sets relaunchState and on OK re-sends the current
        // intent by alarm one second later, and 4097, 4101 and 4128 finish. 4112 finishes only on
        // result 4113. 4115 is checked separately below, so it also reaches super.onActivityResult
        // first.
        if (requestCode == 4098) {
            loadState = 2;
        } else if (requestCode == 4097) {
            finish();
        } else if (requestCode == 4101) {
            finish();
        } else if (requestCode == 4128) {
            finish();
        } else if (requestCode == 4100) {
            super.onActivityResult(requestCode, resultCode, data);
            relaunchState = 2;
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(getIntent()).setClass(this, this.getClass());

                AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                PendingIntent pending = PendingIntent.getActivity(this, 0, getIntent(), 0);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.MILLISECOND, 1000);

                manager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pending);

                finish();
            }
        } else if (requestCode == 4099) {
            if (resultCode != RESULT_OK) {
                finish();
            } else {
                restartState = 2;
            }
        } else if (requestCode == 4112) {
            if (resultCode == 4113) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 4115) {
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The helper sees every key first. If it consumes the event, speech handling and
        // keyHandler never see it.
        if (activityHelper != null && activityHelper.dispatchKeyEvent(event)) {
            if (DebugFlags.isEnabled()) Log.d("Thinkdroid", "event consumed");
            return true;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // stop speaking on back
            if (textToSpeech != null && speaking) {
                textToSpeech.stop();
                speaking = false;
                return true;
            }
        }

        // The custom key handler runs before the default dispatch.
        if (keyHandler != null) {
            if (keyHandler.handleKeyEvent(event)) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        PerformanceMeasure.mark("APP_CLOSE",  TFActivity.class.getName()+".onDestory.start");

        // Cleanup runs only when truly finishing, not when the system destroys the activity for a
        // configuration change.
        if (isFinishing()) {
            if (DebugFlags.isEnabled()) DebugFlags.dump(MeasureReport.getReport());

            cleanupTempFile();

            if (textToSpeech != null) {
                textToSpeech.stop();
                textToSpeech.shutdown();
            }

            AutoTestUtil.clear();

            Handler handler = new Handler();
            // The instance count is decremented on a later message-loop turn instead of inline.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    INSTANCE_COUNT--;
                    Log.d("Thinkdroid", "onDestory - Handler - INSTANCE_COUNT = " + INSTANCE_COUNT);

                    if (INSTANCE_COUNT <= 0) {
                        Log.d("Thinkdroid",  "onDestory - Handler - INSTANCE_COUNT is 0. System.exit()");
                    }
                }
            });

            documentContext = null;

            // Removes this document's context from the shared DocumentContext map so it isn't held
            // after close.
            DocumentHandle doc = getDocument();
            if (doc != null) {
                DocumentContext.remove(doc);
            }
        }

        if (activityHelper != null) {
            activityHelper.onDestory();
        }

        if (toaster != null) {
            toaster.toast.cancel();
        }

        PerformanceMeasure.mark("APP_CLOSE",  TFActivity.class.getName()+".onDestory.end");
        PerformanceMeasure.clear("INIT_OPEN");
        PerformanceMeasure.clear("APP_CLOSE");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper can consume touches before the default handling.
        if (activityHelper != null && activityHelper.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (activityHelper != null) {
			activityHelper.onWindowFocusChanged(hasFocus);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	boolean ttsReady = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume-up is intercepted only while speaking. The first down goes to the superclass, and
        // repeats are consumed so the volume doesn't keep changing. Other keys, and volume-up when
        // not speaking, go straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            boolean consumed = false;

            if (event.getRepeatCount() == 0) {
                keyDownTime = SystemClock.uptimeMillis();
                consumed = super.onKeyDown(keyCode, event);
            } else {
                consumed = true;
            }

            if (speaking) {
                // holding the volume key for a second toggles speech
                if (!volumeKeyHeld && event.getRepeatCount() > 0 && event.getEventTime() - keyDownTime >= 1000) {
                    // For example, a press at uptime 5000 ms triggers once a repeat has event time
                    // 6000 ms or later. The flag blocks further triggers until key-up.
                    volumeKeyHeld = true;

                    containerView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                    // The engine is created on first use. Its init listener takes over, and until
                    // ready is set a hold does nothing more.
                    if (textToSpeech == null) {
                        textToSpeech = new TextToSpeech(TFActivity.this, new TtsInitListener(this, null));
                    } else if (ttsReady) {
                        // Passing null while speaking stops the speech.
                        speak(null);
                    }
                }
                return consumed;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key-up that ends a triggering hold is consumed so it doesn't also change the volume.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && volumeKeyHeld) {
            volumeKeyHeld = false;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Stops speaking if speech is running, otherwise speaks the given text. */
    void speak(String text) {
        if (speaking) {
            textToSpeech.stop();
            speaking = false;
            return;
        }
        // Empty or null text does nothing. That is why speak(null) can only ever stop speech.
        if (text == null || text.length() < 1) {
            return;
        }
        if (speaking) {
            textToSpeech.stop();
        }
        speaking = true;
        Locale tempLocale = Locale.getDefault();
        // Falls back to US English when the default locale has no voice data or is unsupported.
        int result = textToSpeech.isLanguageAvailable(tempLocale);
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            tempLocale = Locale.US;
        }
        textToSpeech.setLanguage(tempLocale);

        HashMap<String, String> param = new HashMap<String, String>(1);
        param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "myID");

        if (textToSpeech != null) {
            // The completion listener clears speaking. Every chunk shares the same utterance id.
            textToSpeech.setOnUtteranceCompletedListener(new UtteranceCompletedListener());
        }

        // Text over the 3999-character limit is queued in chunks. For example, 8000 characters
        // gives divider 2: chunk [0,3999) flushes the queue, chunk [3999,7998) is added, and the
        // last 2 characters are added. A length that is an exact multiple queues an empty final
        // chunk.
        int length = text.length();
        int limit = 3999;

        // long text is split into chunks and queued
        if (length > limit) {

            int divider = length/limit;

            for (int i = 0; i <= divider; ++i) {

                if (i != divider) {

                    String temp = text.substring( limit*i, limit*(i+1) );

                    if (i == 0) {
                        textToSpeech.speak( temp, TextToSpeech.QUEUE_FLUSH, param );
                    } else {
                        textToSpeech.speak( temp, TextToSpeech.QUEUE_ADD, param );
                    }
                } else {
                    String temp = text.substring( limit*i );
                    textToSpeech.speak( temp, TextToSpeech.QUEUE_ADD, param );
                }
            }

        } else {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, param);
        }

    }

    /**
     * When deleteTempOnClose is set, the file named by the intent's data string is deleted. This
     * path returns before the end mark is recorded.
     */
    private void cleanupTempFile() {
        PerformanceMeasure.mark("APP_CLOSE",  TFActivity.class.getName()+".onBeforeDestory-start");
        // delete temp file
        Intent i = getIntent();
        if (i != null && deleteTempOnClose) {
            String path = i.getData().toString();
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            return;
        }
        PerformanceMeasure.mark("APP_CLOSE",  TFActivity.class.getName()+".onBeforeDestory.end");
    }

    private final class UtteranceCompletedListener implements TextToSpeech.OnUtteranceCompletedListener {

        private UtteranceCompletedListener() {
        }

        @Override
        public void onUtteranceCompleted(String uttId) {
            // Fires on the engine's callback thread and clears the flag that onKeyDown and speak
            // read.
            speaking = false;
        }

    }

    /**
     * Reports whether the activity can close with nothing to keep. It is true only when there is
     * no context, or the document is not temporary, not a send file, not modified and has no save
     * pending. The temp-delete path always returns false.
     */
    public final boolean canFinishNow() {
        // delete temp file
        Intent i = getIntent();
        if (i != null) {
            if (deleteTempOnClose) {
                String path = i.getData().toString();
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }
                return false;
            }
        }
        DocumentContext documentContext = DocumentContext.get(getDocument());
        if (documentContext == null || (!documentContext.isTemporary() && !documentContext.isSendFile() && !documentContext.isModified() && !documentContext.isPendingSave())) {
            return true;
        } else {
            return false;
        }
    }

    private Intent extraIntent;

    /**
     * Resources are released first, then the subclass hook runs.
     */
    public final void releaseResources() {
        ActivityReleaser.release(this);
        onAfterRelease();
    }

    public void onAfterRelease() {
    // Template method
    }
    public void setContainerView(View containerView) {
        this.containerView = containerView;
    }

    /**
     * Keeps at most one toast: the previous one is cancelled before a new one is made. Calls from
     * other threads are posted to the handler. The toast shows only if the window is visible,
     * unless ignoreVisiblity is set.
     */
    public final void showToast(final String message, final boolean ignoreVisiblity) {
        if (isUiThread()) {
            if (toaster != null) {
                toaster.toast.cancel();
            }
            toaster = TimedToast.makeText(this, message, Toast.LENGTH_SHORT);

            if (this.getWindow().getDecorView().isShown()|| ignoreVisiblity) {
                toaster.show();
            }
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (toaster != null) {
                        toaster.toast.cancel();
                        toaster = TimedToast.makeText(TFActivity.this, message, Toast.LENGTH_SHORT);
                    } else {
                        toaster = TimedToast.makeText(TFActivity.this, message, Toast.LENGTH_SHORT);
                    }

                    if (getWindow().getDecorView().isShown() || ignoreVisiblity) {
                        toaster.show();
                    }
                }
            });
        }
    }

    /**
     * Works out offsets so a toast placed at an edge clears the action bar and system bars. For
     * example, bottom gravity on a 1920-pixel display with the visible frame ending at 1800 gives
     * yOffset 120.
     */
    public final void showToastAtEdge(final String message, int duration, int gravity) {
        Rect rectgle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        int height;

        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        int xOffset = 0;
        int yOffset = 0;

        // For top gravity the offset starts at the action-bar height. In full screen the visible
        // frame's top is added, and the status bar height is subtracted when content does not
        // start at zero.
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            if (getActionbarManager() != null) {
                yOffset = getActionbarManager().getActionbarHeight();
            }
            int statusbarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusbarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            if (FullScreenController.isFullScreen(this)) {
                yOffset += rectgle.top;
                if (getWindow().findViewById(android.R.id.content).getTop() != 0) {
                    yOffset -= statusbarHeight;
                }
            }

        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            yOffset = height - rectgle.bottom;
        }

        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            xOffset = rectgle.left;
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            xOffset = width - rectgle.right;
        }

        showToastAt(message, 1000, gravity, xOffset, yOffset);
    }

    /**
     * Same threading rule as showToast: direct on the UI thread, otherwise posted.
     */
    public final void showToastAt(final String message, final int duration, final int gravity, final int xOffset, final int yOffset) {
        if (isUiThread()) {
            showToastInternal(message, duration, gravity, xOffset, yOffset);
        } else {

            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    showToastInternal(message, duration, gravity, xOffset, yOffset);
                }
            });
        }
    }

    private void showToastInternal(final String message, final int duration, final int gravity, final int xOffset, final int yOffset) {
        // Toasts requested while paused are dropped.
        if (isPauseState) {
            return;
        }
        if (toaster != null) {
            // The old toast is cancelled explicitly only on API 19 and above. A new one is built
            // empty and its text set afterwards.
            if (Build.VERSION.SDK_INT >= 19) {
                toaster.toast.cancel();
            }
            toaster = TimedToast.makeText(TFActivity.this, "", Toast.LENGTH_SHORT);
        } else {
            toaster = TimedToast.makeText(TFActivity.this, "", Toast.LENGTH_SHORT);
        }
        View v = toaster.toast.getView();
        if (v instanceof LinearLayout) {
            LinearLayout l = (LinearLayout) v;
            l.setGravity(Gravity.CENTER);

            // Right-to-left layouts still show the toast text left to right.
            if (RtlUtils.isRtl(TFActivity.this)) {
                l.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
        }
        toaster.setDuration(duration);
        toaster.setGravity(gravity, xOffset, yOffset);
        toaster.setText(message);
        if (getWindow().getDecorView().isShown()) {
            toaster.show();
        }
    }

    public void addTimeOutView(View view) {
        timeOutViews.add(view);
    }

    @Override
    public void finish(){
        // Without a document or its context the activity closes at once. Otherwise an unmodified
        // document also closes directly, and a modified one shows the save prompt instead of
        // finishing.
        DocumentHandle doc = getDocument();
        if (doc == null) {
            super.finish();
            return;
        }

        DocumentContext docContext = DocumentContext.get(doc);

        if (docContext == null) {
            super.finish();
            return;
        }

        boolean saveNeeded = docContext.isModified();
        boolean shouldFinish = docContext.isTemporary();
        boolean sendFile = docContext.isSendFile();
        boolean isKeepOpen = docContext.isKeepOpen();
        boolean isTemplate = docContext.isTemplate();
        boolean isSaveToBoard = docContext.isSaveToBoard();
        boolean isDrm = docContext.isDrmProtected();

        String path = docContext.getFilePath();
        if (path != null) {
            int indexOfStorage = path.indexOf(StoragePaths2.getStorageRoot());
            if (indexOfStorage != -1) {
            }

            int indexOfCache = path.indexOf(getCacheDir().getAbsolutePath());
            if (indexOfCache != -1) {
            }

            int indexOfData = path.indexOf(getFilesDir().getAbsolutePath());
            if (indexOfData != -1) {
            }
        }

        if(saveNeeded){

            // In SDK mode a configuration without plain save closes without prompting, whether or
            // not save-as is enabled.
            if(mSDKMode){
                if(mSdkConfig.bSave == false && mSdkConfig.bSaveAs == false){
                    super.finish();
                    return;
                } else if(mSdkConfig.bSave == false && mSdkConfig.bSaveAs){ // save as
                    super.finish();
                    return;
                }
            }


            int saveMessage = R.string.msg_ask_to_save;
            // The exit dialog is built once and reused. Its flags for the save listener come from
            // the first finish that built it.
            if (exitDialog == null) {
                AlertDialog.Builder exitDialogBuilder = new AlertDialog.Builder(this);
                exitDialogBuilder.setTitle(R.string.exit);

                if (saveMessage == R.string.msg_ask_to_save) {
                    Intent intent = getIntent();
                    String name = IntentUtils.getFileName(getContentResolver(), intent);
                    exitDialogBuilder.setMessage(getString(saveMessage, name));
                }else {
                    exitDialogBuilder.setMessage(saveMessage);
                }

                // The first flag passed is the document's temporary state. Together with the other
                // flags it decides plain save versus save-as in the listener.
                exitDialogBuilder.setPositiveButton(R.string.yes, new SaveOnExitListener(this, shouldFinish, sendFile,
                        isKeepOpen, isTemplate, isSaveToBoard, isDrm, false));

                exitDialogBuilder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "No" closes directly through the superclass finish, so the prompt is not
                        // shown again.
                        finishActivity();
                    }
                });

                exitDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                exitDialog = exitDialogBuilder.create();
            }
            // The message is refreshed with the current display name on every show, since the
            // dialog may be cached from an earlier call.
            String exitDialogMessage = DocumentContext.get(doc).getDisplayName();
            if(exitDialogMessage != null){
                exitDialog.setMessage(getString(saveMessage, exitDialogMessage));
            }

            exitDialog.show();

            // Button backgrounds can only be styled after show(), because the buttons don't exist
            // before then.
            Button positiveButton = exitDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button neautralButton = exitDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            Button negativeButton = exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            int dialogButtonBg = R.drawable.actionbar_item_bg;

            positiveButton.setBackgroundResource(dialogButtonBg);
            neautralButton.setBackgroundResource(dialogButtonBg);
            negativeButton.setBackgroundResource(dialogButtonBg);

            return;
        }

        super.finish();
    }

    /**
     * Closes without the save check. The dialogs and relaunch paths use this to avoid
     * re-prompting.
     */
    protected final void finishActivity() {
        super.finish();
    }

    @Override
    public Bitmap getThumbnail(int width, int height) {
        DocumentHandle doc = getDocument();
        if (doc == null) return null;
        DocumentContext documentContext = DocumentContext.get(doc);
        if(documentContext.isThumbnailDisabled()) {
            return null;
        }
        return null;
    }

    @Deprecated
    public DocumentContext getDocumentContext() {
       // Prefers the cached field, then looks the context up from the current document, and
       // returns null when neither exists.
       if (documentContext != null)
          return documentContext;
       DocumentHandle doc = getDocument();
       if (doc != null) {
          return DocumentContext.get(doc);
       }
       return documentContext;
    }

    @Override
    public int getTaskId() {
        return super.getTaskId();
    }

    @Override
    public final List<LoaderAction> getLoaderActions() {
        // Each call builds a fresh list holding only the common action bound to this activity.
        List<LoaderAction> list = new ArrayList<LoaderAction>();
        list.add(new CommonAction(this));

        return list;
    }

    private UnsupportedMessageProvider unsupportedMessageProvider;

    @Override
    public final UnsupportedMessageProvider getUnsupportedMessageProvider() {
        // Created lazily on first request and reused afterwards.
        if (unsupportedMessageProvider == null) {
            unsupportedMessageProvider = new UnsupportedFeatureMessageProvider(this);
        }

        return unsupportedMessageProvider;
    }

    /**
     * Action bound to an action-bar shortcut. It starts the stored intent with request 4115, whose
     * result finishes this activity.
     */
    final class IntentResultAction extends Action {
        Intent intent;

        public IntentResultAction(ActionFrameWorkActivity activity, int key, Intent intent) {
            super(activity, key);
            this.intent = intent;
        }

        @Override
        protected final void doIt(Action.ActionArgs actionArgs) {
            try {
                // A failure to start is printed and ignored, so the shortcut does nothing.
                IntentUtils.startActivityForResult(getActivity(), this.intent, 4115);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * add intent about actionbar menu. Add menu to toolbar to toolbar shortcut.
     *
     */
    private void addActionbarShortcut(IActionbarManager toolBar, int actionId, int type, Intent intent) {
        // Adds a shortcut only when the intent is launchable and its action resolves to at least
        // one activity.
        if (intent == null || toolBar == null) {
            return;
        }

        if (!isLaunchable(intent)) {
            return;
        }

        String action = intent.getAction();
        // Resolution uses the action alone, so icon and label come from the first activity that
        // handles that action, not necessarily the intent's own target.
        Intent collectionIntent = new Intent(action);
        final PackageManager packageManager = getPackageManager();

        final List<ResolveInfo> providedServices = packageManager.queryIntentActivities(collectionIntent, 0);
        if (providedServices != null && providedServices.size() > 0) {
            ResolveInfo info = providedServices.get(0);
            final Drawable icon = info.activityInfo.loadIcon(packageManager);
            final String title = (String) info.activityInfo.loadLabel(packageManager);

            // Type 1 becomes an icon button, and any other type becomes an options-menu item.
            if (type == 1) {
                toolBar.addIconButton(actionId, title, icon, true, true);
            } else {
                toolBar.addOptionsMenuItem(actionId, title, icon, true, true);
            }

            toolBar.setEnabled(actionId, true);

            IntentResultAction added = new IntentResultAction(this, actionId, intent);
            putAction(actionId, added);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no action-bar manager, true is returned without building the default menu.
        if (mActionbarManager == null) {
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    public static int getDefaultSaveType(){
        return -1;
    }

    public static int getDefaultResultCode(){return -1;}

    protected static void notifySaveDone(){}

    /** get document handle*/
    @Override
    public DocumentHandle getDocument() {
       return null;
    }
    
    public UndoManager getUndoManager() {
       return null;
    }

    public static SaveAsRadioItem[] getSaveAsItems(){return null;}

    @Override
    public String getApplicationName() {
        return null;
    }

    public boolean shouldClearClipboard() {
        return false;
    }

    public boolean autoSaveRegistered = false;

    /**
     * Keeps link underlines, and redraws the view after a click.
     */
    private static class URLSpanUnderline extends URLSpan {

        public URLSpanUnderline(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            super.onClick(widget);
            widget.postInvalidate();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
        }
    }

    private static class URLSpanNoUnderline extends URLSpan {

        boolean underlined = false;

        /**
         * The handler clears the highlight flag on the next message-loop turn, after the draw that
         * used it.
         */
        Handler clickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                underlined = false;
            }
        };

        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            super.onClick(widget);
            // Marks a click so the next draw paints a highlight background, then asks for that
            // redraw.
            underlined = true;
            widget.postInvalidate();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);

            // highlight once after a click
            if (underlined) {
                ds.bgColor = Color.parseColor("#2fa4cf");
                clickHandler.sendEmptyMessage(0);
            } else {
                ds.bgColor = 0;
            }
        }
    }

}
