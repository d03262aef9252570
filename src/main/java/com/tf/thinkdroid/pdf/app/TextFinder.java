/*
 * Finds text in the document one page at a time. findAll collects case-insensitive literal matches
 * on the current page as highlight boxes, and findNext and findPrevious step through them,
 * bringing each into view with ensureVisible. When a page runs out of matches, advancePage marks
 * it visited, moves to the next or previous page with wrap-around, and shows a cancellable
 * progress dialog. Once every page has been visited, a toast reports the result and the search
 * text is dropped.
 */
package com.tf.thinkdroid.pdf.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.tf.thinkdroid.pdf.blocker.BlockItem;
import com.tf.thinkdroid.pdf.blocker.PageLayout;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.render.IntRect;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextFinder
{
	RenderView renderView;

	String searchText;

	/**
	 * Page the current matches came from, set by findAll.
	 */
	int pageIndex;

	/**
	 * Index of the shown match in matches; -1 means the current page has not been searched yet.
	 */
	int matchIndex;
	private Vector<BlockItem> matches;

	boolean searching;

	/**
	 * Set when the current matches must be cleared before the next search.
	 */
	boolean resultsStale;

	/**
	 * 1 = next page, 2 = previous page, 0 = no directional indicator
	 */
	int direction = 0;

	private boolean caseSensitive;

	private boolean wholeWord;

	ProgressDialog progressDialog;

	private Handler handler;

	boolean cancelled;

	/**
	 * One flag per page, at index page number - 1, set when that page's matches are used up. The
	 * array is rebuilt when the search text changes.
	 */
	private boolean pageMatched[];

	/**
	 * Total of matches over all visited pages, used only to choose between the "no matches" and
	 * "complete" messages.
	 */
	private int matchCount;

	public TextFinder(RenderView view)
	{
		renderView = view;
		clearMatches();
	}

	public int findAll(String searchText)
	{
		int count = 0;
		// Null or empty text returns 0 and leaves all state unchanged.
		if (searchText != null && searchText.length() > 0) {
			RenderState renderState = renderView.getRenderState();
			this.searchText = searchText;
			pageIndex = renderState.currentPage;
			PdfDocumentRenderer document = renderState.document;
			boolean rotated = renderState.rotated;
			PageLayout pageText = document.textLayer.getBlocker(renderState.currentPage);
			Vector<BlockItem> found = null;
			if (pageText != null) {
				found = new Vector<>();
				// Case-insensitive literal match
				Matcher matcher = Pattern.compile(searchText,
						Pattern.CASE_INSENSITIVE | Pattern.LITERAL).matcher(pageText.getText());
				while (matcher.find()) {
					// The start and end character offsets of each match become page rectangles,
					// with rotation taken into account.
					Vector<IntRect> rects = PageLayout.findRects(pageText.getChars(),
							matcher.start(), matcher.end(), rotated);
					found.add(new BlockItem(rects, 2));
				}
			}
			// matches becomes null when the page has no text layout; the find methods then see a
			// count of 0 and move to another page.
			matches = found;
			if (matches != null) {
				count = matches.size();
			}
		}
		return count;
	}

	private void clearMatches()
	{
		matchIndex = -1;
		matches = null;
	}

	public void findNext(String searchText)
	{
		if (!prepareSearch(searchText)) {
			return;
		}

		// The first call on a page searches it and shows its first match; later calls step
		// forward. For example, with 3 matches and matchIndex 2, the next call moves to another
		// page.
		if (matchIndex == -1) {
			int count = findAll(searchText);
			if (count > 0) {
				matchIndex = 0;
				matchCount += count;
				renderView.ensureVisible(getMatch(matchIndex), true);
				showProgress(null, false);
			}
			else {
				advancePage(searchText, 1);
			}
		}
		else {
			if (matchIndex < matches.size() - 1) {
				matchIndex++;
				renderView.ensureVisible(getMatch(matchIndex), true);
			}
			else {
				advancePage(searchText, 1);
			}
		}
	}

	public void findPrevious(String searchText)
	{
		if (!prepareSearch(searchText)) {
			return;
		}

		if (matchIndex == -1) {
			int count = findAll(searchText);
			if (count > 0) {
				// Start at the last match
				matchIndex = count - 1;
				matchCount += count;
				renderView.ensureVisible(getMatch(matchIndex), true);
				showProgress(null, false);

			}
			else {
				advancePage(searchText, 2);
			}
		}
		else {
			// Stepping back past match 0 goes to the previous page, and from page 1 that wraps to
			// the last page.
			if (matchIndex > 0) {
				matchIndex--;
				renderView.ensureVisible(getMatch(matchIndex), true);
			}
			else {
				advancePage(searchText, 2);
			}
		}
	}

	public BlockItem getMatch(int index)
	{
		// matches must be set before this is called; an out-of-range index returns null.
		if (index < 0 || index >= matches.size()) {
			return null;
		}
		else {
			return matches.elementAt(index);
		}
	}

	public int getMatchCount()
	{
		int count = 0;
		if (matches != null) {
			count = matches.size();
		}
		return count;
	}

	private boolean prepareSearch(String searchText)
	{
		// After the progress dialog has been cancelled, the next find call only resets the state.
		if (cancelled) {
			reset();
			return false;
		}

		if (resultsStale) {
			clearMatches();
			resultsStale = false;
		}

		searching = true;

		// Texts are compared ignoring case, like the search itself. A new text clears the page
		// flags and the total, so every page is searched again.
		if (this.searchText == null || !this.searchText.equalsIgnoreCase(searchText)) {
			matchIndex = -1;
			pageMatched = new boolean[renderView.getNumPages()];
			matchCount = 0;
		}

		return true;
	}

	public void resumeSearch()
	{
		boolean resume = false;
		// Resumes only if the current page still gives as many matches as before and the shown
		// index is still in range; otherwise the whole search is reset.
		if (searchText != null && searchText.length() > 0 && matches != null && matchIndex >= 0) {
			int numMatches = matches.size();
			int newCount = findAll(searchText);
			if (numMatches == newCount && matchIndex < newCount) {

				searching = true;
				resultsStale = false;
				resume = true;
			}
		}

		if (!resume) {
			reset();
		}
	}

	void showProgress(String text, boolean show)
	{
		if (show) {
			// The handler belongs to the thread that first shows progress. Hiding sends it a
			// message, so the dialog is dismissed on that thread.
			if (handler == null) {
				handler = new Handler() {

					@Override
					public void handleMessage(Message msg)
					{
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				};
			}

			if (progressDialog == null) {
				Context context = renderView.getContext();
				String formatString = context.getString(R.string.tfp_finding);
				progressDialog = ProgressDialog.show(context, null,
						AppUtils.replaceAllLiteral(formatString, "%1", text), true, true,
						new DialogInterface.OnCancelListener()
						{
							public void onCancel(DialogInterface dialog)
							{
								// Cancelling marks the search as cancelled, so the next find call
								// resets, and it redisplays the current page.
								cancelled = true;
								progressDialog = null;
								renderView.gotoPage(renderView.getPageNum(), null, false, true);
							}
						});

				progressDialog.setCanceledOnTouchOutside(false);
			}
		}
		else {
			if (handler != null) {
				// The handler is dropped after one message, so the next show creates a new one.
				handler.sendEmptyMessage(0);
				handler = null;
			}
		}
	}

	/**
	 * Advance to the next/prev page in the specifed direction. If the current page is the last
	 * page, the first page is considered to be the next page. And vice versa.
	 * 
	 * @param direction
	 *            1 to go to the next page, 2 to go to the previous page
	 */
	private void advancePage(String searchText, int direction)
	{
		this.direction = direction;
		int newPage;
		int currentPage = renderView.getPageNum();

		// Page numbers are 1-based, so page n sets pageMatched[n - 1].
		pageMatched[currentPage - 1] = true;

		boolean findComplete = true;

		// The search is complete only when no page is left unvisited.
		for (int i = pageMatched.length - 1; i >= 0; i--) {
			if (pageMatched[i] == false) {
				findComplete = false;
				break;
			}
		}

		if (findComplete) {
			int resId;
			if (matchCount == 0) {
				resId = R.string.tfp_find_no_matches;
			}
			else {
				resId = R.string.tfp_find_complete;
			}

			Toast toast = Toast.makeText(renderView.getContext(), resId, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			clearMatches();
			this.searchText = null;

			showProgress(null, false);
			renderView.gotoPage(currentPage, null, false, true);
			return;
		}

		int pageCount = renderView.getNumPages();
		if (this.direction == 1) {
			// Wraps around: with 5 pages, going forward from page 5 gives page 1, and going back
			// from page 1 gives page 5.
			newPage = (currentPage < pageCount) ? (currentPage + 1) : 1;
		}
		else {
			newPage = (currentPage > 1) ? (currentPage - 1) : pageCount;
		}

		// Matches are cleared so the next find call searches the new page from scratch.
		clearMatches();
		renderView.gotoPage(newPage, null, true, false);
		// The view stops a search on a page change; this one goes on when the new page's text is
		// laid out (PageHandler finds on from there).
		searching = true;
		showProgress(searchText, true);
	}

	public void reset()
	{
		showProgress(null, false);
		searchText = null;
		searching = false;
		cancelled = false;
		resultsStale = false;
		clearMatches();
	}

}
