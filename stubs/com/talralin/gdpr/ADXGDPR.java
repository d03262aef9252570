package com.talralin.gdpr;

import android.content.Context;

/**
 * Stand-in for the ad library's GDPR consent store (the ad helper library, whose consent screen
 * isn't rebuilt): the user's answer kept in the application's preferences ("adx_gdpr", key
 * "result"), unknown until one is kept.
 */
public final class ADXGDPR {
    public enum ADXConsentState {
        ADXConsentStateUnknown, ADXConsentStateDenied
    }

    private ADXGDPR() {
    }

    /** The ordinal of the kept answer. */
    public static int getResultGDPR(Context context) {
        return context.getSharedPreferences("adx_gdpr", Context.MODE_PRIVATE)
                .getInt("result", ADXConsentState.ADXConsentStateUnknown.ordinal());
    }
}
