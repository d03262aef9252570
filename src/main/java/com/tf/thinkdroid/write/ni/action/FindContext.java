/*
 * Tracks one document's find-and-replace session and hands out the listeners that drive it.
 * getFinderViewAction gives the viewer-mode listeners (search query text plus previous and next
 * menu items), and getDefaultFinderAction gives the FinderView listeners for keyword, replace,
 * options, previous and next; each listener is built lazily on first request and cached. All
 * listeners share the keyword, replacement and option fields, and the mInProgress and mTotal pair:
 * onStarted and onFinished bracket a search, and a new find is skipped while one runs. clearResult
 * and onClose drop the highlighted result and reset the document's find context through mNi.
 */
package com.tf.thinkdroid.write.ni.action;

import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.Toast;

import com.tf.thinkdroid.common.util.SearchViewUtil;
import com.tf.thinkdroid.common.widget.FinderView;
import com.tf.thinkdroid.write.ni.Caret;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.util.WriteAsyncTaskUtils;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

public class FindContext {
	private AbstractWriteActivity mWriteActivity;
	private WriteInterface mNi;
	private boolean mInProgress = false;
	/**
	 * Match count of the last finished search, or -1 when no result is held; isEnabled is true
	 * only above zero.
	 */
	private int mTotal = -1;
	/**
	 * Keyword and case flag of the last find, which Replace compares to decide whether the current
	 * match still belongs to the current keyword and options.
	 */
	private String mLastFindWhat;

	private FindNext mFindNext;
	private FindPrevious mFindPrevious;
	private KeywordChange mKeywordChange;
	private Replace mReplace;
	private Option mOption;

	// Viewer Mode
	private OnQueryTextListener mQueryListener;
	private OnMenuItemClickListener mNextListener;
	private OnMenuItemClickListener mPreviousListener;

	private boolean mIsCaseSensitive;
	private boolean mIsWholeWordsOnly;
	private boolean mIsLastCaseSensitive;
	private String mFindWhat;
	private String mReplaceWith;

	private Toast mToast;

	public FindContext(AbstractWriteActivity writeActivity, WriteInterface ni) {
		mWriteActivity = writeActivity;
		mNi = ni;
	}

	public Object getFinderViewAction(int id) {
		return getViewerFinderAction(id);
	}

	public void onStarted() {
		mInProgress = true;
	}

	public void onFinished(int operation, int total) {
		mInProgress = false;
		mTotal = total;
	}

	public void onClose() {
		AbstractWriteActivity activity = mWriteActivity;
		// Cleared before clearResult, which does nothing while a search is marked in progress, so
		// closing always resets a held result.
		mInProgress = false;
		clearResult();
		if (mNi.hasCaret(activity.getDocId())) {
			Caret caret = activity.getWriteView().getCaret();
			if (caret != null) {
				activity.getWriteView().setCaretHandlerVisible(true);
				if (!caret.isActive()) {
					caret.start();
				}
			}
		}
	}

	public boolean clearResult() {
		// A finished search with zero matches (mTotal 0) still passes this check and is cleared,
		// returning true.
		if (mInProgress || mTotal < 0) {
			// 검색하지 않았거나 검색 중일 때, 아무 것도 처리하지 않게 한다.
			return false;
		}
		mTotal = -1;
		mWriteActivity.getWriteView().setDrawFindArea(false);
		mNi.resetFindContext(mWriteActivity.getDocId());

		return true;
	}

	public boolean isEnabled() {
		return mTotal > 0;
	}

	/** The finder view's listeners (FinderView's listener types), built once each. */
	public Object getDefaultFinderAction(int id) {
		Object action;
		switch (id) {
			case 9999054 :
				if (mKeywordChange == null) {
					mKeywordChange = new KeywordChange();
				}
				action = mKeywordChange;
				break;
			case 9999055 :
				if (mReplace == null) {
					mReplace = new Replace();
				}
				action = mReplace;
				break;
			case 9999006 :
				if (mFindPrevious == null) {
					mFindPrevious = new FindPrevious();
				}
				action = mFindPrevious;
				break;
			case 9999005 :
				if (mFindNext == null) {
					mFindNext = new FindNext();
				}
				action = mFindNext;
				break;
			case 9999058 :
				if (mOption == null) {
					mOption = new Option();
				}
				action = mOption;
				break;
			default :
				action = null;
				System.out.println("***** Wrong FinderView ID *****");
		}

		return action;
	}

	private Object getViewerFinderAction(int id) {
		Object action;
		switch (id) {
			case 9999054 : // Default
				if (mQueryListener == null) {
					mQueryListener = new OnQueryTextListener() {
						@Override
						public boolean onQueryTextSubmit(String query) {
							Menu optionsMenu = mWriteActivity.getActionbarMenu();
							SearchView searchView = (SearchView)optionsMenu.findItem(R.id.menu_find).getActionView();
							if (searchView != null) {
								searchView.clearFocus();
							}
							// Submit searches with mFindWhat as kept by onQueryTextChange rather
							// than the query argument, and runs on the calling thread, unlike
							// previous and next.
							if (!mInProgress) {
								mNi.find(mWriteActivity.getDocId(), mFindWhat, mIsCaseSensitive, mIsWholeWordsOnly, 3);
							}
							return true;
						}

						@Override
						public boolean onQueryTextChange(String newText) {
							mFindWhat = newText.toString();
							Menu menu = mWriteActivity.getActionbarMenu();
							if (menu != null) {
								MenuItem prevItem = menu.findItem(R.id.menu_find_prev);
								MenuItem nextItem = menu.findItem(R.id.menu_find_next);
								if (prevItem != null && nextItem != null) {
									// Previous and next stay disabled while the query is empty, so
									// they are only clickable with a keyword to find.
									if ("".equals(newText)) {
										SearchViewUtil.setMenuItemEnabled(prevItem, false);
										SearchViewUtil.setMenuItemEnabled(nextItem, false);
									}
									else {
										SearchViewUtil.setMenuItemEnabled(prevItem, true);
										SearchViewUtil.setMenuItemEnabled(nextItem, true);
									}
								}
							}
							return true;
						}
					};
				}
				action = mQueryListener; // Handled by onQueryTextChange, onQueryTextSubmit
				break;
			case 9999006 : // Previous
				if (mPreviousListener == null) {
					mPreviousListener = new OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menu) {
							if (!mInProgress) {
								
								Runnable doFindBackground = new Runnable() {
									
									@Override
									public void run() {
										mNi.find(mWriteActivity.getDocId(), mFindWhat, mIsCaseSensitive, mIsWholeWordsOnly, 1);
									}
								};

								// Runs the find off the UI thread; mInProgress is only set once
								// onStarted is called, so a quick second click can also get past
								// the check.
								WriteAsyncTaskUtils.doAsyncTaskJobWithBackgroundThread(mWriteActivity, "" , doFindBackground, null);
							}
							return false;
						}
					};
				}
				action = mPreviousListener;
				break;
			case 9999005 : // Next
				if (mNextListener == null) {
					mNextListener = new OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menu) {
							if (!mInProgress) {
								
								Runnable doFindBackground = new Runnable() {
									
									@Override
									public void run() {
										mNi.find(mWriteActivity.getDocId(), mFindWhat, mIsCaseSensitive, mIsWholeWordsOnly, 3);
									}
								};
								
								WriteAsyncTaskUtils.doAsyncTaskJobWithBackgroundThread(mWriteActivity, "" , doFindBackground, null);
								
							}
							return false;
						}
					};
				}
				action = mNextListener;
				break;
			default :
				action = null;
				System.out.println("***** Wrong FinderView ID *****");
		}

		return action;
	}

	public class KeywordChange implements FinderView.KeywordChangeListener {
		@Override
		public void onKeywordChange(CharSequence keyword) {
			mFindWhat = keyword.toString();
		}

		@Override
		public void onReplaceKeywordChange(CharSequence keyword) {
			mReplaceWith = keyword.toString();
		}
	}

	public class Replace implements FinderView.ReplaceListener {
		@Override
		public void onReplace() {
			if (!mInProgress) {
				// First press only finds: with no matches, an empty keyword, a keyword object
				// other than the one last searched, or a changed case option, it searches instead
				// of replacing. For example, a fresh session has mTotal -1, so it finds; after
				// onFinished reports 3 matches, the next press with the same keyword replaces the
				// current match and searches again. mFindWhat must already be set here, since
				// equals is called on it.
				if (mTotal <= 0 || mFindWhat.equals("") || mLastFindWhat != mFindWhat || mIsLastCaseSensitive != mIsCaseSensitive) {
					mNi.find(mWriteActivity.getDocId(), mFindWhat, mIsCaseSensitive, mIsWholeWordsOnly, 3);
					mLastFindWhat = mFindWhat;
					mIsLastCaseSensitive = mIsCaseSensitive;
				}
				else {
					// Replaces the current match with mReplaceWith, then the following find moves
					// to the next match.
					mNi.replace(mWriteActivity.getDocId(), mReplaceWith, 0);

					mNi.find(mWriteActivity.getDocId(), mFindWhat, mIsCaseSensitive, mIsWholeWordsOnly, 3);
					mLastFindWhat = mFindWhat;
					mIsLastCaseSensitive = mIsCaseSensitive;
				}
			}
		}
	}

	public class Option implements FinderView.OptionsListener {
		@Override
		public void onChangeChecked(int index, boolean checked) {
			if (index == 0) {
				// Saving the old case flag before overwriting makes the two differ after a toggle,
				// which forces the next Replace to search again before replacing.
				mIsLastCaseSensitive = mIsCaseSensitive;
				mIsCaseSensitive = checked;
			}
			else if (index == 1) {
				mIsWholeWordsOnly = checked;
			}
		}
	}

	public class FindPrevious implements FinderView.PreviousListener {
		@Override
		public void onPrevious() {
			if (!mInProgress) {
				Runnable doFindBackground = new Runnable() {
					
					@Override
					public void run() {
						mNi.find(mWriteActivity.getDocId(), mFindWhat, mIsCaseSensitive, mIsWholeWordsOnly, 1);
						// Only the keyword is recorded here, not the case flag, and the write
						// happens on the background thread.
						mLastFindWhat = mFindWhat;
					}
				};

				WriteAsyncTaskUtils.doAsyncTaskJobWithBackgroundThread(mWriteActivity, "" , doFindBackground, null);
			}
		}
	}

	public class FindNext implements FinderView.NextListener {
		@Override
		public void onNext() {
			if (!mInProgress) {
				Runnable doFindBackground = new Runnable() {
					
					@Override
					public void run() {
						mNi.find(mWriteActivity.getDocId(), mFindWhat, mIsCaseSensitive, mIsWholeWordsOnly, 0);
						mLastFindWhat = mFindWhat;
					}
				};
				
				WriteAsyncTaskUtils.doAsyncTaskJobWithBackgroundThread(mWriteActivity, "" , doFindBackground, null);
			}
		}
	}
}
