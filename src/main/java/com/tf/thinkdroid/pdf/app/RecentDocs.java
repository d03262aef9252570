/*
 * Reads and writes the history as numbered preference strings, one per document, each a RecentDoc
 * turned into text. load reads keys from 1 upwards until the first missing one. add moves or
 * inserts a document at the front and rewrites the keys from 1, up to the configured depth.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Vector;

/**
 * The viewer's history of documents, newest first, where each was left (page, zoom, offset in the
 * page, rotation, reflow): kept in the default preferences as "tfp_recent_doc_info_1" ... (RenderView
 * writes the list when a document closes), at most "tfp_num_recent_docs" (5) entries.
 */
final class RecentDocs {
    private final Context context;

    private RecentDocs(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new object, which holds only the context.
     */
    static RecentDocs getInstance(Context context) {
        return new RecentDocs(context);
    }

    /** One document of the history. */
    static final class RecentDoc {
        Uri uri;
        int page = 1;
        boolean reflowMode;
        int zoom;
        int anchor = -1;
        int offsetX;
        int offsetY;
        int rotation;

        @Override
        public String toString() {
            // Fields are joined with |, with the uri last, so a | inside the uri cannot shift the
            // numeric fields.
            return page + "|" + (reflowMode ? 1 : 0) + "|" + zoom + "|" + anchor + "|" + offsetX + "|" + offsetY + "|"
                    + rotation + "|" + uri;
        }

        static RecentDoc parse(String info) {
            // The limit of 8 keeps everything after the seventh | in the last part, so the uri
            // comes back whole.
            String[] parts = info.split("\\|", 8);
            if (parts.length < 8) {
                return null;
            }
            RecentDoc doc = new RecentDoc();
            try {
                doc.page = Integer.parseInt(parts[0]);
                doc.reflowMode = "1".equals(parts[1]);
                doc.zoom = Integer.parseInt(parts[2]);
                doc.anchor = Integer.parseInt(parts[3]);
                doc.offsetX = Integer.parseInt(parts[4]);
                doc.offsetY = Integer.parseInt(parts[5]);
                doc.rotation = Integer.parseInt(parts[6]);
            } catch (NumberFormatException e) {
                // A non-number in any numeric field drops the whole entry.
                return null;
            }
            doc.uri = Uri.parse(parts[7]);
            return doc;
        }
    }

    /** The history as kept, newest first. */
    static Vector<RecentDoc> load(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Vector<RecentDoc> v = new Vector<RecentDoc>();
        for (int i = 1; ; i++) {
            String info = prefs.getString("tfp_recent_doc_info_" + i, null);
            // The first missing index ends the history, and later keys are not read.
            if (info == null) {
                return v;
            }
            RecentDoc doc = RecentDoc.parse(info);
            // Unreadable entries are skipped without ending the loop.
            if (doc != null) {
                v.addElement(doc);
            }
        }
    }

    static RecentDoc find(Vector<RecentDoc> v, Uri uri) {
        for (RecentDoc doc : v) {
            if (doc.uri != null && doc.uri.equals(uri)) {
                return doc;
            }
        }
        return null;
    }

    /** Puts the file first in the history, keeping where it was left if it is there already. */
    static void add(RecentDocs docs, String path) {
        Vector<RecentDoc> v = load(docs.context);
        Uri uri = Uri.fromFile(new File(path));
        RecentDoc doc = find(v, uri);
        // An existing entry is moved together with its page, zoom and offsets. A new one starts at
        // page 1 with anchor -1.
        if (doc != null) {
            v.remove(doc);
        } else {
            doc = new RecentDoc();
            doc.uri = uri;
        }
        v.insertElementAt(doc, 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(docs.context);
        int depth = prefs.getInt("tfp_num_recent_docs", 5);
        SharedPreferences.Editor edit = prefs.edit();
        // Only the first depth entries are written: with the default of 5, a sixth document falls
        // off the list.
        for (int i = 0; i < v.size() && i < depth; i++) {
            edit.putString("tfp_recent_doc_info_" + (i + 1), v.elementAt(i).toString());
        }
        // commit writes synchronously, so a following load sees the new order.
        edit.commit();
    }
}
