/*
 * Singleton that searches the text of a PDF renderer's pages and steps a RenderView through the
 * matches. attach stores weak references to the view and renderer and resets state. startSearch
 * launches SearchManager$1, which calls findMatches per page and posts messages to handler.
 * handleMessage runs on the handler's thread: it appends results, jumps to the first match,
 * toggles the loading indicator and shows a no-match toast. nextMatch and previousMatch wrap
 * around the results through gotoMatch. The worker and the handler thread share query,
 * currentPage, foundAny and cancelled.
 */
package com.tf.thinkdroid.pdf.app;

import android.annotation.TargetApi;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Message;

import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.render.PdfRenderListener;

import java.lang.ref.WeakReference;
import java.text.BreakIterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SearchManager implements Handler.Callback {

	/**
	 * Message "what" codes that the worker posts and handleMessage dispatches on.
	 */
	static final int MESSAGE_ADD_MATCHES = 1;
	static final int MESSAGE_NO_MATCHES = 3;
	static final int MESSAGE_HIDE_LOADING = 5;
	static final int MESSAGE_SHOW_LOADING = 4;

	/**
	 * Held weakly, so get() returns null once the view is collected. attach must run before the
	 * methods that dereference it.
	 */
	private WeakReference viewRef;
    WeakReference contentRef;
    /**
     * Index into results of the selected match. It is -1 when none is selected, as attach,
     * clearSearch(true) and onVisibilityChanged set it.
     */
    int currentIndex;
    private ResultAdapter adapter = new ResultAdapter(this);
    /**
     * Matches in page order, appended only by handleMessage on the handler's thread.
     */
    Vector results = new Vector();
    /**
     * Bound to the Looper of the thread that first calls getInstance, so that thread needs a
     * Looper, and handleMessage runs there.
     */
    Handler handler = new Handler(this);
    /**
     * Page the worker is currently searching; SearchManager$1 writes it as it loops.
     */
    int currentPage;
    String query;
    Thread searchThread;
    static SearchManager instance;
    private static final ColorFilter highlightFilter;
    /**
     * Boxed flag reset to FALSE by startSearch and set to TRUE by the worker once any page has
     * matches.
     */
    Boolean foundAny;
    /**
     * Raised by stopSearch while it waits for the worker, which checks it after each page.
     */
    boolean cancelled;

    protected SearchManager() {
    }

    public static SearchManager getInstance() {
    	if (instance == null) {
            instance = new SearchManager();
    	}
    	return instance;
    }

    /**
     * Used by the worker on exit. The thread argument is ignored and the result is always null.
     */
    static Thread clearThread(SearchManager searchmanager, Thread thread) {
        searchmanager.searchThread = null;
        return null;
    }

    /**
     * Finds each occurrence of s in page i's text. Each hit is wrapped with its trimmed
     * surrounding sentence, the match offset inside that sentence, and a per-page number k counted
     * from 0. Returns an empty vector when s or the page text is null.
     */
    static Vector findMatches(SearchManager searchmanager, String s, int i) {
        Vector vector = new Vector();
        if (s != null) {
            String text = ((PdfDocumentRenderer)searchmanager.contentRef.get()).loadPageText(i, (PdfRenderListener) null);
            if (text != null) {
                BreakIterator breakiterator = BreakIterator.getSentenceInstance();
                breakiterator.setText(text);
                // Flags 18 are Pattern.LITERAL | CASE_INSENSITIVE, so the query is matched as
                // plain text ignoring ASCII case, not as a regex.
                Matcher matcher = Pattern.compile(s, 18).matcher(text);
                int k = 0;
                while (matcher.find()) {
                    int findStart;
                    int findEnd;
                    // for longer queries the sentence bounds are looked up just inside the match
                    if (s.length() >= 3) {
                        // preceding() returns a boundary strictly before its argument. So for a
                        // match starting on a boundary at 10, preceding(11) gives 10 rather than
                        // the previous sentence's start; following(end - 1) keeps a boundary at
                        // the match end the same way. Short queries stay unshifted.
                        findStart = matcher.start() + 1;
                        findEnd = matcher.end() - 1;
                    } else {
                        findStart = matcher.start();
                        findEnd = matcher.end();
                    }
                    int start = breakiterator.preceding(findStart);
                    // -1 is BreakIterator.DONE, meaning there is no earlier boundary, so the
                    // sentence starts at the text start. The end falls back to the text length in
                    // the same way.
                    if (start == -1) {
                        start = 0;
                    }
                    int end = breakiterator.following(findEnd);
                    if (end == -1) {
                        end = text.length();
                    }
                    // Example: a sentence "  Hello world" starting at 40, with the match "world"
                    // at 48, gives an offset of 8. trim drops the two spaces, and the loop below
                    // lowers the offset to 6, its position in trimmed.
                    int findOffset = matcher.start() - start;
                    String sentence = text.substring(start, end);
                    String trimmed = sentence.trim();
                    // move the offset back by the leading whitespace removed by trim()
                    if (trimmed.length() < sentence.length()) {
                        // trim strips only characters up to U+0020, which can never equal
                        // trimmed's first character, so the loop stops exactly after the stripped
                        // prefix.
                        char first = trimmed.charAt(0);
                        for (int j = 0; first != sentence.charAt(j); j++) {
                            findOffset--;
                        }
                    }
                    vector.add(new SearchResult(searchmanager, s, i, k++, trimmed, findOffset, (byte) 0));
                }
            }
        }
        return vector;
    }

    @TargetApi(11)
    void gotoMatch(int matchIndex) {
        if (matchIndex < 0 || matchIndex >= results.size()) {
            return;
        }
        RenderView renderview = (RenderView)viewRef.get();
        renderview.getContext();
        SearchResult searchresult = (SearchResult)results.elementAt(matchIndex);
        // The location key has the form "index on the page:query", as the view's find location reads it.
        String s = Integer.toString(searchresult.index) + ":" + searchresult.query;
        renderview.setFindColor(-16728064);
        renderview.gotoLocation(searchresult.page, 2, s, 0, false);
        currentIndex = matchIndex;
    }

	public static boolean isSearchSupported() {
    	return false;
    }

    /**
     * Binds the manager to a view and its renderer, then resets results, query, index and the
     * cancel flag. Call it before searching, since getPageCount and findMatches read contentRef.
     */
    public final void attach(RenderView renderview, PdfDocumentRenderer pdfdocumentrenderer) {
        viewRef = new WeakReference(renderview);
        contentRef = new WeakReference(pdfdocumentrenderer);
        results.clear();
        searchThread = null;
        currentPage = 0;
        query = "";
        currentIndex = -1;
        cancelled = false;
    }

    /**
     * The page argument is ignored. The search always runs from page 1 with allPages true, so
     * pages run from 1 through getPageCount().
     */
    public final void startSearch(String s, int i) {
        startSearch(s, 1, true);
    }

    /**
     * Starts a worker at minimum priority (1) from gotoPage. gotoFirstMatch becomes the worker's
     * allPages flag, which decides whether matches reach results at all.
     */
    public final void startSearch(String searchstr, int gotoPage, boolean gotoFirstMatch) {
        query = searchstr;
        foundAny = Boolean.FALSE;
        searchThread = new SearchManager$1(this, gotoPage, gotoFirstMatch);
        searchThread.setPriority(1);
        searchThread.start();
    }

    public final void clearSearch(boolean clear) {
        // Stops the worker first, so no new add-matches message can arrive after the queue is
        // purged below.
        stopSearch();
        // Drops queued add-matches messages so stale matches are not appended after clearing.
        // Loading and no-match messages stay queued.
        handler.removeMessages(1);
        handler.removeMessages(2);
        // With clear false, the worker stops and the highlight is redrawn, but results, index and
        // query are kept.
        if (clear) {
            currentIndex = -1;
            query = "";
        }
        if (results != null && clear)
            results.removeAllElements();
        adapter.notifyDataSetChanged();
        RenderView renderview = (RenderView)viewRef.get();
        if (renderview != null && renderview.getFindRange() != null)
        {
            if (clear)
                renderview.setFindRange(null);
            renderview.invalidate();
        }
    }

    /**
     * True only when an attached, live view has a render state whose current page differs from i.
     * It is false whenever the view or its state is missing.
     */
    public final boolean isPageChanged(int i) {
        boolean flag;
        RenderView renderview;
        if (viewRef == null) {
        	flag = false;
        } else {
	        renderview = (RenderView)viewRef.get();
	        if (renderview == null) {
	        	flag = false;
	        } else {
		        if (renderview.getRenderState() == null) {
		        	flag = false;
		        } else {
		        	flag = ((RenderView)viewRef.get()).getRenderState().currentPage != i;
		        }
	        }
        }
        return flag;
    }

    public final void reset() {
        clearSearch(true);
    }

    @TargetApi(11)
    public final void onVisibilityChanged(boolean flag) {
        RenderView renderview = (RenderView)viewRef.get();
        if (!flag) {
            renderview.syncVisiblePage();
            stopSearch();
        }
        if (!flag) {
            if (renderview.getFindRange() != null) {
                renderview.setFindRange(null);
                renderview.invalidate();
            }
            currentIndex = -1;
            adapter.notifyDataSetChanged();
        }
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    public final String getSearchText() {
        return query;
    }

    public final int getPageCount() {
        // Page count from the attached renderer; the worker uses it as its last page.
        return ((PdfDocumentRenderer)contentRef.get()).getPageCount();
    }

    public final int getResultCount() {
        return results.size();
    }

    public final void nextMatch() {
        // Wraps from the last result to the first; with 3 results, index 2 goes to 0. With no
        // results, -1 equals size - 1, so the index becomes 0 while gotoMatch does nothing.
        if (currentIndex == results.size() - 1)
        {
            currentIndex = 0;
            gotoMatch(currentIndex);
        } else
        {
            gotoMatch(currentIndex + 1);
        }
    }

    public final void previousMatch() {
        // Wraps from the first result to the last. From -1 the call is gotoMatch(-2), which does
        // nothing.
        if (currentIndex == 0)
        {
            currentIndex = results.size() - 1;
            gotoMatch(currentIndex);
        } else
        {
            gotoMatch(currentIndex - 1);
        }
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (message.what == SearchManager.MESSAGE_ADD_MATCHES)
        {
            if (viewRef != null)
            {
                viewRef.get();
                int i = 0;
                // Only the first batch, arriving while results are empty, triggers the jump to
                // match 0, so later pages do not move the view.
                if (results.size() == 0)
                    i = 1;
                results.addAll((Vector)message.obj);
                adapter.notifyDataSetChanged();

                if (i != 0)
                    gotoMatch(0);
            }
        } else if (message.what == SearchManager.MESSAGE_NO_MATCHES) {
            if (viewRef != null)
            {
                RenderView renderview1 = (RenderView)viewRef.get();
                // Each branch checks for a live view and screen, since the view may be collected
                // before a queued message runs.
                if (renderview1 != null)
                {
                    RenderScreen sdkscreen = (RenderScreen)renderview1.getContext();
                    if (sdkscreen != null) {
                    	sdkscreen.showToastMessage(sdkscreen.getResources().getString(2131165521));
                    }
                }
            }} else if (message.what == SearchManager.MESSAGE_HIDE_LOADING) {
                if (viewRef != null)
            {
                RenderView renderview2 = (RenderView)viewRef.get();
                if (renderview2 != null)
                {
                    RenderScreen sdkscreen1 = (RenderScreen)renderview2.getContext();
                    if (sdkscreen1 != null)
                    	sdkscreen1.hideLoadingIndicator();
                }
            }
        } else if (message.what == SearchManager.MESSAGE_SHOW_LOADING) {
            if (viewRef != null)
            {
                RenderView renderview3 = (RenderView)viewRef.get();
                if (renderview3 != null)
                {
                    RenderScreen sdkscreen2 = (RenderScreen)renderview3.getContext();
                    if (sdkscreen2 != null)
                    	sdkscreen2.showLoadingIndicator();
                }
            }
        }
        return true;
    }

    public final boolean isSearching() {
        return searchThread != null;
    }

    public final void stopSearch() {
        // Hide-loading is posted even when no worker is running.
        postHideLoading();
        if (searchThread != null)
        {
            cancelled = true;
            // join blocks the caller until the worker exits. The worker notices cancelled only
            // after its current findMatches returns, so a long page delays this.
            searchThread.interrupt();
            try
            {
                searchThread.join();
            }
            catch (Throwable e) {
            }
            // Reset after the join, so the next worker starts uncancelled.
            cancelled = false;
            searchThread = null;
        }
    }

    public final void postNoMatchMessage() {
        // Called from the worker; the message is handled later on the handler's thread.
        handler.sendEmptyMessage(MESSAGE_NO_MATCHES);
    }

	public final void postHideLoading() {
		handler.sendEmptyMessage(MESSAGE_HIDE_LOADING);
	}

	public final void postShowLoading() {
		handler.sendEmptyMessage(MESSAGE_SHOW_LOADING);
	}

	static {
        // Created once at class load; MULTIPLY mode scales each color channel it is applied to by
        // the constant color's channel.
        highlightFilter = new PorterDuffColorFilter(-3355444, PorterDuff.Mode.MULTIPLY);
    }
}
