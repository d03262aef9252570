/*
 * Shows a word's dictionary entry in a focusable PopupWindow whose content is a padded TextView
 * inside a ScrollView, sized from PopupResources. The inner DictionaryLookupTask writes into that
 * TextView: first the word alone, then the word followed by the entry. The entry is the raw wiki
 * text of the page titled by the word on the chosen language's Wiktionary, fetched over HTTP in
 * the background. Any failure leaves only the word. The task is an inner class so it can reach its
 * popup's TextView directly.
 */
package com.tf.thinkdroid.common.widget.wiktionary;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltatec.io.EntryNames;
import com.tf.thinkdroid.common.widget.popup.PopupResources;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A popup that shows the Wiktionary entry of a word in the dictionary of the chosen language
 * (the entry's source text, as the wiki serves it).
 */
public class DictionaryPopup {
    public final PopupWindow popupWindow;
    public DictionaryLookupTask lookupTask;
    private final TextView content;

    public DictionaryPopup(Activity activity) {
        content = new TextView(activity);
        // Converts 8 dp to pixels; at density 2.0 this is 16.
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        // PopupResources.resources must already be set; the final true makes the window focusable.
        popupWindow = new PopupWindow(scroll, (int) PopupResources.getPopupWidth(),
                (int) PopupResources.getPopupHeight(), true);
        popupWindow.setOutsideTouchable(true);
    }

    /** Fetches the word's entry and shows it in the popup (the word alone when there is none). */
    public class DictionaryLookupTask extends AsyncTask<Void, Void, String> {
        private final IDicContentHelper.Languages language;
        private final String word;

        public DictionaryLookupTask(DictionaryPopup popup, IDicContentHelper.Languages language, String word) {
            this.language = language;
            this.word = word;
        }

        @Override
        protected void onPreExecute() {
            content.setText(word);
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                // The title is URL-encoded as UTF-8, so spaces and non-ASCII letters survive in
                // the query.
                URL url = new URL("https://" + language.getCode() + ".wiktionary.org/w/index.php?action=raw&title="
                        + URLEncoder.encode(word, "UTF-8"));
                conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 10 seconds, so a stalled server ends the task with no entry
                // instead of blocking it.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // A missing page or any other non-200 status returns null.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                String text = EntryNames.readString(in);
                in.close();
                return text;
            } catch (Exception e) {
                return null;
            } finally {
                // Runs on every path, including the early returns, so the connection is always
                // released.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String entry) {
            content.setText(entry != null ? word + "\n\n" + entry : word);
        }
    }
}
