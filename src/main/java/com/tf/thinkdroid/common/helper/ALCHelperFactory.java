/*
 * getHelper keeps one shared helper and rebuilds it whenever a different activity asks. An add-on
 * helper class is picked only when the application has a description and the activity reports its
 * document type. Types 1, 2, 3 and 6 select a class that is loaded by name and built through its
 * (Activity, Handler) constructor. Every other case, and any exception while loading or
 * constructing, falls back to a plain BaseALCHelper.
 */
package com.tf.thinkdroid.common.helper;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

import com.tf.base.DebugFlags;
import com.tf.common.api.DocumentTypeProvider;

/**
 * Holds one helper at a time, built for the activity that last asked for it. That activity decides which class it is.
 */
public class ALCHelperFactory {
    private static BaseALCHelper instance;
    /**
     * Held weakly so a finished activity is not kept alive. A cleared reference returns null,
     * which matches no live activity and forces a rebuild.
     */
    private static WeakReference<Activity> owner;

    public static final BaseALCHelper getHelper(Activity activity) {
        return getHelper(activity, null);
    }

    public static final BaseALCHelper getHelper(Activity activity, Handler handler) {
        // The lock makes creation happen once even with concurrent callers. Later calls from the
        // same activity ignore the handler and return the stored helper.
        synchronized(ALCHelperFactory.class) {
            // owner is read only when instance is non-null. instance is set only after owner has
            // been assigned, so owner.get() never runs on a null reference.
            if (instance == null || owner.get() != activity) {
                owner = new WeakReference<Activity>(activity);
                CharSequence des = activity.getApplicationInfo().loadDescription(activity.getPackageManager());
                // A null application description skips the type lookup and yields the base helper.
                if (des != null) {
                    String clazz = null;
                    try {
                        if (activity instanceof DocumentTypeProvider) {

                            // Types 2, 1, 3 and 6 map to the write, calc, show and pdf add-on
                            // helpers. Any other type leaves clazz null.
                            switch (((DocumentTypeProvider)activity).getType()) {
                            case 2:
                                clazz = "com.tf.thinkdroid.write.ni.WriteAddOnFunctionALCHelper";
                                break;

                            case 1:
                                clazz = "com.tf.thinkdroid.calc.CalcAddOnFunctionALCHelper";
                                break;

                            case 3:
                                clazz = "com.tf.thinkdroid.show.ShowAddOnFunctionALCHelper";
                                break;
                            case 6:
                                clazz = "com.tf.thinkdroid.pdf.app.PdfAddOnFunctionALCHelper";
                                break;
                            }
                        }
                        if (clazz != null) {
                            BaseALCHelper.log(clazz);
                            // The cast requires the loaded class to extend AddOnFunctionALCHelper.
                            // A class that does not throws ClassCastException, and the catch below
                            // then builds the base helper.
                            instance = (AddOnFunctionALCHelper)Class.forName(clazz).getConstructor(Activity.class, Handler.class).newInstance(activity, handler);
                            BaseALCHelper.log(clazz + " created.");
                        } else {
                            BaseALCHelper.log("BaseALCHelper created.");
                            instance = new BaseALCHelper(activity);
                        }
                    } catch (Exception e) {
                        if (DebugFlags.isEnabled()) {
                            e.printStackTrace();
                        }
                        BaseALCHelper.log("BaseALCHelper created.");
                        // The fallback constructor takes only the activity, so the handler
                        // argument is not passed on this path.
                        instance = new BaseALCHelper(activity);
                    }
                } else {
                    BaseALCHelper.log("BaseALCHelper created.");
                    instance = new BaseALCHelper(activity);
                }
            }
        }
        return instance;
    }
}
