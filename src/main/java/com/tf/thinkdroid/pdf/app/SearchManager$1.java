/*
 * Worker thread for SearchManager that searches pages one at a time, from startPage through
 * getPageCount() inclusive, using findMatches. It shares currentPage, foundAny and cancelled with
 * the manager. With allPages set, each page that has matches is sent to the handler as an
 * add-matches message. Otherwise only foundAny is updated.
 */
package com.tf.thinkdroid.pdf.app;

import android.os.Message;

import java.util.Vector;

final class SearchManager$1 extends Thread {

    SearchManager$1(SearchManager searchmanager, int gotoPage, boolean gotoFirstMatch) {
        manager = searchmanager;
        startPage = gotoPage;
        allPages = gotoFirstMatch;
    }

    @Override
    public final void run() {
        int i = manager.getPageCount();
        manager.currentPage = startPage;
        int j = 0;
        // This is a do-while, so startPage is searched once even when it lies past the last page.
        do {
        	Vector vector = SearchManager.findMatches(manager, manager.query, manager.currentPage);
            // Checked only after each page, so a cancelled run skips the last-page hide-loading
            // and no-match posts.
            if (manager.cancelled)
            {
                break;
            }
            if (allPages || manager.getResultCount() <= 0)
            	manager.postShowLoading();
            j += vector.size();
            if (vector.size() > 0 && allPages)
            {
                Message message = Message.obtain();
                message.what = SearchManager.MESSAGE_ADD_MATCHES;
                message.obj = vector;
                manager.handler.sendMessage(message);
                manager.foundAny = true;
            } else if (vector.size() > 0 && !allPages)
            {
                manager.foundAny = true;
            }
            // Only the run that reaches the last page posts these. j counts every match of this
            // run, including matches that were never delivered.
            if (manager.currentPage == i)
            {
            	manager.postHideLoading();
                if (!manager.foundAny && j == 0)
                	manager.postNoMatchMessage();
            }
            manager.currentPage++;
        } while (manager.currentPage <= i);
        // Clears the manager's reference, which is how isSearching() learns the run ended.
        SearchManager.clearThread(manager, null);
    }

    final SearchManager manager;
    final int startPage;
    final boolean allPages;
}
