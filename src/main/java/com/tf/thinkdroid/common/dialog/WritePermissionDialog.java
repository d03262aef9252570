/*
 * Activity with no view of its own: it opens the folder picker, stores the returned tree for the
 * volume of the given path, and finishes.
 */
package com.tf.thinkdroid.common.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tf.thinkdroid.common.util.ExternalStorageHelper;

/**
 * Asks for write access to a removable volume through the system's folder picker. The granted
 * tree URI is kept in the "WritePermissionPrefs" preferences under the volume's UUID, where
 * ExternalStorageHelper reads it. Extras: "PERMISSION_PATH" (a path on the volume), "IS_OTG".
 */
public class WritePermissionDialog extends Activity {

    private static final int REQUEST_TREE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a recreation the picker is already open and its result
        // reaches the new instance.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or an empty result stores nothing and leaves the result at RESULT_CANCELED.
        if (requestCode == REQUEST_TREE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri tree = data.getData();
            // Persisting the grant keeps the access after the app restarts; otherwise the URI
            // stops working when the process ends.
            getContentResolver().takePersistableUriPermission(tree,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            String path = getIntent().getStringExtra("PERMISSION_PATH");
            String uuid = ExternalStorageHelper.getVolumeUuid(this, path != null ? path : "");
            // commit writes synchronously, so the URI is stored before the caller hears RESULT_OK.
            getSharedPreferences("WritePermissionPrefs", MODE_PRIVATE).edit()
                    .putString(uuid, tree.toString()).commit();
            setResult(RESULT_OK);
        }
        // Finishes in every case, a cancel included.
        finish();
    }
}
