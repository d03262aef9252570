/*
 * Dialog button listener that opens a market search for the publisher query pub:LORDEDOR through
 * IntentUtils.startActivity with the stored context, ignoring the dialog and which button was
 * pressed.
 */
package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketSearchClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final MarketHelper.PurchaseCallback callback;

    MarketSearchClickListener(Context context, MarketHelper.PurchaseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://search?q=pub:LORDEDOR"));
        IntentUtils.startActivity(context, intent);
    }
}
