/*
 * Lists folders and PDF files, starting from the external storage root, and opens a chosen PDF in
 * RenderScreen. currentDir is the only navigation state. It is saved in the instance state bundle
 * and restored in onCreate, and refreshList rebuilds both the file array and the shown names from
 * it. Position i in the list maps to currentFiles[i], including a leading ".." entry whenever the
 * directory has a parent.
 */
package com.tf.thinkdroid.pdf.app;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class PDFDroid extends ListActivity {

    private static final File rootDir = new File(Environment.getExternalStorageDirectory().getPath());
    private File currentDir;
    private File[] currentFiles;

    @Override
    public void onBackPressed() {
        File parent = currentDir.getParentFile();
        // Paths are compared case-insensitively; at the root, or with no parent, Back falls
        // through to the default behaviour.
        if (currentDir.getPath().compareToIgnoreCase(rootDir.getPath()) == 0 || parent == null) {
            super.onBackPressed();
        }
        else {
            currentDir = parent;
            refreshList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentDir = (File) savedInstanceState.getSerializable("curDir");
        }
        else {
            currentDir = rootDir;
        }
        refreshList();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = currentFiles[position];
        // The ".." entry is a relative File, so it is recognised by its path rather than by
        // isDirectory.
        if (file.getPath().equals("..")) {
            currentDir = currentDir.getParentFile();
            refreshList();
        }
        else if (file.isDirectory()) {
            currentDir = file;
            refreshList();
        }
        else {
            // Any non-directory entry here passed the filter as a file ending in ".pdf".
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file), this, RenderScreen.class), 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("curDir", currentDir);
    }

    private void refreshList() {
        currentFiles = currentDir.listFiles(new FileFilter() {

            public boolean accept(File fileCandidate) {
                if (fileCandidate.isDirectory()) {
                    return true;
                }
                else if (fileCandidate.isFile()) {
                    // Locale.US keeps the lower-casing of the extension independent of the device
                    // locale.
                    if (fileCandidate.getName().toLowerCase(Locale.US).endsWith(".pdf")) {
                        return true;
                    }
                }
                return false;
            }
        });

        // listFiles returns null when the directory can't be listed; an empty array keeps the rest
        // of the method working.
        if (currentFiles == null) {
            currentFiles = new File[0];
        }

        // Directories sort before files, then names compare case-insensitively. For example,
        // "b.pdf", dir "c" and dir "A" sort as A, c, b.pdf.
        Arrays.sort(currentFiles, new Comparator() {

            public int compare(Object arg0, Object arg1) {
                File t0 = (File) arg0;
                File t1 = (File) arg1;

                boolean b0 = t0.isDirectory();
                boolean b1 = t1.isDirectory();
                if (b0 && !b1) {
                    return -1;
                }
                if (!b0 && b1) {
                    return 1;
                }
                return (t0.getName().compareToIgnoreCase(t1.getName()));
            }

        });

        // ".." is prepended after sorting so it always stays at index 0.
        if (currentDir.getParent() != null) {
            File[] newFiles = new File[currentFiles.length + 1];
            System.arraycopy(currentFiles, 0, newFiles, 1, currentFiles.length);
            newFiles[0] = new File("..");
            currentFiles = newFiles;
        }

        String[] fileNames = new String[currentFiles.length];
        for (int i = 0; i < currentFiles.length; ++i) {
            fileNames[i] = currentFiles[i].getName();
        }

        setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, fileNames));
    }
}
