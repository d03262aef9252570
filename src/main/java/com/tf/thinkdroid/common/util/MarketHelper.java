package com.tf.thinkdroid.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.tf.thinkdroid.common.R;

public final class MarketHelper {
    public interface PurchaseCallback {

    }
    
    /**
     * Uses the application context, so the preferences object does not depend on the caller's
     * lifetime; MODE_MULTI_PROCESS makes the file be reloaded when another process of the app has
     * changed it.
     */
    public static SharedPreferences getLicensePreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("MarketLicenseState",
                Context.MODE_MULTI_PROCESS);
    }
    
    public static void setMarketLicense(Context context, boolean valid) {
        SharedPreferences preferences = getLicensePreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("MarketLicense", valid);
        // commit() writes the MarketLicense flag synchronously before returning, unlike apply(),
        // so the value is stored once this method ends.
        editor.commit();
    }

    public static void openSeltaTecMarket(Context context) {
        Uri marketUri;
        // Picks the package by platform: SDK 14 or later always gets ampro; older releases get
        // hdamarket when DisplayUtils.getDeviceType() returns 1, and amarket otherwise.
        if(Build.VERSION.SDK_INT >= 14)
            marketUri = Uri.parse("market://details?id=com.tf.thinkdroid.ampro");
        else if(DisplayUtils.getDeviceType() == 1)
            marketUri = Uri.parse("market://details?id=com.tf.thinkdroid.hdamarket");
        else
            marketUri = Uri.parse("market://details?id=com.tf.thinkdroid.amarket");

        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        IntentUtils.startActivity(context, intent);
    }

    public static void showPurchaseDialog(final Context context, int dlgFlag) {
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setTitle(R.string.app_name);
        
        // Only the print offer is shown, whatever dlgFlag says.
        switch(2) {
            case 1:
            {
                dlg.setMessage(context.getText(R.string.inducement_to_purchase_tfm));
                dlg.setButton(AlertDialog.BUTTON_POSITIVE, context.getText(R.string.ok), 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int which) {
                            openSeltaTecMarket(context);
                        }
                    }
                );
            }
            break;
            // The branch actually taken: the positive button opens the market details page of
            // com.softwareimaging.seltatec.
            case 2:
            {
                dlg.setMessage(context.getText(R.string.inducement_to_purchase_print));
                dlg.setButton(AlertDialog.BUTTON_POSITIVE, context.getText(R.string.ok), 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.softwareimaging.seltatec"));
                            IntentUtils.startActivity(context, intent);
                        }
                    }
                );
            }
            break;
            default:
            break;
        }
        
        // Cancel just lets the dialog close, which AlertDialog does on its own after a button
        // click.
        dlg.setButton(AlertDialog.BUTTON_NEGATIVE, context.getText(R.string.cancel), 
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int which) {
                    // do nothing.
                }
            }
        );
        
        // Back-key cancellation likewise only dismisses the dialog.
        dlg.setOnCancelListener(
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // do nothing.
                }
            }
        );

        // show() needs a context that can host a window, such as an Activity.
        dlg.show();
    }

}
