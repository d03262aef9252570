/*
 * Dialog button listener that opens the market details page for the com.tf.thinkdroid.amlite
 * package through IntentUtils.startActivity with the stored context, whichever button fired it and
 * without using the dialog.
 */
package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class AmliteClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final MarketHelper.PurchaseCallback callback;

    AmliteClickListener(Context context, MarketHelper.PurchaseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://details?id=com.tf.thinkdroid.amlite"));
        IntentUtils.startActivity(context, intent);
    }
}
