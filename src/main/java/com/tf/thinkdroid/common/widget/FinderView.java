/*
 * A find-and-replace bar built as a vertical LinearLayout. It holds a find text bar, a replace bar
 * that starts hidden, previous/next buttons, a replace button, an options button that opens a
 * popup of checkboxes, and a path message line under them. The constructors build every child view
 * once in initViews. After that, updateLayoutMode moves those same children between a single-row
 * arrangement and a two-row arrangement, depending on orientation, phone or tablet, and whether
 * the replace bar is visible, and records the choice in layoutMode. Text edits, key presses and
 * button clicks pass through KeywordWatcher and ButtonClickHandler to whichever listener callbacks
 * have been registered. The context is cast to ActionFrameWorkActivity and Activity in several
 * places, so the view has to be created from such an activity.
 */
package com.tf.thinkdroid.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tf.base.DebugFlags;
import com.tf.base.measure.PerformanceMeasure;
import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.InputMethodUtil;
import com.tf.thinkdroid.common.util.RtlUtils;
import com.tf.thinkdroid.common.util.SearchViewUtil;
import com.tf.thinkdroid.layout.rtl.RTLSupportLinearLayout;

public class FinderView extends LinearLayout
{
    public interface KeyboardCloseListener {
    }
    public interface NextListener {
        void onNext();
    }
    public interface ReplaceListener {
        void onReplace();
    }
    public interface OptionsListener {
        void onChangeChecked(int optionId, boolean isChecked);
    }
    public interface FocusChangeListener {
        void onFocusChanged(boolean hasFocus);
    }
    /**
     * onKeywordChange receives the find bar text after every edit. onReplaceKeywordChange receives
     * the replace bar text after every edit.
     */
    public interface KeywordChangeListener {
        void onKeywordChange(CharSequence keyword);
        void onReplaceKeywordChange(CharSequence keyword);
    }
    public interface KeyboardOpenListener {
        void onKeyboardOpen();
    }
    public interface CloseListener {
        void onClose();
    }
    public interface PreviousListener {
        void onPrevious();
    }
    public interface ClearSelectionListener {
    }

    /**
     * These ids are set on the child views so that the shared click and key handlers can tell them
     * apart by getId.
     */
    static final int prevBtnId = R.id.findview_prev_btn;
    static final int nextBtnId = R.id.findview_next_btn;
    static final int findTextId = R.id.findview_find_textview;
    static final int replaceTextId = R.id.findview_replace_textview;
    static final int replaceBtnId = R.id.findview_replace_btn;
    static final int optionBtnId = R.id.findview_option_btn;
    static final int messageId = R.id.findview_message;
    static final int option1Id = R.id.findview_option_1;
    static final int option2Id = R.id.findview_option_2;

    Resources resources;
    private NextListener nextListener;
    PreviousListener previousListener;
    private CloseListener closeListener;
    KeywordChangeListener keywordChangeListener;
    private KeyboardOpenListener keyboardOpenListener;
    private KeyboardCloseListener keyboardCloseListener;
    private ReplaceListener replaceListener;
    OptionsListener optionsListener;
    private ClearSelectionListener clearSelectionListener;

    private Handler handler;

    private LinearLayout prevNextLayout;
    /**
     * Created lazily by onConfigurationChanged and reused on later rotations so the same Runnable
     * is posted each time.
     */
    private Runnable popupUpdater;
    private int textColor;
    private int hintColor;
    private int popupTextColor;
    /**
     * Written by the focus listener of both KeywordBar instances, so it holds the most recent
     * focus event from either bar.
     */
    private boolean editFocused;
    /**
     * Set through setTextFinded. openReplaceBar reads it to decide whether the replace button
     * starts enabled.
     */
    private boolean textFound;
    private boolean rtlMode = false;
    /**
     * Current arrangement: 0 is a single row without the replace bar, 1 is a single row with it, 2
     * is two rows. The initial -1 matches none of these, so the first updateLayoutMode call always
     * arranges the children.
     */
    private int layoutMode = -1;
    /**
     * Height of each KeywordBar's edit text. The KeywordBar constructor reads it, so it must be
     * set before the bars are created.
     */
    private int itemHeight;
    private boolean showFindIcon;
    private Context context;

    FinderButton optionButton;
    public FinderButton replaceButton;
    /**
     * Assigned by addOptionItem. The options click handler measures it to position the popup.
     */
    ViewGroup popupContent;
    private FinderButton prevButton;
    private FinderButton nextButton;
    private KeywordBar findBar;
    public KeywordBar replaceBar;

    /**
     * Emptied on every rearrangement.
     */
    private RelativeLayout spareLayout;
    private LinearLayout dividerLayout;
    private LinearLayout contentLayout;
    private RTLSupportLinearLayout rowOne;
    private RTLSupportLinearLayout rowTwo;

    private LinearLayout messageLayout;
    TextView pathText;
    PopupWindow optionsPopup;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private FocusChangeListener focusListener;
    
    /**
     * Forwards the flag to the edit text of both the find bar and the replace bar.
     */
    public void setDisableExtractUI(boolean disableExtract){
        findBar.setExtractUiDisabled(disableExtract);
        replaceBar.setExtractUiDisabled(disableExtract);
    }
    
    /**
     * The layout is recomputed after the visibility change because updateLayoutMode reads
     * isReplaceBarVisible. The replace button is disabled while the bar is shown and enabled once
     * it is hidden.
     */
    public final void setReplaceBarVisible(boolean isVisible){
        if(isVisible){
            replaceBar.setVisibility(View.VISIBLE);
            updateLayoutMode();
            replaceButton.setEnabled(false);
        }else{
            replaceBar.setVisibility(View.GONE);
            updateLayoutMode();
            replaceButton.setEnabled(true);
        }
    }
    
    /**
     * In SDK mode with a read-only action controller, the replace button is hidden and the
     * findOnly argument is ignored.
     */
    public void setFindOnly(boolean findOnly){
        ActionFrameWorkActivity activity = ((ActionFrameWorkActivity) context);
        if(activity.isSDKMode()) {
            if (activity.getActionController().isReadOnlyMode()) {
                replaceButton.setVisibility( View.GONE );
                return;   
            }
        }
        if (findOnly) {
            replaceButton.setVisibility( View.GONE );
        } else {
            replaceButton.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Returns true only when it actually rearranged the children. It returns false when the mode
     * it would pick equals the cached layoutMode. Example: a phone in portrait with the replace
     * bar visible gives mode 2; rotating to landscape gives mode 1 and returns true; a second call
     * while still in landscape returns false.
     */
    private boolean updateLayoutMode() {
    	Context context = this.context;

        int orien = context.getResources().getConfiguration().orientation;
        // A portrait phone with the replace bar visible puts find and prev/next on the first row
        // and the replace bar and buttons on the second row.
        if ((orien == Configuration.ORIENTATION_PORTRAIT)
            && DisplayUtils.isPhone(context) && isReplaceBarVisible()) {

            if (layoutMode == 2) {
                return false;
            }

            // Wrap-content height lets the content grow to fit both rows, whereas the single-row
            // arrangement uses a fixed fs_findview_height.
            contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // Rows are emptied first because a view that still has a parent cannot be added to
            // another ViewGroup; addView would throw IllegalStateException.
            rowOne.removeAllViews();
            rowTwo.removeAllViews();
            dividerLayout.setVisibility(View.VISIBLE);
            rowTwo.setVisibility(View.VISIBLE);
            spareLayout.removeAllViews();

            // One LayoutParams instance is shared by the replace and option buttons, so both get
            // the same fixed size.
            LayoutParams replaceBtnLayout = new LayoutParams(resources.getDimensionPixelSize(R.dimen.fs_findview_btn_width), resources.getDimensionPixelSize(R.dimen.fs_findview_btn_height));
            replaceBtnLayout.gravity = Gravity.CENTER;

            replaceButton.setLayoutParams(replaceBtnLayout);
            optionButton.setLayoutParams(replaceBtnLayout);

            int hMargin = resources.getDimensionPixelSize(R.dimen.fs_findview_horizontal_margin);
            int vMargin = resources.getDimensionPixelSize(R.dimen.fs_findview_vertical_margin);
            LayoutParams rowOneParams = new LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.fs_findview_height));
            rowOneParams.setMargins(hMargin, vMargin, hMargin, vMargin);
            rowOneParams.gravity = Gravity.CENTER;

            rowOne.setLayoutParams(rowOneParams);
            // Zero width with weight 1 makes the find bar take whatever width prevNextLayout
            // leaves in the row.
            LayoutParams p = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            p.gravity = Gravity.CENTER;
            findBar.setLayoutParams(p);
            rowOne.addView(findBar);

            // Only the current width and height of prevNextLayout are copied, so its previous
            // margins and gravity are dropped and set again below.
            LayoutParams sLayout = new LayoutParams(this.prevNextLayout
                .getLayoutParams().width, this.prevNextLayout
                .getLayoutParams().height);

            // The item margin goes on the side facing the find bar: right in RTL, left otherwise.
            if (RtlUtils.isRtl(context)) {
                sLayout.setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.fs_findview_item_margin), 0);
            } else {
                sLayout.setMargins(resources.getDimensionPixelSize(R.dimen.fs_findview_item_margin), 0, 0, 0);
            }
            sLayout.gravity = Gravity.CENTER;

            this.prevNextLayout.setLayoutParams(sLayout);
            rowOne.addView(this.prevNextLayout);

            LayoutParams rowTwoParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                  resources.getDimensionPixelSize(R.dimen.fs_findview_height));
            rowTwoParams.setMargins(hMargin, vMargin, hMargin, vMargin);
            rowTwo.setLayoutParams(rowTwoParams);

            LayoutParams rowTwoChildParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            rowTwoChildParams.gravity = Gravity.CENTER;

            replaceBar.setLayoutParams(rowTwoChildParams);

            rowTwo.addView(replaceBar);
            rowTwo.addView(replaceButton);
            rowTwo.addView(optionButton);

            layoutMode = 2;
        } else if (((DisplayUtils.isPhone(context) && (orien == Configuration.ORIENTATION_LANDSCAPE))
                || DisplayUtils.isTablet(context)) && isReplaceBarVisible()) {

            if (layoutMode == 1) {
                return false;
            }

            arrangeSingleRow();
            layoutMode = 1;
        } else {
            if (layoutMode == 0) {
                return false;
            }

            arrangeSingleRow();
            layoutMode = 0;
        }
        return true;
    }

    public void setFindKeywordText(String keyword) {
        findBar.setKeyword(keyword);
    }

    public void setReplaceKeywordText(String keyword) {
        replaceBar.setKeyword(keyword);
    }

    /**
     * Clears focus only from the find bar's edit text; the replace bar and the superclass
     * behaviour are left untouched.
     */
    @Override
    public void clearFocus()
    {
        findBar.editText.clearFocus();
    }

    public final boolean isReplaceBarVisible() {
        return replaceBar.getVisibility() == View.VISIBLE;
    }

    /** Shows the replace bar when it is hidden, and hides it when it is shown. */
    public final void toggleReplaceBar() {
        setReplaceBarVisible(!isReplaceBarVisible());
    }
    
   
    /**
     * Does nothing while the view is GONE, so layoutMode can lag behind the orientation until
     * something else calls updateLayoutMode. Focus is recorded before the rearrangement because
     * removing and re-adding the bars can drop it. Focus is restored only when a rearrangement
     * happened.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) 
    {
        if(getVisibility() == GONE){
            return;
        }
        boolean findFocused = findBar.hasFocus();
        boolean replaceFocused = replaceBar.hasFocus();

        boolean relayout = updateLayoutMode();

        if (relayout) {
            if (findFocused) {
                findBar.requestFocus();
            } else if (replaceFocused) {
                replaceBar.requestFocus();
            }
        }

        
        // If the option popup is shown, pin the anchor point to the option button.
        if ((optionsPopup != null) && optionsPopup.isShowing() && (optionButton != null)) {
            // The Handler is created on the first rotation that finds the popup showing, on the
            // thread that delivered the configuration change.
            if (handler == null) {
                handler = new Handler();
            }

            if (popupUpdater == null) {
                popupUpdater = new Runnable() {
                    @Override
                    public final void run() {
                        // Passing -1 for width and height keeps the popup's current size and only
                        // re-anchors it to the option button's new position.
                        optionsPopup.update(optionButton, -1, -1);
                    }
                };
            }
            // Posted 100 ms later so the update runs after this call returns and the rearranged
            // views have had a chance to lay out.
            handler.postDelayed(popupUpdater, 100);
        }
    }

    /**
     * initVar must run before initViews, because initViews reads the context and resources fields.
     */
    public FinderView(Context context)
    {
        super(context);
        initVar(context);
        initViews();
    }
    
    public FinderView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initVar(context);
        initViews();
    }

    /**
     * Every ordinary visibility change goes through the two-argument form with isfocus true, so it
     * also shows or hides the soft keyboard.
     */
    @Override
    public void setVisibility(int visibility)
    {
        setVisibility(visibility, true);
    }
    
    /**
     * Showing focuses the find bar and, when isfocus is set, toggles the soft input and notifies
     * the keyboard-open listener. Hiding empties the find keyword, hides the path text and, when
     * isfocus is set, hides the keyboard. Any value other than VISIBLE, including INVISIBLE,
     * counts as hiding.
     */
    public void setVisibility(int visibility, boolean isfocus)
    {
        KeywordBar v = findBar;
        boolean bToVisible = (visibility == View.VISIBLE);
        if (bToVisible) {
            findBar.focusAndShowKeyboard();
            if (DebugFlags.isEnabled()) {
                PerformanceMeasure.mark("INIT_OPEN");
            }
            v.requestFocus();
            if(isfocus){
                InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInputFromWindow(v.getApplicationWindowToken(), 0, 3);
                if (keyboardOpenListener != null) {
                    keyboardOpenListener.onKeyboardOpen();
                }
            }
        } else {
            // Setting empty text fires the find bar's KeywordWatcher, which disables prev/next and
            // reports an empty keyword to the keyword listener.
            v.setKeyword("");
            pathText.setVisibility(View.INVISIBLE);
            if(isfocus){
                InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
        }

        // The superclass change comes after the keyboard work, and onClose fires only after it, so
        // the listener sees the view already hidden.
        super.setVisibility(visibility);

        if(!bToVisible && (closeListener != null)){
            closeListener.onClose();
        }
    }

    public void setOnKeywordChangeListener(KeywordChangeListener listener) {
        this.keywordChangeListener = listener;
    }

    public void setOnPreviousListener(PreviousListener listener) {
        this.previousListener = listener;
    }
    
    public void setOnNextListener(NextListener listener){
        nextListener = listener;
    }
    
    public void setOnCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }
    
    public void setOnKeyboardOpenListener(KeyboardOpenListener listener) {
        this.keyboardOpenListener = listener;
    }
    
    public void setOnKeyboardCloseListener(KeyboardCloseListener listener) {
        this.keyboardCloseListener = listener;
    }

    public void setOnReplaceListener(ReplaceListener listener) {
        this.replaceListener = listener;
    }
    
    public void setOnOptionsListener(OptionsListener listener){
        optionsListener = listener;
    }
    
    public void setOnEditTextFocusListener(FocusChangeListener listener){
        focusListener = listener;
        
    }
    
    public void setOnClearSelectionListner(ClearSelectionListener listener){
        clearSelectionListener = listener;
    }

    /**
     * Non-empty paths are shown with a " > " prefix; for example "Sheet1" becomes " > Sheet1". A
     * null or empty path hides the text, and INVISIBLE keeps its space in the message row. Any
     * edit of the find keyword also hides it again.
     */
    public final void setPathText(String path) {
        TextView textView = pathText;
        if (path != null && path.length() > 0) {
            textView.setVisibility(View.VISIBLE);
            String pastr = " > ";
            textView.setText(pastr+path);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    public final void notifyNext() {
        if(nextListener != null){
            nextListener.onNext();
        }
    }

    /**
     * Has two roles. While the replace bar is GONE it opens the bar with an empty keyword. Once
     * the bar is visible, each call performs a replace through the listener. The bar is shown
     * directly rather than through setReplaceBarVisible, so the enabled state comes from the
     * search state instead.
     */
    public final void openReplaceBar() {
        if (replaceBar.getVisibility() == View.GONE) {
            replaceBar.setVisibility(View.VISIBLE);
            replaceBar.setClearButtonEnabled(false);
            updateLayoutMode();
            // Clearing fires the replace bar's watcher, which can disable the replace button. The
            // setEnabled call that follows therefore runs last and decides the final state.
            replaceBar.clearKeyword();
            // Example: after setTextFinded(true) with "abc" in the find bar the button is enabled;
            // with an empty find bar, or with textFound false, it stays disabled.
            replaceButton.setEnabled(textFound && findBar.getKeyword().length() > 0);
            replaceBar.focusAndShowKeyboard();
        } else {
            // Without a replace listener this branch does nothing. With one, the keyboard is
            // hidden and both bars lose focus after the replace.
            if (replaceListener != null) {
                replaceListener.onReplace();


                InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(replaceBar.getWindowToken(), 0);
                findBar.editText.clearFocus();
                replaceBar.editText.clearFocus();
            }
        }
    }
    
    /**
     * The popup is created on first use and its padding is reapplied on every call. Each checkbox
     * takes optionId as its view id, and that id is what OptionsListener receives. Items appear in
     * the order they were added.
     */
    public final void addOptionItem(int optionId, String optionItemName) {
        if (optionsPopup == null) {
            createOptionsPopup();
        }
        
        int popupPadding = resources.getDimensionPixelSize(R.dimen.fs_findview_popup_padding);
        popupContent = (ViewGroup)optionsPopup.getContentView();
        popupContent.setPadding(popupPadding, popupPadding, popupPadding, popupPadding);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CheckBox checkBox = (CheckBox)inflater.inflate(
                R.layout.fs_popup_checkbox, null ).findViewById( R.id.popup_checkbox );
        checkBox.setId(optionId);
        checkBox.setBackgroundResource(R.drawable.fs_focused_rectangle_bg);
        // createOptionsPopup, called earlier in this method when needed, is what assigns
        // checkedChangeListener.
        checkBox.setOnCheckedChangeListener(checkedChangeListener);
        checkBox.setText(optionItemName);
        checkBox.setTextColor(popupTextColor);
        checkBox.setTextSize(resources.getInteger(R.integer.fs_findview_popup_textsize));
        // The click handler does nothing. Checking and reporting go through the checked-change
        // listener set above.
        checkBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });

        popupContent.addView( checkBox );
    }
    
    /**
     * Shows or hides the replace button and the replace bar together. SDK read-only mode keeps the
     * button hidden. The row arrangement is not recomputed here.
     */
    public void setEditMode(boolean editMode){
        if(replaceButton != null){
            ActionFrameWorkActivity activity = ((ActionFrameWorkActivity) context);
            if (activity.isSDKMode()) {
                if (activity.getActionController().isReadOnlyMode()) {
                    replaceButton.setVisibility(GONE); 
                }
                else{
                    replaceButton.setVisibility(editMode == true? View.VISIBLE : View.GONE);
                }
            }
            else{
                replaceButton.setVisibility(editMode == true? View.VISIBLE : View.GONE);
            }
        }
        if(replaceBar != null){
            replaceBar.setVisibility(editMode == true? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Dispatches by view id. The prev and next buttons go to their listeners, the replace button
     * goes to openReplaceBar, and the options button toggles the popup.
     */
    private final class ButtonClickHandler implements View.OnClickListener, View.OnKeyListener {

        @Override
        public final void onClick(View v)
        {
            int id = v.getId();
            if(id == prevBtnId)
            {
                if (previousListener != null) {
                    previousListener.onPrevious();
                }
            }
            else if(id == nextBtnId)
            {
                notifyNext();
            }
            else if(id == replaceBtnId)
            {
                openReplaceBar();
            }else if(id == optionBtnId){
                if(optionsPopup == null){
                    createOptionsPopup();
                }
                
                if(optionsPopup.isShowing()){
                    optionsPopup.dismiss();
                }else{
                	// The horizontal offset aligns the popup's right edge with the option button's
                	// right edge. Example: content measuring 300 px to its right edge and a 48 px
                	// button give -252, so the popup starts 252 px left of the button.
                	int leftMargin = -DisplayUtils.getMeasuredBounds(popupContent).right;
                    leftMargin += optionButton.getWidth();

                    int topMargin = resources.getDimensionPixelSize(R.dimen.fs_findview_popup_location_margin);
                    
                    optionsPopup.showAsDropDown(v, leftMargin, topMargin);
                }
                
                // Whether the popup was opened or dismissed, both bars lose focus and the keyboard
                // is hidden.
                findBar.editText.clearFocus();
                replaceBar.editText.clearFocus();
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findBar.editText.getWindowToken(), 0);
            }
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    notifyNext();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * One instance per bar. viewId records which bar it watches, so the same code can update the
     * find-side or the replace-side state.
     */
    private final class KeywordWatcher implements TextWatcher, View.OnKeyListener {

        private int viewId;

        private KeywordWatcher(int id) {
            viewId = id;
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Prev and next are enabled only when their listener is registered and the find text
            // is non-empty. With no listener they keep the disabled state set in initViews.
            if(this.viewId == findTextId)
            {
                if (previousListener != null) {
                    prevButton.setEnabled(s.length() > 0);    
                }
                
                if (nextListener != null) {
                    nextButton.setEnabled(s.length() > 0);
                }
                findBar.setClearButtonEnabled(s.length() > 0);
                // The path text describes an earlier match, so any change to the find keyword
                // hides it.
                pathText.setVisibility(View.INVISIBLE);
            }

            if ((viewId == replaceTextId) && isReplaceBarVisible()) {
                replaceBar.setClearButtonEnabled(s.length() > 0);
            }

            // Whenever the replace bar is shown and the find keyword is empty, the replace button
            // is disabled. Nothing here enables it again; that comes from openReplaceBar or
            // setReplaceBarVisible.
            if (isReplaceBarVisible() && findBar.getKeyword().length() <= 0) {
                replaceButton.setEnabled( false );
            }

            // The keyword listener is called after the button states are updated, so it sees them
            // already matching the new text.
            if(viewId == findTextId) {
                if(keywordChangeListener != null){
                    keywordChangeListener.onKeywordChange(s);
                }
            }
            else if(viewId == replaceTextId){
                if(keywordChangeListener != null){
                    keywordChangeListener.onReplaceKeywordChange(s);
                }
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    notifyNext();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Does nothing when the popup already exists. A focusable, outside-touchable popup with a
     * background drawable is dismissed by touches outside it. The checked-change listener is
     * created here so every checkbox added later shares it.
     */
    void createOptionsPopup(){
        if(optionsPopup == null){
            PopupWindow popup;
            
            popup = new PopupWindow(context);
            optionsPopup = popup;
            popup.setWindowLayoutMode(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(resources.getDrawable(R.drawable.fs_option_popup_bg));
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            
            final LinearLayout contentView = new LinearLayout(context);
            LayoutParams contentParams =
                new LayoutParams(
                        LayoutParams.WRAP_CONTENT, resources
                                .getDimensionPixelSize(R.dimen.fs_findview_popup_height));
            contentView.setOrientation(LinearLayout.VERTICAL);
            contentView.setBackgroundResource(R.drawable.fs_option_popup_layout_bg);
            contentView.setLayoutParams(contentParams);

            // Forwards the checkbox's view id, which addOptionItem set to the option id, together
            // with the new checked state.
            checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(optionsListener != null){
						optionsListener.onChangeChecked(buttonView.getId(), isChecked);
					}
				}
			};
			
            popup.setContentView(contentView);
        }
    }

    /**
     * Caches the context and its Resources for every later lookup.
     */
    private void initVar(Context context) {
        this.context = context;
        resources = this.context.getResources();
    }

    /**
     * Reads the theme values, then creates the bars, buttons and message line, wires the
     * listeners, and builds the container rows. Only the final updateLayoutMode call places the
     * bars and buttons into the rows.
     */
    private void initViews() {
    	Context context = this.context;
    	Resources res = this.resources;

        // Each index in the getColor, getDrawable and getBoolean calls below matches the position
        // of the attribute in this array. The array is recycled once all six values have been
        // read.
        TypedArray resArray = context.obtainStyledAttributes(R.style.FinderView,
                new int[]{R.attr.mainBackground,
                R.attr.optionButtonBackground,
                R.attr.visibleFindIcon,
                R.attr.textViewColor,
                R.attr.textViewHintColor,
                R.attr.optionPopupTextColor});
        
        // Each value falls back to a resource colour when the style does not supply it; the popup
        // text falls back to opaque black.
        int viewBGColor = resArray.getColor(0, res.getColor(R.color.fs_finderview_background));
        // Only tested for null. When the style supplies any option background, the option button
        // gets fs_btn_bg; otherwise it keeps the default ImageButton background.
        Drawable optionBGColor = resArray.getDrawable(1);
        showFindIcon = resArray.getBoolean(2, true);
        textColor = resArray.getColor(3, res.getColor(R.color.fs_finderview_text));
        hintColor = resArray.getColor(4, res.getColor(R.color.fs_finderview_hinttext));
        popupTextColor = resArray.getColor(5, 0xFF000000);
        
        resArray.recycle();
        
        // Set before the KeywordBar constructors run, because they size their edit text with it.
        itemHeight = res.getDimensionPixelSize(R.dimen.fs_findview_item_height);
        
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        setGravity(Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL);
       
        //find bar
        findBar = new KeywordBar(context);
        findBar.setHintText(res.getString(R.string.finder_view_find));
        findBar.setId(findTextId);
        findBar.setClearButtonEnabled(false);
        // A newly created view is normally VISIBLE, so the find bar usually takes focus and asks
        // for the keyboard during construction.
        if(getVisibility() == View.VISIBLE){
            findBar.focusAndShowKeyboard();    
        }

        //replace bar
        replaceBar = new KeywordBar(context);
        replaceBar.setHintText(res.getString(R.string.finder_view_replace));
        // The replace bar starts GONE, so the first updateLayoutMode call chooses mode 0.
        replaceBar.setVisibility(View.GONE);
        replaceBar.setId(replaceTextId);


        // prev, next button
        prevButton = new FinderButton(context, R.drawable.fs_finderview_btn_prev, res.getString(R.string.finderview_previous));
        prevButton.setId(prevBtnId);
        prevButton.setEnabled(false);

        // One LayoutParams instance is shared by the prev and next buttons.
        LayoutParams btnParams = new LayoutParams((res.getDimensionPixelSize(R.dimen.fs_findview_btn_width)), res.getDimensionPixelSize(R.dimen.fs_findview_btn_height));
        prevButton.setLayoutParams(btnParams);
        prevButton.setBackgroundResource(R.drawable.fs_btn_bg); 
        
        nextButton = new FinderButton(context, R.drawable.fs_finderview_btn_next, res.getString(R.string.finderview_next));
        nextButton.setId(nextBtnId);
        nextButton.setEnabled(false);
        nextButton.setLayoutParams(btnParams);
        nextButton.setBackgroundResource(R.drawable.fs_btn_bg);

        prevNextLayout = new LinearLayout(context);
        prevNextLayout.setOrientation(LinearLayout.HORIZONTAL);
        prevNextLayout.addView(prevButton);
        prevNextLayout.addView(nextButton);

        LayoutParams nextbtnLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
              LayoutParams.WRAP_CONTENT);
        nextbtnLayout.gravity = Gravity.CENTER;
        
        nextbtnLayout.setMargins(res.getDimensionPixelSize(R.dimen.fs_findview_prev_next_left_margin), 0, 0, 0);
        prevNextLayout.setLayoutParams(nextbtnLayout);


        //option button
        optionButton = new FinderButton(context, R.drawable.fs_finderview_btn_option, res.getString(R.string.finderview_options));
        optionButton.setId(optionBtnId);
        if(optionBGColor != null){
            optionButton.setBackgroundResource(R.drawable.fs_btn_bg);
        }
        
        // replace button
        replaceButton = new FinderButton(context, R.drawable.fs_finderview_btn_replace, res.getString(R.string.finderview_replace));
        replaceButton.setBackgroundResource(R.drawable.fs_btn_bg);
        replaceButton.setId(replaceBtnId);

        // Every branch leaves the replace button GONE. It becomes visible only through
        // setFindOnly(false) or setEditMode(true).
        ActionFrameWorkActivity activity = ((ActionFrameWorkActivity) context);
        if(activity.isSDKMode()){
            if (activity.getActionController().isReadOnlyMode()) {
                replaceButton.setVisibility( View.GONE );
            } else {
                replaceButton.setVisibility( View.GONE);
            }
        }
        else{
            replaceButton.setVisibility( View.GONE);
        }

        //message layout
        messageLayout = new LinearLayout(context);
        messageLayout.setId(messageId);
        messageLayout.setOrientation(LinearLayout.HORIZONTAL);
        messageLayout.setBackgroundColor(res.getColor(R.color.fs_finderview_message_layout_bg));
        messageLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Tablets get 8 dp of bottom padding under the path text; phones get none.
        int padding = 0;
        if(DisplayUtils.isTablet(context)) {
            padding = DisplayUtils.dipToPixel(context, 8);
        }
        messageLayout.setPadding(0, 0, 0, padding);
        
        pathText = new TextView(context);
        pathText.setVisibility(View.INVISIBLE);
        pathText.setTextColor(0xFFFFFFFF);
        pathText.setTextSize(res.getInteger(R.integer.fs_findview_edit_textsize));
        pathText.setText(" ");
        messageLayout.addView(pathText);

        // assign watcher on edittext
        KeywordWatcher findTextViewWather = new KeywordWatcher(findBar.getId());
        findBar.addTextWatcher(findTextViewWather);
        findBar.setOnKeyListener(findTextViewWather);

        KeywordWatcher replaceTextViewWather = new KeywordWatcher(replaceBar.getId());
        replaceBar.addTextWatcher(replaceTextViewWather);
        replaceBar.setOnKeyListener(replaceTextViewWather);

        // assign onclick listener on button
        ButtonClickHandler btnclick = new ButtonClickHandler();
        prevButton.setOnClickListener(btnclick);

        nextButton.setOnClickListener(btnclick);

        replaceButton.setOnClickListener(btnclick);

        optionButton.setOnClickListener(btnclick);

        // A long press on any button shows its content description in a toast next to it.
        prevButton.setOnLongClickListener(longClickListener);
        nextButton.setOnLongClickListener(longClickListener);
        replaceButton.setOnLongClickListener(longClickListener);
        optionButton.setOnLongClickListener(longClickListener);

        // contentLayout holds the find row (rowOne), the divider and the replace row (rowTwo)
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // A colour value of 0, fully transparent, leaves the content with no background at all.
        if(viewBGColor != 0) {
            contentLayout.setBackgroundColor(viewBGColor);
        }
        contentLayout.setGravity(Gravity.CENTER);

        // create rtl support linear layout 
        rowOne = new RTLSupportLinearLayout(context);
        rowOne.setOrientation(LinearLayout.HORIZONTAL);
        rowTwo = new RTLSupportLinearLayout(context);
        rowTwo.setOrientation(LinearLayout.HORIZONTAL);

        spareLayout = new RelativeLayout(context);
        dividerLayout = new LinearLayout(context);
        dividerLayout.setOrientation(LinearLayout.VERTICAL);
        dividerLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View separationview = new View(context);
        separationview.setBackgroundColor(res.getColor(R.color.fs_finderview_divider));
        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
              res.getDimensionPixelSize(R.dimen.fs_findview_divider_height));
        layout.gravity = Gravity.CENTER;
        dividerLayout.addView(separationview, layout);
        
        // Bottom line
        View bottomline = new View(context);
        bottomline.setBackgroundColor(res.getColor(R.color.fs_finderview_bottom_line));
        
        // The vertical order is fixed: find row, divider, replace row, bottom line. Later
        // arrangements change only the rows' children and the visibility of the divider and second
        // row.
        contentLayout.addView(rowOne); // find bar
        contentLayout.addView(dividerLayout); // divider
        contentLayout.addView(rowTwo); //replace bar
        contentLayout.addView(bottomline, layout);

        //add content layout
        addView(contentLayout);
        
        //add message layout
        addView(messageLayout);

        // With layoutMode still at -1, this call always arranges the children.
        updateLayoutMode();

        if(RtlUtils.isRtl(context)){
            rtlMode = true;
        }else{
            rtlMode = false;
        }
    }

    public void setMessageLayoutVisibility(int visibility){
        messageLayout.setVisibility(visibility);
    }

    /**
     * Stores the flag and disables both buttons, then sets the same keyword again. That fires the
     * find watcher, which re-enables the buttons when the text is non-empty and reports the
     * keyword once more. Example: "abc" with a next listener registered leaves next enabled.
     */
    public void setPrevNextRTL(boolean isRTL){
        rtlMode = isRTL;

        prevButton.setEnabled(false);
        nextButton.setEnabled(false);

        String keyword = findBar.getKeyword();
        findBar.setKeyword(keyword);
    }

    /**
     * A RelativeLayout holds the edit text and a clear button on the end side of it. The edit
     * text's padding on that side leaves room so text does not run under the button.
     */
    public final class KeywordBar extends RTLSupportLinearLayout{

        TFCommonEditText editText;
        private ImageButton clearButton;
        private int clearButtonWidth;

        public KeywordBar(Context context) {
            super(context);

            RelativeLayout barView = new RelativeLayout(context);
            barView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            // setting edit text
            editText = new TFCommonEditText(context);
            
            // The edit text is given the fixed itemHeight read from resources.
            LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
            // Start and end margins exist from API 17 onward. Older versions get the same value as
            // plain left and right margins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                editTextParams.setMarginStart(resources.getDimensionPixelSize(R.dimen.fs_findview_edittext_horizontal_margin));
                editTextParams.setMarginEnd(resources.getDimensionPixelSize(R.dimen.fs_findview_edittext_horizontal_margin));
            } else {
                editTextParams.setMargins(resources.getDimensionPixelSize(R.dimen.fs_findview_edittext_horizontal_margin), 0, 
                    resources.getDimensionPixelSize(R.dimen.fs_findview_edittext_horizontal_margin), 0);
            }
            editText.setLayoutParams(editTextParams);
            // The input type carries only the capitalise-sentences flag.
            editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setSingleLine();
            editText.setMaxLines(1);
            editText.setEllipsize(TextUtils.TruncateAt.END);

            // Input is capped at 1024 characters.
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1024)});

            SearchViewUtil.setupEditText(context, editText);
            editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_ACTION_DONE);//DONE 표시로 바꾸기
            // The Done action hides the keyboard, clears focus and consumes the event. Any other
            // action is left to default handling.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if(actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) FinderView.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        editText.clearFocus();
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // In RTL locales the text is right-aligned.
            if(RtlUtils.isRtl(context)){
                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            editText.setTextSize(resources.getInteger(R.integer.fs_findview_edit_textsize));
            editText.setTextColor(textColor);
            editText.setHintTextColor(hintColor);
            // Both bars write the same editFocused field and report to the same
            // FocusChangeListener.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    editFocused = hasFocus;
                    if (focusListener != null) {
                        focusListener.onFocusChanged(hasFocus);
                    }
                }});

            barView.addView(editText);

            Drawable clearIcon = context.getResources().getDrawable(R.drawable.fs_insertbar_delete);
            // Icon width plus margin gives the padding reserved for the button. Example: a 24 px
            // icon with an 8 px margin reserves 32 px.
            clearButtonWidth = clearIcon.getIntrinsicWidth() + resources.getDimensionPixelSize(R.dimen.fs_findview_closebutton_margin);
            // setting clear(delete) button
            clearButton = new ImageButton(context);
            int clearbtnSize = resources.getDimensionPixelSize(R.dimen.fs_findview_closebutton_size);
            int clearbtnPadding = resources.getDimensionPixelSize(R.dimen.fs_findview_closebutton_padding);
            FrameLayout.LayoutParams clearBtnParams = new FrameLayout.LayoutParams(clearbtnSize, clearbtnSize);
            clearButton.setPadding(clearbtnPadding, clearbtnPadding, clearbtnPadding, clearbtnPadding);
            clearButton.setLayoutParams(clearBtnParams);
            clearButton.setBackgroundResource(R.drawable.fs_btn_bg);
            clearButton.setImageDrawable(clearIcon);

            clearButton.setContentDescription(resources.getString(R.string.finderview_clear));
            clearButton.setOnLongClickListener(longClickListener);

            // Not focusable, so tapping it does not take focus away from the edit text.
            clearButton.setFocusable(false);

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Clearing fires the bar's TextWatcher, so button states and the keyword
                    // listener update just as they would for typed text.
                    clearKeyword();
                }
            });

            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layout.addRule(RelativeLayout.CENTER_VERTICAL);
            int leftMargin = resources.getDimensionPixelSize(R.dimen.fs_findview_edittext_left_margin);
            int rightMargin = resources.getDimensionPixelSize(R.dimen.fs_findview_closebutton_margin);

            // In RTL the button sits on the left and the padding sides are swapped to match.
            if (RtlUtils.isRtl(FinderView.this.context)) {
                layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layout.leftMargin = rightMargin;
                editText.setPadding(clearButtonWidth, 0, leftMargin, 0);
            } else {
                layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layout.rightMargin = rightMargin;
                editText.setPadding(leftMargin, 0, clearButtonWidth, 0);
            }

            barView.addView(clearButton, layout);
            this.addView(barView);
        }

        @Override
        public final void setOnKeyListener(View.OnKeyListener keyListener) {
            editText.setOnKeyListener(keyListener);
        }

        public final void addTextWatcher(TextWatcher textWatcher) {
            editText.addTextChangedListener(textWatcher);
        }

        /**
         * Clears the Editable in place, which notifies every attached TextWatcher.
         */
        public final void clearKeyword() {
            Editable keywordEdit = editText.getText();
            keywordEdit.clear();
        }

        public final String getKeyword() {
            Editable keywordEdit = editText.getText();
            return keywordEdit.toString();
        }

        public final void setKeyword(CharSequence text) {
            editText.setText(text);
        }

        public final void setHintText(CharSequence sequence) {
            editText.setHint(sequence);
        }

        public final void setExtractUiDisabled(boolean disable){
            editText.setDisableExtractUI(disable);
        }

        /**
         * Requests focus on the edit text before asking for the keyboard, which is shown for the
         * focused edit text.
         */
        public final void focusAndShowKeyboard() {
            editText.requestFocus();
            showKeyboard();
        }
        
        public final void showKeyboard() {
            InputMethodManager imm = (InputMethodManager)FinderView.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            InputMethodUtil.showSoftInput(imm, editText, 0, null);
        }

        /**
         * The button is only dimmed to 40% opacity; it stays clickable either way.
         */
        public final void setClearButtonEnabled(boolean enable) {
            if (enable) {
                clearButton.setAlpha(1.0f);
            } else {
                clearButton.setAlpha(0.4f);
            }
        }
    }

    /**
     * Disabled buttons are drawn at 40% opacity, so the enabled state is visible.
     */
    public final class FinderButton extends ImageButton {

        private FinderButton(Context context, int iconResId, String contentDes) {
            super(context);

            setGravity(Gravity.CENTER);
            setImageResource(iconResId);
            setContentDescription(contentDes);
        }



        @Override
        public final void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            if (enabled) {
                setAlpha(1.0f);
            } else {
                setAlpha(0.4f);
            }
        }
    }
    
    /**
     * Shows the content description in a toast at the view's left edge, vertically centred on the
     * view. The toast moves up by two view heights when it would reach the bottom of the window.
     * Example: h=100, top=1800 and a 2000 px decor view give posY 1850; 1900 <= 1900, so posY
     * becomes 1650. Returning false leaves the long press unconsumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(View v) {
            Context context = getContext();
            CharSequence defaultDes = v.getContentDescription();

            if (v != null) {
                int pos[] = new int[2];
                v.getLocationOnScreen(pos);
                int posX = pos[0];
                int posY = pos[1];
                int h = v.getHeight();
                posY += (h / 2);
                int decorViewHeight = ((Activity) context).getWindow().getDecorView().getHeight();
                if (decorViewHeight - h <= posY + (h / 2)) {
                    posY -= (h * 2);
                }
                CharSequence des = v.getContentDescription();
                Toast toast = Toast.makeText(context, des != null ? des : defaultDes, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.LEFT, posX, posY);
                toast.show();
            }
            return false; // do not consume the event
        }
    };

    /**
     * Puts everything on the first row and hides the divider and second row. The replace bar is
     * added even when GONE, because a GONE child takes no space. New separators are created each
     * time because a view can have only one parent.
     */
    private void arrangeSingleRow() {
    	Context context = this.context;
    	Resources res = this.resources;
        boolean isReplaceBarVisible = isReplaceBarVisible();
        rowOne.removeAllViews();
        rowTwo.removeAllViews();
        spareLayout.removeAllViews();

        dividerLayout.setVisibility(GONE);
        rowTwo.setVisibility(GONE);

        // The single-row content has a fixed fs_findview_height.
        LayoutParams contentlayout = new LayoutParams(LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.fs_findview_height));
        contentLayout.setLayoutParams(contentlayout);


        //text view and buttons
        LayoutParams rowOneParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rowOneParams.setMargins(res.getDimensionPixelSize(R.dimen.fs_findview_left_margin), 0, 
          res.getDimensionPixelSize(R.dimen.fs_findview_right_margin), 0);
        rowOneParams.gravity = Gravity.LEFT;
        
        rowOne.setLayoutParams(rowOneParams);

        rowOne.addView(findBar);
        rowOne.addView(replaceBar);
        rowOne.addView(prevNextLayout);
        rowOne.addView(createSeparator());
        rowOne.addView(replaceButton);
        rowOne.addView(createSeparator());
        rowOne.addView(optionButton);


        //re-layout buttons
        LayoutParams sLayout = new LayoutParams(this.prevNextLayout.getLayoutParams().width, this.prevNextLayout.getLayoutParams().height);
        sLayout.gravity = Gravity.CENTER;
        prevNextLayout.setLayoutParams(sLayout);

        LayoutParams replaceBtnLayout = new LayoutParams(res.getDimensionPixelSize(R.dimen.fs_findview_btn_width), res.getDimensionPixelSize(R.dimen.fs_findview_btn_height));
        replaceBtnLayout.gravity = Gravity.CENTER;

        replaceButton.setLayoutParams(replaceBtnLayout);
        optionButton.setLayoutParams(replaceBtnLayout);


        // With the replace bar shown, the find and replace bars split the free width equally with
        // weight 0.5 each; otherwise the find bar takes all of it.
        if(isReplaceBarVisible){
            LayoutParams p = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f);
            p.gravity = Gravity.CENTER;
            findBar.setLayoutParams(p);

            LayoutParams replaceLayout = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f);
            replaceLayout.gravity = Gravity.CENTER;

            // The gap between the two bars goes on the replace bar's side facing the find bar.
            if (RtlUtils.isRtl(context)) {
                replaceLayout.rightMargin = res.getDimensionPixelSize(R.dimen.fs_findview_replace_left_margin);
            } else {
                replaceLayout.leftMargin = res.getDimensionPixelSize(R.dimen.fs_findview_replace_left_margin);
            }

            replaceBar.setLayoutParams(replaceLayout);
        }else{
            LayoutParams p = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            p.gravity = Gravity.CENTER;
            findBar.setLayoutParams(p);
        }
    }

    /**
     * Returns a new separator view on each call, so every row slot gets its own instance.
     */
    private View createSeparator() {
    	Resources res = this.resources;
        View sep = new View(context);

        LayoutParams sepLayout = new LayoutParams(
                res.getDimensionPixelSize(R.dimen.fs_findview_separator_width),
                res.getDimensionPixelSize(R.dimen.fs_findview_separator_height));
        sepLayout.gravity = Gravity.CENTER;

        sep.setLayoutParams(sepLayout);

        sep.setBackgroundColor(res.getColor(R.color.fs_finderview_separator));

        return sep;
    }

    public void setHintToKeywordView(String hint){
        findBar.setHintText(hint);
    }

    public void setReplaceKeyWordFocus() {
        replaceBar.focusAndShowKeyboard();
    }

    
    /**
     * Only openReplaceBar reads this flag, when it decides whether the replace button starts
     * enabled.
     */
    public void setTextFinded( boolean bTextFinded ) {
        textFound = bTextFinded;
    }
}
