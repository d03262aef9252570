/*
 * Drives the spreadsheet viewer's find bar. Listener callbacks store the keyword and options, and
 * onNext starts a background FindRunnable. The result comes back through notifyResult, which posts
 * this object to the UI thread; there run() either scrolls to the match or shows a no-match toast.
 * searchThread is the guard against overlapping searches and is cleared in run(), so a new search
 * starts only after the previous result has been handled. hasMatch decides whether the next search
 * continues from the last hit or restarts at the view cursor.
 */
package com.tf.thinkdroid.calc;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.CellSelection;
import com.tf.thinkdroid.calc.view.BookView;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.calc.util.CalcUtil;
import com.tf.thinkdroid.calcchart.util.CVMutableEvent;
import com.tf.thinkdroid.common.widget.FinderView;

public final class FindController
    implements FinderView.CloseListener, FinderView.KeywordChangeListener, FinderView.NextListener, FinderView.OptionsListener, FinderView.KeyboardOpenListener, FinderView.KeyboardCloseListener, Runnable
{
	protected String keyword;
    
    protected boolean hasMatch;
    
    protected boolean searchSucceeded;
    
    protected byte searchScope;
    
    protected boolean searchFormulas;
    
    protected boolean matchCase;
    
    protected CalcViewerActivity activity;
    
    protected boolean searchAllSheets = false;
    
    private Thread searchThread;
    
    protected boolean cancelled;
    
    protected FindController(CalcViewerActivity activity)
    {
        this.activity = activity;
        
        searchScope = 1;
    }
    
    public final void setSearchAllSheets(boolean searchAllSheets)
    {
        this.searchAllSheets = searchAllSheets;
    }
    
    @Override
    public final void onKeywordChange(CharSequence keyword)
    {
        // An empty keyword is stored as null, which makes onNext do nothing.
        this.keyword = keyword.length() > 0 ? keyword.toString() : null;
    }
    
    @Override
    public final void onReplaceKeywordChange(CharSequence s)
    {
        
    }
    
    @Override
    public final void onChangeChecked(int which, boolean checked)
    {
        // Option 0 sets case matching and option 1 sets searching in formulas; other indexes are
        // ignored.
        if (which == 0)
        {
            matchCase = checked;
        }
        else if (which == 1)
        {
            searchFormulas = checked;
        }
    }
    
    @Override
    public final void onNext()
    {
        if (keyword == null)
        {
            return;
        }
        
        // While a search is running, another press is dropped rather than queued.
        if (searchThread != null)
        {
            return;
        }
        // cancelled is reset so this search's result is shown even if the bar was closed before.
        cancelled = false;
        searchThread = new Thread(new FindRunnable(this));
        searchThread.start();
    }
    
    @Override
    public final void run()
    {
        // After onClose the result is discarded, but searchThread is still cleared so the next
        // onNext can start.
        if(cancelled){
        	searchThread = null;
        	return ;
        }
        if (searchSucceeded)
        {
            BookView bookView = activity.getSheetBookView();
            // A match of an all-sheets search in another sheet made that sheet active; it is shown
            // and its tab selected here, on the UI thread.
            if (bookView.sheet != activity.getBook().getActiveSheet())
            {
                bookView.setSheet(activity.getBook().getActiveSheet());
                activity.updateSheetList();
            }
            // The find has already moved the sheet's selection to the hit, so the view scrolls to
            // that cell.
            CellSelection sel = bookView.sheet.getSelection();
            bookView.setShapeTrackerTarget(null);
            bookView.scrollToCell(sel.getRow(), sel.getCol(), false);
            
            // Makes the next search continue from this hit instead of the view cursor.
            hasMatch = true;
            
            activity.propertyChange(
            		CVMutableEvent.create(activity, "selction", null, null));
            
            setFindActive(true);
        }
        else
        {
            hasMatch = false;
            
            setFindActive(false);
            
            activity.showToast(activity.getString(R.string.msg_no_matches), false);
        }
        searchThread = null;
    }
    
    protected final void setFindActive(boolean active)
    {
        activity.getSheetBookView().setFindHighlight(active);
    }
    
    @Override
    public final void onClose()
    {
    	// Only flags the running search; the thread keeps going, and run() drops its result.
    	cancelled=true;
        hasMatch = false;
        activity.getSheetBookView().requestFocus();
    }
    
    @Override
    public final void onKeyboardOpen()
    {
        CalcViewerActivity.resetState();
    }
    
    public final void clearMatch()
    {
        hasMatch = false;
    }
    
    protected final boolean findInCurrentSheet(String currentKeyword)
    {
        BookView bookView = activity.getSheetBookView();
        
        // Seeds the sheet's cursor from the view's cursor, so a fresh search starts where the user
        // is.
        bookView.sheet.setCursor(bookView.cursor.getRow(), bookView.cursor.getCol());
        
        return findInBook(currentKeyword);
    }
    
    protected final boolean findInBook(String currentKeyword)
    {
        Sheet sheet = activity.getSheetBookView().sheet;
        
        // The search bounds come from the sheet's used extent.
        int row = CalcUtil.getMaxDimension(sheet);
        int col = CalcUtil.getMaxExtent(sheet);
        
        return sheet.find(true, searchScope, matchCase, searchFormulas, currentKeyword, row, col);
    }
    
    /**
     * Searches the sheets in index order and stops at the first one with a match, and returns
     * true. A match in another sheet makes that sheet active in the book; run() shows it.
     */
    protected final boolean findInAllSheets(String currentKeyword)
    {
        Workbook book = activity.getBook();
        int activeSheetIndex = book.getActiveSheetIndex();
        for (int i = 0; i < book.getSheetCount(); i++)
        {
            Sheet sheet = book.getSheet(i);
            
            int row = CalcUtil.getMaxDimension(sheet);
            int col = CalcUtil.getMaxExtent(sheet);
            
            boolean found = sheet.find(true, searchScope, matchCase, searchFormulas, currentKeyword, row, col);
            
            if (found)
            {
                activity.getSheetBookView().found = true;
                
                // A hit in the already active sheet needs no switch, since its selection has
                // already moved.
                if (activeSheetIndex == i)
                {
                    return true;
                }
                // Scrolls the other sheet so its selected hit becomes the top-left cell before the
                // sheet is made active.
                sheet.setFirstRow(sheet.getSelection().getRow());
                sheet.setFirstCol(sheet.getSelection().getCol());
                book.setActiveSheetIndex(i);
                
                return true;
            }
        }
        return false;
    }
    
    final void notifyResult(boolean result)
    {
        // Written on the search thread and read by run() after runOnUiThread posts this object.
        searchSucceeded = result;
        
        this.activity.runOnUiThread(this);
    }
}
