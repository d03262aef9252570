package com.tf.thinkdroid.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatec.io.EntryNames;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.manager.viewer.R;

import java.io.File;

/**
 * Cache management, opened from the manager's settings: shows how much room the documents' cached
 * files take (the cache folder and the kept document files) and deletes them. After a deletion the
 * result is 500, which the settings pass on so that the screens holding cached documents close.
 */
public class CacheManagementActivity extends Activity implements View.OnClickListener {

    private TextView sizeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cache_management);
        setTitle(R.string.pref_cache_management);
        sizeView = (TextView) findViewById(R.id.cache_management_size);
        findViewById(R.id.cache_management_clear).setOnClickListener(this);
        showSize();
    }

    private File[] cacheFolders() {
        return new File[] { new File(StoragePaths2.getCachePath(this)), new File(getFilesDir(), "docs") };
    }

    private void showSize() {
        long size = 0;
        for (File f : cacheFolders()) {
            size += sizeOf(f);
        }
        sizeView.setText(getString(R.string.cache_management_size, Formatter.formatFileSize(this, size)));
    }

    static long sizeOf(File f) {
        File[] children = f.listFiles();
        if (children == null) {
            return f.isFile() ? f.length() : 0;
        }
        long size = 0;
        for (File c : children) {
            size += sizeOf(c);
        }
        return size;
    }

    static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File c : children) {
            EntryNames.deleteRecursively(c);
        }
    }

    @Override
    public void onClick(View v) {
        for (File f : cacheFolders()) {
            deleteContents(f);
        }
        showSize();
        Toast.makeText(this, R.string.cache_management_cleared, Toast.LENGTH_SHORT).show();
        setResult(500);
    }
}
