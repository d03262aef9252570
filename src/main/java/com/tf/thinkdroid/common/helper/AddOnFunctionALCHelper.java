/*
 * Adds optional device features to a document activity: motion sensing, Android Beam sharing,
 * sensor service connections and rear-panel fling gestures. The constructor gets the fling
 * listener, motion handler and service listeners from overridable factory methods. It then loads
 * the feature classes named in BuildConst and records in static flags which ones loaded. onCreate
 * builds the motion provider, gesture detector and service connections from those flags. onResume
 * installs the Beam callback and onPause replaces it with an all-null one. Unhandled touches go to
 * the gesture detector, and key events from one input source move focus to a hidden view.
 */
package com.tf.thinkdroid.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tf.base.BuildConst;
import com.tf.common.api.DocumentTypeProvider;
import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.nfc.NfcHelper;
import com.tf.thinkdroid.common.sensor.MotionHandler;
import com.tf.thinkdroid.common.sensor.RearGestureDetector;
import com.tf.thinkdroid.common.sensor.SensorController;
import com.tf.thinkdroid.common.sensor.SensorServiceConnection;

import java.lang.reflect.Constructor;

@SuppressWarnings({ "unused" })
public class AddOnFunctionALCHelper extends BaseALCHelper {
    
    // Built from the BuildConst class name and cached. It is rebuilt only when it was made for a
    // different activity.
    private NfcHelper.BeamCallback beamImpl = null;
    // Its methods all return null and push completion does nothing. It is created once and reused
    // on every pause.
    private NfcHelper.BeamCallback nullImpl = null;
    private SensorController motionProvider;
    protected MotionHandler mMotionHandler = null;
    private RearGestureDetector rearGD = null;
    protected RearGestureDetector.OnFlingListener mFlingListener = null;
    
    // Static, so the results are shared by all helpers in the process. A failed probe never resets
    // motionable or beamable to false.
    private static boolean motionable;
    private static boolean beamable;
    // Unlike the other two flags, hasService is reset to false when any listed service class fails
    // to load.
    private static boolean hasService;
    private SensorServiceConnection[] mServiceHandlers = null;
    // Listener i is paired with BuildConst.SERVICE_HANDLER_CLAZZ[i] when initServiceHandler builds
    // the connections.
    protected SensorServiceConnection.Callback2[] mServiceChangeListeners = null;

    public static final String THINKFREEOFFICE_DIALOG = "thinkfreeoffice.dialog";
    // Request code checked in onActivityResult. An OK result with this code turns off the tutorial
    // preference.
    public static final int RESULT = 6532;
    public static final String PREFERENCE = "vega_motion";
    public static final String PREFERENCE_SHOW_TUTORIAL = "ShowAnimation";

    protected AddOnFunctionALCHelper(Activity activity) {
        this(activity, null);
    }

    protected AddOnFunctionALCHelper(Activity activity, Handler handler) {
        super(activity, handler);
        // These factory methods run before any subclass field initializers, so subclass overrides
        // must not rely on their own fields being set yet.
        mFlingListener = this.createOnFlingListener();
        mMotionHandler = this.createMotionHandler();
        mServiceChangeListeners = this.createOnServiceChangeListeners();
        // initialize runs on every construction and updates the shared static flags.
        this.initialize();
    }

    private void initialize() {
        try {
            // Throwable is caught here, so even an Error while loading leaves motionable
            // unchanged, and the finally block logs the flag either way.
            try {
                if (BuildConst.MOTION_PROVIDER_CLASS != null) {
                    Class.forName(BuildConst.MOTION_PROVIDER_CLASS);
                    motionable = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } finally {
            log((motionable)? "Motion":"No Motion");
        }
        try {
            try {
                if (BuildConst.ANDROID_BEAM_CALLBACK_CLASS != null) {
                    Class.forName(BuildConst.ANDROID_BEAM_CALLBACK_CLASS);
                    beamable = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            log((beamable)? "Android Beam":"No Android Beam");
        }
        try {
            // hasService becomes true only when every listed class loads. One missing name throws
            // out of the loop and clears the flag. A null or empty array leaves the flag as it
            // was.
            if (BuildConst.SERVICE_HANDLER_CLAZZ != null && BuildConst.SERVICE_HANDLER_CLAZZ.length > 0) {
                for(int i = 0; i < BuildConst.SERVICE_HANDLER_CLAZZ.length; ++i) {
                    Class.forName(BuildConst.SERVICE_HANDLER_CLAZZ[i]);
                }
                hasService = true;
            }
        } catch (Exception e) {
            hasService = false;
        } finally {
            log((hasService)? "Has Service":"No Service");
        }
    }
    
    // The default handler overrides nothing. Subclasses replace this factory to react to motion.
    protected MotionHandler createMotionHandler() {
        return new MotionHandler() {
        };
    }
    
    protected RearGestureDetector.OnFlingListener createOnFlingListener() {
        // Each direction only logs and returns false, so every fling counts as not handled.
        return new RearGestureDetector.OnFlingListener() {

            @Override
            public boolean onFlingUp(MotionEvent e1, MotionEvent e2,
                    float distanceY) {
                log("RearGesture: onFlingUp");
                return false;
            }

            @Override
            public boolean onFlingDown(MotionEvent e1, MotionEvent e2,
                    float distanceY) {
                log("RearGesture: onFlingDown");
                return false;
            }

            @Override
            public boolean onFlingRight(MotionEvent e1, MotionEvent e2,
                    float distanceX) {
                log("RearGesture: onFlingRight");
                return false;
            }

            @Override
            public boolean onFlingLeft(MotionEvent e1, MotionEvent e2,
                    float distanceX) {
                log("RearGesture: onFlingLeft");
                return false;
            }
        };
    }
    
    protected SensorServiceConnection.Callback2[] createOnServiceChangeListeners() {
        // Empty by default, so initServiceHandler makes a zero-length connection array even when
        // hasService is true.
        return new SensorServiceConnection.Callback2[]{};
    }
    
    private void initAndroidBeam() {
        log("initAndroidBeam");
        NfcHelper nfc = new NfcHelper();
        if (beamable) {
            // The cached callback is reused only if it was built for mActivity. Otherwise a new
            // one is made through the class's Activity constructor.
            if (beamImpl == null || beamImpl.getActivity() != mActivity) {
                log("beamImpl null");
                try {
                    if (BuildConst.ANDROID_BEAM_CALLBACK_CLASS != null) {
                        beamImpl = (NfcHelper.BeamCallback)Class.forName(BuildConst.ANDROID_BEAM_CALLBACK_CLASS).getConstructor(Activity.class).newInstance(mActivity);
                    }
                    nfc.setCallbacks(null, beamImpl, null, mActivity);
                } catch (Exception e) {
                    // Reflection or setCallbacks failures are rethrown unchecked, so onResume
                    // fails instead of continuing without Beam.
                    throw new RuntimeException(e);
                }
            } else {
                log("beamImpl not null");
                nfc.setCallbacks(null, beamImpl, null, mActivity);
            }
        }
    }
    
    private void deinitAndroidBeam() {
        log("deinitAndroidBeam");
        NfcHelper nfc = new NfcHelper();
        if (beamable) {
            if (nullImpl == null) {
                nullImpl = new NfcHelper.BeamCallback(mActivity) {
                    @Override
                    public Uri[] createBeamUris() {
                        return null;
                    }
                    
                    @Override
                    public byte[] createId() {
                        return null;
                    }
                    
                    @Override
                    public byte[] createMessage() {
                        return null;
                    }
                    
                    @Override
                    public void onNdefPushComplete() {}
                    
                };
            }
            try {
                nfc.setCallbacks(null, nullImpl, null, mActivity);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void setupMotionProvider() {
        if (motionable) {
            try {
                // motionable only shows that the class loaded. Its Activity constructor is looked
                // up here, and any failure surfaces from onCreate as a RuntimeException.
                final Constructor<?> cs = Class.forName(BuildConst.MOTION_PROVIDER_CLASS).getConstructor(Activity.class);
                motionProvider = (SensorController)cs.newInstance(mActivity);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            // Without the motion class, a SensorController built with null is used, so
            // motionProvider is non-null after onCreate on both branches.
            motionProvider = new SensorController(null);
        }
        log("motionProvider="+motionProvider);
        motionProvider.setSensor(mMotionHandler);
        if (mActivity instanceof DocumentTypeProvider) {
            ((DocumentTypeProvider)mActivity).getType();
        }
    }

    // Returns null until onCreate has run setupMotionProvider.
    public SensorController getMotionProvider() {
        return motionProvider;
    }
    
    private void initServiceHandler() {
        if (hasService) {
            try {
                // The array length follows the listener count, not the class-name count. More
                // listeners than class names throws inside the loop and surfaces as a
                // RuntimeException.
                final int length = mServiceChangeListeners.length;
                mServiceHandlers = new SensorServiceConnection[length];
                for(int i = 0; i < length; ++i) {
                    // Each handler class needs a (Context, Callback2) constructor, and the
                    // activity is passed as the Context.
                    final Constructor<?> c = Class.forName(BuildConst.SERVICE_HANDLER_CLAZZ[i]).getDeclaredConstructor(Context.class, SensorServiceConnection.Callback2.class);
                    mServiceHandlers[i] = (SensorServiceConnection)c.newInstance(mActivity, mServiceChangeListeners[i]);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            mServiceHandlers = null;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupMotionProvider();
        // onTouchEvent reads rearGD, so it must be created here before touch events arrive.
        rearGD = new RearGestureDetector(mActivity, mFlingListener);
        initServiceHandler();
    }

    public void onResume() {
        super.onResume();
        // The real Beam callback is set on every resume and replaced on every pause, so it is in
        // place only between those two calls.
        if (beamable)
            initAndroidBeam();
    }

    public void onPause() {
        super.onPause();
        if (beamable)
            deinitAndroidBeam();
    }

    public void onDestory() {
        super.onDestory();
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean rtval = super.onTouchEvent(event);
        // The rear gesture detector sees an event only when the base helper did not handle it, and
        // its result becomes the return value.
        if (!rtval) rtval = rearGD.onTouchEvent(event);
        return rtval;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 6532 with RESULT_OK turns the tutorial flag off. commit writes it
        // synchronously before the base handler runs.
        if (requestCode == RESULT && resultCode == Activity.RESULT_OK) {
            SharedPreferences pref = mActivity.getSharedPreferences(PREFERENCE, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(PREFERENCE_SHOW_TUTORIAL, false);
            editor.commit();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Key events from source 64 are consumed here and never reach the base helper. Instead,
        // focus moves to a zero-size view.
        if (event.getSource() == 64) {
            log("dispatchKeyEvent+"+event);
            View focusView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            View dummyView = focusView.findViewById(R.id.common_dummy_view);
            // The view is added to the content view once and found by id afterwards, so repeated
            // events reuse it.
            if (dummyView == null) {
                
                dummyView = new View(mActivity);
                
                // Zero width and height keep it out of sight while it can still take focus,
                // including in touch mode.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0,0);
                dummyView.setLayoutParams(params);
                dummyView.setFocusable(true);
                dummyView.setFocusableInTouchMode(true);
                dummyView.setId(R.id.common_dummy_view);
                ((ViewGroup) focusView).addView(dummyView);
            }
            dummyView.requestFocus();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
