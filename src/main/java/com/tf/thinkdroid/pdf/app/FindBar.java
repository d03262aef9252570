/*
 * Builds and runs a find bar for the PDF renderer. The bar holds previous/next buttons and an
 * auto-complete search field with an inline clear button, and it starts hidden. init must be
 * called once with the RenderView before use, because every listener reaches the find manager
 * through that field. Enter in the field presses next, and Shift+Enter presses previous. Each
 * search moves its text to the front of a history list, which feeds the drop-down and is saved as
 * '|'-joined encoded items in default shared preferences.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tf.thinkdroid.common.util.InputMethodUtil;
import com.tf.thinkdroid.pdf.lib.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class FindBar extends LinearLayout {
    private ImageButton closeControl;
    private AutoCompleteTextView findText;
    /**
     * Set by a long click on the field and cleared by the next plain click; only read through
     * isLongClicked.
     */
    private boolean longClicked;
    private ImageButton nextControl;
    private ImageButton prevControl;

    private RenderView renderView;
    /**
     * Newest-first search history; it also backs the drop-down adapter directly and holds at most
     * 20 entries after addRecent.
     */
    private ArrayList<String> recentList;

    /**
     * Shift state of the last key event seen by the field's key listener.
     */
    private boolean shiftPressed;
    
    public FindBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setPadding(4, 10, 4, 5);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.BOTTOM | Gravity.RIGHT | Gravity.FILL_HORIZONTAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout addBar = new LinearLayout(context);
        
        addBar.setBackgroundColor(Color.TRANSPARENT);
        addBar.setGravity(Gravity.TOP);
        // Weight 1 lets the button row take the bar's spare vertical space.
        addBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
        this.addView(addBar);

        LayoutParams buttonparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prevControl = new ImageButton(context);
        prevControl.setImageResource(-1);
        prevControl.setLayoutParams(buttonparams);
        addBar.addView(prevControl);

        nextControl = new ImageButton(context);
        nextControl.setImageResource(-1);
        nextControl.setLayoutParams(buttonparams);
        addBar.addView(nextControl);

        FrameLayout editViewbox = new FrameLayout(context);
        editViewbox.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        addBar.addView(editViewbox);

        // The field sits in a FrameLayout so the clear button can overlay its right end.
        findText = new AutoCompleteTextView(context);
        findText.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        findText.setSingleLine();
        findText.setHint(R.string.tfp_find_hint);
        editViewbox.addView(findText);

            Drawable deleteIcon = getResources().getDrawable(android.R.drawable.ic_input_delete);
            ImageButton textDeleteButton = new ImageButton(context);
            textDeleteButton.setLayoutParams(new FrameLayout.LayoutParams(deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight(),
                    Gravity.RIGHT | Gravity.CENTER_VERTICAL));
            textDeleteButton.setImageDrawable(deleteIcon);
            // 0xFFFFFF has a zero alpha byte, so the button background is fully transparent.
            textDeleteButton.setBackgroundColor(0xFFFFFF);
            // Not focusable, so tapping it leaves focus on the text field.
            textDeleteButton.setFocusable(false);
            textDeleteButton.setPadding(15, 0, 15 + findText.getPaddingRight(), 0);

            textDeleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    findText.getText().clear();
                    findText.requestFocus();
                    // Relies on init having set renderView; clearing the text also drops current
                    // find results and redraws without them.
                    renderView.getFindManager().reset();
                    renderView.invalidate();
                    showVirtualKeyboard(true);
                }
            });
            // Right padding of icon width plus 15 keeps typed text from running under the overlaid
            // clear button.
            findText.setPadding(findText.getPaddingLeft()+1, findText.getPaddingTop()+1, deleteIcon.getIntrinsicWidth() + 15, findText.getPaddingBottom()+1);
            editViewbox.addView(textDeleteButton);
        setVisibility(View.GONE);

        // History is loaded before the adapter is built, since the adapter wraps this same list.
        recentList = loadRecent();
        refreshAdapter();
    }
    
    /**
     * Moves or inserts search at the front, matching case-insensitively. For example, with
     * ["a","b","c"] and "B", index 1 is removed, leaving ["a","c"], and the result is
     * ["B","a","c"]. If the match is already at index 0, it returns early, so the stored casing
     * stays and nothing is saved.
     */
    public void addRecent(String search) {
        for (int i = 0, length = recentList.size(); i < length; ++i) {
            if (!recentList.get(i).equalsIgnoreCase(search)) {
                continue;
            }
            if (i == 0) {
                return;
            }
            recentList.remove(i);
            break;
        }
        // Trims to 19 before inserting, so the list ends with at most 20 items.
        while (recentList.size() > 19) {
            recentList.remove(19);
        }
        recentList.add(0, search);
        refreshAdapter();
        saveRecent();
    }

    /**
     * postInvalidate queues the redraw instead of redrawing immediately.
     */
    public void close() {
        show(false);
        renderView.getFindManager().reset();
        renderView.postInvalidate();
    }

    public ImageButton getCloseControl() {
        return closeControl;
    }

    public ImageButton getNextControl() {
        return nextControl;
    }

    public ImageButton getPrevControl() {
        return prevControl;
    }

    public String getText() {
        return findText.getText().toString();
    }

    public void init(final RenderView renderView) {
        this.renderView = renderView;
        // A plain click after a long click resets the long-click flag.
        findText.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (isLongClicked()) {
                    updateLongClicked(false);
                }
            }
        });
        findText.setOnLongClickListener(new OnLongClickListener() {

            public boolean onLongClick(View v) {
                updateLongClicked(true);
                // Returning false leaves the field's default long-press handling in place.
                return false;
            }
        });

        findText.setOnKeyListener(new OnKeyListener() {

            @SuppressWarnings("TfUnnecessaryJumpStatement")
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Records Shift for every key event, both down and up.
                updateShiftPressed(event.isShiftPressed());
                boolean enter = false;
                // With the suggestion popup open, Enter first accepts the highlighted suggestion,
                // then the search runs on the completed text.
                if (findText.isPopupShowing()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        findText.performCompletion();
                        findText.dismissDropDown();
                        enter = true;
                    }
                }
                else {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            enter = true;
                        }
                        else if (event.getUnicodeChar() == '|') {
                            return true;
                        }
                    }
                }

                // Enter acts as a click on the matching button only if that button is enabled, and
                // the key is consumed either way.
                if (enter) {
                    if (event.isShiftPressed()) {
                        if (prevControl.isEnabled()) {
                            prevControl.performClick();
                        }
                    }
                    else {
                        if (nextControl.isEnabled()) {
                            nextControl.performClick();
                        }
                    }
                    return true;
                }

                return false;
            }
        });
        prevControl.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Searching waits until the render state reports the document as opened; before
                // that, a loading toast is shown.
                if (renderView.getRenderState().opened) {
                    String search = findText.getText().toString();
                    // Empty text is ignored, so it never enters the history.
                    if (search != null && search.length() > 0) {
                        addRecent(search);
                        renderView.getFindManager().findPrevious(search);
                        showVirtualKeyboard(false);
                    }
                }
                else {
                    AppUtils.showPageLoadingToast(renderView.getContext());
                }
            }
        });

        nextControl.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (renderView.getRenderState().opened) {
                    String search = findText.getText().toString();
                    if (search != null && search.length() > 0) {
                        addRecent(search);
                        renderView.getFindManager().findNext(search);
                        showVirtualKeyboard(false);
                    }
                }
                else {
                    AppUtils.showPageLoadingToast(renderView.getContext());
                }
            }
        });

        // The close listener is attached only when a close button exists.
        if (closeControl != null) {
            closeControl.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    close();
                }
            });
        }
    }

    public boolean isLongClicked() {
        return longClicked;
    }

    public boolean isShiftPressed() {
        return shiftPressed;
    }

    /**
     * Reads the history stored under "tfp_recent_find_info": '|'-separated items, each decoded
     * with HexCodec. Each decoded item is appended in stored order. If nothing is stored, the result is
     * an empty list.
     */
    public ArrayList<String> loadRecent() {
        ArrayList<String> list = new ArrayList<String>(5);
        String data = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("tfp_recent_find_info", null);
        if (data != null) {
            // The bracket class makes '|' literal instead of regex alternation; empty pieces, such
            // as from an empty stored string, are skipped below.
            String[] items = Pattern.compile("[|]").split(data);
            for (int i = 0, length = items.length; i < length; ++i) {
                if (items[i].length() <= 0) {
                    continue;
                }
                try {
                    data = new String(HexCodec.decode(items[i], 16));
                }
                catch (IOException e) {
                }
                list.add(data);
            }
        }
        return list;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Fills a semi-transparent dark rounded rectangle inset from the edges, then strokes a
        // light 2px border on it. Both are drawn before the children so the controls paint on top.
        RectF rect = new RectF();
        rect.set(2, 5, this.getMeasuredWidth() - 2, this.getMeasuredHeight() - 2);
        Paint paint = new Paint();
        paint.setColor(Color.argb(200, 50, 50, 50));
        canvas.drawRoundRect(rect, 5, 5, paint);
        Paint paint2 = new Paint();
        paint2.setColor(Color.argb(200, 240, 240, 240));
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(2);
        canvas.drawRoundRect(rect, 5, 5, paint2);

        super.dispatchDraw(canvas);
    }

    /**
     * Re-reads the hint resource so it follows the new locale.
     */
    protected void localeChanged(Locale newLocale) {
        findText.setHint(R.string.tfp_find_hint);
    }

    /**
     * 최근 서치 저장 
     */
    public void saveRecent() {
        // Each item is encoded with HexCodec from its default-charset bytes and appended with '|'
        // between items but not before the first. An item whose encoding throws is dropped from
        // the stored string.
        String toStore = "";
        for (int i = 0, length = recentList.size(); i < length; ++i) {
            String toEncode = recentList.get(i);
            try {
                String item = HexCodec.encode(toEncode.getBytes(), 16);
                if (toStore.length() > 0) {
                    toStore += "|";
                }
                toStore += item;
            }
            catch (IOException e) {
            }
        }
        // commit writes the preference synchronously.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("tfp_recent_find_info", toStore).commit();
    }

    /**
     * 보여주기/숨기기 
     */
    public void show(boolean value) {
        // Visibility changes only when it differs, but the keyboard call runs every time.
        if (value) {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            showVirtualKeyboard(true);
        }
        else {
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.GONE);
            }
            showVirtualKeyboard(false);
        }
    }

    public void showVirtualKeyboard(final boolean show) {
        // Runs 100 ms later on the field's handler. When showing, focus is requested before asking
        // for the soft input; when hiding, the field's window token is used.
        findText.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (show) {
                    findText.requestFocus();
                    InputMethodUtil.showSoftInput(inputMethodManager, findText, InputMethodManager.SHOW_IMPLICIT, null);
                }
                else {
                    inputMethodManager.hideSoftInputFromWindow(findText.getWindowToken(), 0);
                }
            }

        }, 100);

    }

    private void refreshAdapter() {
        // A new adapter is set on each change, wrapping recentList itself rather than a snapshot.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, recentList);
        findText.setAdapter(adapter);
    }

    public void updateLongClicked(boolean value) {
        longClicked = value;
    }

    public void updateShiftPressed(boolean value) {
        shiftPressed = value;
    }
}
