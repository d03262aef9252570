package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.privacy.PersonalInfoManager;

/**
 * Stand-in for the MoPub SDK (not served here; an ad service is not rebuilt): the SDK's start, once a process. It loads nothing from a network: banners and
 * interstitials are answered with the SDK's no-fill code, unless a test has set the stand-in to
 * fill ({@link #fillForTest}).
 */
public final class MoPub {
    private static boolean initialized;
    private static PersonalInfoManager personalInfoManager;
    private static boolean fill;

    private MoPub() {
    }

    /** For tests only: banners and interstitials fill with a plain ad instead of "no fill". */
    public static void fillForTest(boolean filled) {
        fill = filled;
    }

    /** Whether a test has set the stand-in to fill. */
    public static boolean isFilledForTest() {
        return fill;
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        Log.i("MoPub", "SDK started with ad unit " + configuration.adUnitId);
        // Marked as initialized at once, before the listener runs; the MoPub SDK reports itself
        // initialized only after its asynchronous start has finished.
        initialized = true;
        personalInfoManager = new PersonalInfoManager();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
