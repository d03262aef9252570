package com.tf.thinkdroid.write.ni.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tf.ni.Bounds;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.widget.ContextMenuDimens;
import com.tf.thinkdroid.common.widget.contextmenu.ContextMenuContainer;
import com.tf.thinkdroid.common.widget.contextmenu.ContextMenuListener;
import com.tf.thinkdroid.common.widget.contextmenu.TFContextMenu;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteEventHandler.SelectionState;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.util.WriteUtils;
import com.tf.thinkdroid.write.ni.view.WriteView;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

import java.awt.Point;

/**
 * This is a class to handle Write ContextMenu
 */
public class WriteContextMenuHandler implements IWriteContextMenuHandler{

	/**
	 * These are the category ids passed to setMenuItems and ContextMenuContainer.showMenu. They
	 * are separate codes, not a range.
	 */
	public static final int TEXT_CONTEXT_MENU = 1;
	public static final int TEXT_CONTEXT_WITH_OUT_HYPERLINK_MENU = 2;
	
	public static final int AFTER_SELECT_ALL_CONTEXT_MENU = 8;
	public static final int AFTER_SELECT_ALL_CONTEXT_WITH_OUT_HYPERLINK_MENU = 22;
	
	public static final int CARET_CONTEXT_MENU = 4;
	
	public static final int TABLE_CONTEXT_MENU = 100;
	
	public static final int SHAPE_CONTEXT_MENU = 50;
	
	
	public static final int CHART_CONTEXT_MENU = 296;
	
	/**
	 * The AbstractWriteActivity
	 */
	protected AbstractWriteActivity mWriteActivity;
	/**
	 * The WriteView
	 */
	protected WriteView mWriteView;
	
	protected WriteInterface mWriteInterface;
	
	/**
	 * Each new ContextMenuContainer is built with this value.
	 */
	protected final int mUIType;

	protected ContextMenuContainer mContextMenu;
	
	/**
	 * A shared buffer. Every modelToScreen call overwrites it, so read the values before making
	 * the next call.
	 */
	protected Bounds mNativeBounds = new Bounds();
	
	/**
	 * The placement used by showContextMenuOldPosition. These values change only after a menu is
	 * shown through showContextMenu or showAtScreenCenter.
	 */
	protected int oldArrowPosition = 2;
	
	protected Point oldLocation = new Point();
	
	private boolean mExceptHyperlinkMenuItem = false;
	
	/**
	 * constructor
	 * 
	 * @param write The AbstractWriteActivity
	 * @param uiType The UI type
	 */
	public WriteContextMenuHandler(AbstractWriteActivity write, int uiType){
		mWriteActivity = write;
		// The view must be fetched before the interface, because the interface comes from the
		// view.
		mWriteView = mWriteActivity.getWriteView();
		mWriteInterface = mWriteView.getWriteInterface();
		mUIType = uiType;
	}
	
	/**
	 * Show ContextMenu for the arrow position and contact point defined
	 * 
	 * @param category The Category of ContextMenu
	 * @param owner The owner of ContextMenu
	 * @param preferedArrowPosition The arrow position preferred
	 * @param x y position which we want do show arrow on.
	 */	
	@Override
	public void showContextMenu(int category,View owner, int preferedArrowPosition, int x,int y) {
		// Dismiss the old menu before replacing the reference. Otherwise it stays on screen with
		// nothing left to dismiss it.
		dismissContextMenu();
		mContextMenu = new ContextMenuContainer(mWriteActivity, mUIType);
		setMenuItems(category, mContextMenu);
		if(mContextMenu.showMenu(category, owner, preferedArrowPosition, x,y)){
			// The placement is saved only when showMenu reports success, so a failed show does not
			// overwrite the last placement that worked.
			oldArrowPosition = preferedArrowPosition;
			oldLocation.setLocation(x,y);
		    mContextMenu.setActiveMenuId(category);
		}
	}
	
	/**
	 * Shows ContextMenu at the center of the Screen
	 * 
	 * @param category The Category of ContextMenu
	 * @param owner The owner of ContextMenu
	 * @param preferedArrowPosition The arrow position preferred
	 */	
	@Override
	public void showAtScreenCenter(int category,View owner, int preferedArrowPosition) {
		dismissContextMenu();
		mContextMenu = new ContextMenuContainer(mWriteActivity, mUIType);
		setMenuItems(category, mContextMenu);
		mContextMenu.setActiveMenuId(category);
		Rect visibleBounds = WriteUtils.getVisibleBounds(mWriteActivity);
		// For example, visible bounds with left 0 and width 1080 give an x of 540.
		int screenCenterX = visibleBounds.left + visibleBounds.width()/2;
		int screenCenterY = visibleBounds.top + visibleBounds.height()/2;
		mContextMenu.showMenu(category, owner, preferedArrowPosition, screenCenterX, screenCenterY);
		// Unlike showContextMenu, this saves the placement even if showMenu fails.
		oldArrowPosition = preferedArrowPosition;
		oldLocation.setLocation(screenCenterX, screenCenterY);
	}
	
	/**
	 * Shows ContextMenu at the position where it was shown last time
	 * 
	 * @param category The Category of ContextMenu
	 * @param owner The owner of ContextMenu
	 */	
	@Override
	public void showContextMenuOldPosition(int category, View owner) {
		dismissContextMenu();
		mContextMenu = new ContextMenuContainer(mWriteActivity, mUIType);
		setMenuItems(category, mContextMenu);
		// This reuses the saved placement but does not update it.
		if(mContextMenu.showMenu(category, owner,oldArrowPosition,oldLocation.x,oldLocation.y)){
		    mContextMenu.setActiveMenuId(category);
		}
	}
	
	/**
	 * Returns the Current context menu
	 * 
	 * @return TFContextMenu
	 */
	@Override
	public TFContextMenu getCurrentContexMenu(){
		// This is null until a menu has been shown once. After dismissContextMenu the container is
		// kept, so it can still return a menu.
		if(mContextMenu != null)
			return mContextMenu.getCurrentMenu();
		else
			return null;
	}
	
	/**
	 * Returns true if context menu is being shown. false otherwise
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isShowingCurrentContextMenu(){
		boolean isShowing = false;
		if(mContextMenu != null){
			TFContextMenu currentContexMenu = mContextMenu.getCurrentMenu();
			if(currentContexMenu != null){
				isShowing = currentContexMenu.isShowing();
			}
		}
		return isShowing;
	}
	
	/**
	 * Dismisses contextMenu
	 */
	@Override
	public void dismissContextMenu() {
		if(mContextMenu!=null){
			mContextMenu.dismiss();
		}
	}
	
	/**
	 * Sets the given category active. Always returns false.
	 * 
	 * @param category The Category of ContextMenu
	 * @param offsetX X offset of the position which we want do show arrow on.
	 * @param offsetY Y offset of the position which we want do show arrow on.
	 * @param contextMenuPreferedArrowPosition The arrow position preferred
	 * @return boolean
	 */
	@Override
	public boolean isValidArrowPosition(int category, int offsetX, int offsetY,
			int contextMenuPreferedArrowPosition) {
		if(mContextMenu!=null){
			mContextMenu.setActiveMenuId(category);
			mContextMenu.getCurrentMenu();
			return false;
		}
		return false;
	}
	
	
	/**
	 * Returns the Context Menu's Height in appropriate units
	 */
	@Override
	public int getContextMenuHeight(){
        return ContextMenuDimens.getContextMenuHeight(mWriteActivity);
	}
	
	/*
	 * To show ContextMenu depend on the SelectionState
	 */
	@Override
	public void showContextMenu(MotionEvent e, SelectionState selectionState){
		switch(selectionState){
			case ON_SHAPE:
				showContextMenuOnShape(e);
				break;
			case ON_CARET:
				showContextMenuOnText(e,selectionState);
				break;
			// For other states a menu appears only if the document has a selection. Otherwise
			// nothing is shown.
			default:
				if(mWriteInterface.hasSelection( mWriteActivity.getDocId())){
					showContextMenuOnTextSelection(e,selectionState);
				}
				break;
		}
	}
	
	/**
	 * Only TEXT_CONTEXT_MENU or CARET_CONTEXT_MENU is returned, decided by whether a selection
	 * exists.
	 */
	protected int getContextMenuID(SelectionState selectionState){
		if(mWriteInterface.hasSelection( mWriteActivity.getDocId())){
			return TEXT_CONTEXT_MENU;
		}
		return CARET_CONTEXT_MENU;
	}
	
	/**
	 * Show ContextMenu Menu on text selection
	 * 
	 * @param e The Motion Event
	 */
	@Override
	public void showContextMenuOnTextSelection(MotionEvent e,SelectionState selectionState){
		showContextMenuOnTextSelection(getContextMenuID(selectionState), selectionState);
	}
	
	/**
	 * Show ContextMenu Menu on text selection
	 * 
	 * @param selectionState The SelectionState
	 */
	@Override
	public void showContextMenuOnTextSelection(SelectionState selectionState){
		showContextMenuOnTextSelection(getContextMenuID( selectionState), selectionState);
	}
	
	@Override
	public void showContextMenuOnTextSelection(int contextMenuId,SelectionState selectionState){
		SelectionHandler selectionHandler = mWriteView.getSelectionHandler();
		final AbstractWriteActivity write = mWriteActivity;
		WriteInterface nativeInterface = mWriteInterface;

		Rect visibleBounds = WriteUtils.getVisibleBounds(mWriteActivity);
		int contextMenuPrferedArrowPosition = 1;
		int contactPtx, contactPty, menuHeight;

        menuHeight = ContextMenuDimens.getContextMenuHeight(mWriteActivity);
		
		Rect frame = new Rect();
		mWriteActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int screenWidthPx = (int) DisplayUtils.getScreenSize(mWriteActivity)[0];
		int screenHeightPx = (int) DisplayUtils.getScreenSize(mWriteActivity)[1];
		int DecorWidth = mWriteActivity.getWindow().getDecorView().getMeasuredWidth();
		int DecorHeight = mWriteActivity.getWindow().getDecorView().getMeasuredHeight();
		
		// Arrow position 2 places the menu above the contact point, 1 places it below, and -1
		// means no menu is shown.
		if((selectionState!=SelectionState.NONE && selectionState!=SelectionState.ON_CARET && selectionState!=SelectionState.ON_LEFT)){
			Bounds bounds = mNativeBounds;
			nativeInterface.modelToScreen(write.getDocId(), false, bounds);
			bounds.moveBy(visibleBounds.left, visibleBounds.top);
			
			contactPtx = bounds.left;
			contactPty = bounds.top;
			
			// The menu goes above only if its full height fits under the top of the visible area.
			// For example, top 300 with height 120 against a visible top of 100 gives 180 > 100,
			// so it goes above. Otherwise it drops below the bounds plus the selection handler
			// height.
			if(contactPty - menuHeight > visibleBounds.top){
				contextMenuPrferedArrowPosition = 2;
			}else{
				contactPty = bounds.bottom + selectionHandler.getHeight();
				contextMenuPrferedArrowPosition = 1;
			}
		}
		else if (selectionHandler.isVisibleLeft()){
			Bounds bounds = mNativeBounds;
			nativeInterface.modelToScreen(write.getDocId(), true, bounds);
    		
			bounds.moveBy(visibleBounds.left, visibleBounds.top);
			
			contactPtx = bounds.left;
			contactPty = bounds.top;
			
			if(contactPty - menuHeight > visibleBounds.top){
				contextMenuPrferedArrowPosition = 2;
			}else{
				contactPty = bounds.bottom + selectionHandler.getHeight();
				contextMenuPrferedArrowPosition = 1;
			}		
		}
		
		else if (!selectionHandler.isVisibleRight()){
			Bounds bounds = mNativeBounds;
    		nativeInterface.modelToScreen(write.getDocId(), true, bounds);
    		
    		bounds.moveBy(visibleBounds.left, visibleBounds.top);
    		
    		// Keep the first corner before the next modelToScreen call, because that call
    		// overwrites mNativeBounds.
    		int startLeft = bounds.left;
    		int startTop = bounds.top;
    		
    		nativeInterface.modelToScreen(write.getDocId(), false, bounds);
    		
    		bounds.moveBy(visibleBounds.left, visibleBounds.top);
    		
           	// If the span from the first corner to the second corner's far edge meets the visible
           	// area, the menu is centred on screen.
           	if(visibleBounds.intersects(startLeft, startTop, bounds.right, bounds.bottom)){
        		contactPtx = visibleBounds.left + visibleBounds.width()/2;
        		contactPty = visibleBounds.top + visibleBounds.height()/2;
        		contextMenuPrferedArrowPosition = 2;
    		}else{
    			// selection is off screen: no menu is shown
    			contactPtx = 0;
    			contactPty = 0;
    			contextMenuPrferedArrowPosition = -1;
    		}
		}
		else{
			Bounds bounds = mNativeBounds;
    		nativeInterface.modelToScreen(write.getDocId(), false, bounds);
    		bounds.moveBy(visibleBounds.left, visibleBounds.top);
			
			contactPtx = bounds.left;
			contactPty = bounds.top;
			
			if(contactPty - menuHeight > visibleBounds.top){
				contextMenuPrferedArrowPosition = 2;	
			}else{
				contactPty = bounds.bottom + selectionHandler.getHeight();
				contextMenuPrferedArrowPosition = 1;
			}
		}
		
		// These are the same border corrections as in showContextMenuOnText. They apply only when
		// the window is smaller than the screen. For example, frame.top 50 with a screen height of
		// 1920 and a decor height of 1870 moves contactPty up by 50.
		if(contextMenuPrferedArrowPosition != -1){
			if (frame.top > 0) {
				if (screenHeightPx > DecorHeight)
					contactPty -= frame.top;
			}
			if (frame.left > 0) {
				if (screenWidthPx > DecorWidth)
					contactPtx -= frame.left;
			}
		    showContextMenu(contextMenuId, mWriteView , contextMenuPrferedArrowPosition, contactPtx, contactPty );
		}
	}

	/**
	 * Shows the ContextMenu
	 * 
	 * @param selectionState The SelectionState
	 */
	@Override
	public void showContextMenuOnText(MotionEvent e, SelectionState selectionState){
		InputMethodManager imm = (InputMethodManager) mWriteActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// If the input method is not yet accepting text, try again once after 300 ms. The retry
		// calls the overload without this check, so it does not wait again.
		if(!imm.isAcceptingText()){
			final SelectionState state = selectionState;
			mWriteActivity.getHandler().postDelayed( new Runnable(){
				public void run() {
					showContextMenuOnText(state);
				}}, 300);
			return;
		}
	    
		showContextMenuOnText(selectionState);
		
	}		
	/**
	 * Shows the ContextMenu
	 * 
	 * @param selectionState The SelectionState
	 */
	@Override
	public void showContextMenuOnText(SelectionState selectionState){
		Rect visibleBounds = WriteUtils.getVisibleBounds(mWriteActivity);
		int contextMenuPrferedArrowPosition = 1;
		int contactPtx, contactPty, menuHeight;

        menuHeight = ContextMenuDimens.getContextMenuHeight(mWriteActivity);

		Bounds bounds = mNativeBounds;
		WriteInterface nativeInterface = mWriteInterface;
		nativeInterface.modelToScreen(mWriteActivity.getDocId(), true, bounds);
		bounds.moveBy(visibleBounds.left, visibleBounds.top);
		
		// If the caret is outside the visible area, no menu is shown and the saved placement stays
		// as it was.
		if(!visibleBounds.intersects(bounds.left, bounds.top, bounds.right, bounds.bottom)){
			return;
		}
		
		/*
		 * below code is to show context menu when activity has a border
		 * context menu location = requiredPos - border-height
		 */
		Rect frame = new Rect();
		mWriteActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int screenWidthPx = (int) DisplayUtils.getScreenSize(mWriteActivity)[0];
		int screenHeightPx = (int) DisplayUtils.getScreenSize(mWriteActivity)[1];
		int DecorWidth = mWriteActivity.getWindow().getDecorView().getMeasuredWidth();
		int DecorHeight = mWriteActivity.getWindow().getDecorView().getMeasuredHeight();
		
		contactPtx = bounds.left;
		// The value starts at 0 and has the caret top or bottom added to it.
		contactPty = 0;
		
		//we have caret position so we calculate menue height for show context menu on top of caret...
		if(bounds.top - menuHeight > visibleBounds.top){// if we have enough space on top of caret then show context menu on top...
			contactPty += bounds.top;
			contextMenuPrferedArrowPosition = 2;
		}else{
			contactPty += bounds.bottom;
			//here we are adding caret handler height to avoid ContextMenu overlapped with handler.
			WriteView writeview = mWriteView;
			// When the menu is below the caret, push it down by the caret handler height so the
			// two do not overlap.
			if(writeview.getCaret()!=null && writeview.isCaretHandlerVisible())
				contactPty += writeview.getCaret().getHandlerHeight();
			contextMenuPrferedArrowPosition = 1;
		}
		
		if (frame.top > 0) {
			if (screenHeightPx > DecorHeight) {
				contactPty -= frame.top;
			}
		}
		
		if (frame.left > 0) {
			if (screenWidthPx > DecorWidth) {
				contactPtx -= frame.left;
			}
		}
		
		showContextMenu(getContextMenuID(selectionState),mWriteView, contextMenuPrferedArrowPosition, contactPtx,contactPty);
	}

	/**
	 * Shows the ContextMenu on Shape(Floatable)
	 * 
	 * @param e The MotionEvent
	 */
	@Override
	public void showContextMenuOnShape(MotionEvent e){}

	/**
	 * Shows the ContextMenu on Table
	 * 
	 * @param e The MotionEvent
	 */
	@Override
	public void showContextMenuOnTable(MotionEvent e) {}

	/**
	 * Shows the ContextMenu on Cell.
	 * 
	 * @param e The MotionEvent
	 * @param preferedArrowPosition The arrow position preferred
	 */
	@Override
	public void showContextMenuOnCell(MotionEvent e, int preferedArrowPosition) {}	
	
	/**
	 * Every category shows the text menu items. AFTER_SELECT_ALL_CONTEXT_MENU drops Select All,
	 * since everything is already selected.
	 */
	protected void setMenuItems(int category, ContextMenuContainer container){
		Resources res = mWriteActivity.getResources();
		switch (category) {
		case TEXT_CONTEXT_MENU:
			container.addItem(category, 9999064,res.getString(R.string.select_all), R.drawable.contextmenu_write_select_all);
			container.addItem(category, 9999059, res.getString(R.string.share), R.drawable.contextmenu_share);
			container.addItem(category, 9999004,res.getString(R.string.dictionary), R.drawable.contextmenu_write_dictionary);
			container.addItem(category, 9999029, res.getString(R.string.texttospeech),R.drawable.contextmenu_write_text_to_speech);
			break;
			
		case AFTER_SELECT_ALL_CONTEXT_MENU:
			container.addItem(category, 9999059, res.getString(R.string.share), R.drawable.contextmenu_share);
			container.addItem(category, 9999004,res.getString(R.string.dictionary), R.drawable.contextmenu_write_dictionary);
			container.addItem(category, 9999029, res.getString(R.string.texttospeech),R.drawable.contextmenu_write_text_to_speech);
			break;
			
		// A category with no case of its own, such as CARET_CONTEXT_MENU, gets the full text item
		// list and also writes this error log entry.
		default:
			container.addItem(category, 9999064,res.getString(R.string.select_all), R.drawable.contextmenu_write_select_all);
			container.addItem(category, 9999059, res.getString(R.string.share), R.drawable.contextmenu_share);
			container.addItem(category, 9999004,res.getString(R.string.dictionary), R.drawable.contextmenu_write_dictionary);
			container.addItem(category, 9999029, res.getString(R.string.texttospeech),R.drawable.contextmenu_write_text_to_speech);
			Log.e("WriteContextMenuHandler", "Unknown category : " + category);
		}
	}
	 
	/**
	 * Set flag that specifies whether the hyperlink menu item is excepted.
	 * @param exceptHyperlinkMenuItem the flag
	 */
	@Override
	public void setExceptHyperlinkMenuItem(boolean exceptHyperlinkMenuItem){
		mExceptHyperlinkMenuItem = exceptHyperlinkMenuItem;
	}
	
	/**
	 * To get the flag whether hyperlink item removed or not.
	 */
	@Override
	public boolean isHyperlinkExcepted(){
		return mExceptHyperlinkMenuItem;
	}

	/**
	 * @return the context menu container
	 */
	@Override
	public ContextMenuContainer getContextMenu() {
		return mContextMenu;
	}

	/**
	 * @return gets the ContextMenuListener
	 */
	@Override
	public ContextMenuListener getTableEditPopup() {
		return null;
	}
}
