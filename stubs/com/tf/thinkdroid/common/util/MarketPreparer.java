package com.tf.thinkdroid.common.util;

import android.app.Activity;

/**
 * Stand-in for the app store's billing client set up before the purchase screen, which isn't
 * rebuilt: there is no store to connect to, so nothing is prepared and nothing is bought (the
 * purchase screen itself, MarketHelper, still shows).
 */
public final class MarketPreparer {
    private MarketPreparer() {
    }

    public static void prepare(Activity activity) {
    }
}
