package com.tf.thinkdroid.show.comment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.MovementMethod;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.tf.base.DebugFlags;
import com.tf.thinkdroid.common.provider.CopyProvider;
import com.tf.thinkdroid.common.util.InputMethodUtil;
import com.tf.thinkdroid.common.widget.TFCommonEditText;
import com.tf.thinkdroid.show.ShowActivity;

public class ShowCommentEditText extends TFCommonEditText {

    private int mode;
    private boolean factoryPending = true;
    private boolean initializing = true;

    boolean textChanged;
    private OnModeChangeListener modeListener;

    public ShowCommentEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    public ShowCommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public ShowCommentEditText(Context context) {
        this(context, null);
    }

    @Override
    protected boolean getDefaultEditable() {
        return false;
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return null;
    }

    private void initialize() {
        setMode(MODE_VIEW);

        if (initializing) {
            initializing = false;
        }

        if (factoryPending) {
            Editable.Factory factory = new Editable.Factory() {
                public Editable newEditable(CharSequence source) {
                    return new UnderlineStrippingEditable(source);
                }
            };
            setEditableFactory(factory);
            factoryPending = false;
        }

        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (isCommentMode() && keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                Activity activity = (Activity) getContext();
                Window window = activity.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                int state = layoutParams.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
                int adjust = layoutParams.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
                boolean softInput = false;

                if (DebugFlags.isEnabled()) {
                    Log.d("ShowCommentUtils", "[soft input] state: " + state + ", adjust: " + adjust);
                }

                if ((adjust & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) == 0
                    || (adjust & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) == 0) {
                    Window currentWindow = activity.getWindow();
                    View rootView = currentWindow.getDecorView();
                    View content = activity.findViewById(android.R.id.content);

                    int rootHeight = rootView.getHeight();
                    int contentHeight = content.getHeight();

                    // the soft keyboard is taken as shown when the content is clearly shorter than the window
                    double percentage = 0.75;
                    softInput = rootHeight > 0 && contentHeight > 0 && contentHeight < Math.round(rootHeight * percentage);
                }

                if (softInput) {
                    setSoftInputVisible(false);
                } else {
                    setMode(MODE_VIEW);
                }
            }
            return true;
        }

        return false;
    }

    static final int MODE_COMMENT = 2;
    private static final int MODE_VIEW = 1;

    private void setMode(int m) {
        if (mode != MODE_VIEW) {
            int prev = mode;
            mode = MODE_VIEW;

            ((ShowActivity) getContext()).getShowState();

            setKeyListener(null);
            setMovementMethod(null);
            setSoftInputVisible(false);
            clearFocus();

            if (modeListener != null) {
                modeListener.onModeChanged(prev, mode);
            }
        }
        if (DebugFlags.isEnabled()) {
            Log.d("ShowCommentEditText", "Input Type: 0x" + Integer.toHexString(getInputType()) + ", IME Options: 0x"
                + Integer.toHexString(getImeOptions()));
        }
    }

    public interface OnModeChangeListener {
        public void onModeChanged(int prev, int curr);
    }

    public void setOnModeChangeListener(OnModeChangeListener listener) {
        modeListener = listener;
    }

    private boolean isCommentMode() {
        return mode == MODE_COMMENT;
    }


    private boolean setSoftInputVisible(boolean visible) {
        boolean result = false;

        Context context = getContext();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            if (DebugFlags.isEnabled()) {
                Log.d("ShowCommentEditText", "is active: " + inputMethodManager.isActive(this));
            }
            result = (visible) ? InputMethodUtil.showSoftInput(inputMethodManager, this, 0, null) : inputMethodManager
                .hideSoftInputFromWindow(getWindowToken(), 0);
        }
        return result;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (isCommentMode()) {
            if (DebugFlags.isEnabled()) {
                Log.d("ShowCommentEditText", "CharSequence(type): " + text.getClass().getSimpleName() + ", length: " + text.length()
                    + ", start: " + start + ", before: " + lengthBefore + ", after: " + lengthAfter);
            }
            textChanged = true;
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean result = false;
        ClipData originalClip = null;

        if (android.R.id.paste == id && !initializing) {
            Context context = getContext();
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            if (hasCommentClip(clipboardManager)) {
                originalClip  = clipboardManager.getPrimaryClip();

                ClipData newClip = null;
                if (originalClip != null) {
                    CharSequence text = originalClip.getItemAt(0).coerceToText(context);
                    StringBuilder filteredText = new StringBuilder();
                    int mark = '\u000b'; // vertical tab is pasted as a newline
                    char newLine = '\n';

                    int length = text.length();
                    for (int i = 0; i < length; i++) {
                        char ch = text.charAt(i);

                        if (DebugFlags.isEnabled()) {
                            Log.d("ShowCommentEditText", "char: " + ch + "(0x" + Integer.toHexString(ch) + ")");
                        }

                        filteredText.append((ch == mark) ? newLine : ch);
                    }

                    newClip = ClipData.newPlainText("TemporaryClipForPasteAction", filteredText);
                }

                if (newClip != null) {
                    clipboardManager.setPrimaryClip(newClip);
                } else {
                    originalClip = null;
                }
            }

            result = super.onTextContextMenuItem(id);

            if (originalClip != null) {
                clipboardManager.setPrimaryClip(originalClip);
            }
        } else {
            result = super.onTextContextMenuItem(id);
        }

        return result;
    }

    private boolean hasCommentClip(ClipboardManager clipboardManager) {
        ClipData clipData = null;
        Uri uri = null;

        clipData = clipboardManager.getPrimaryClip();
        if (clipData != null) {
            uri = clipData.getItemAt(0).getUri();
        }

        if (uri != null) {
            ContentResolver resolver = getContext().getContentResolver();
            String type = resolver.getType(uri);

            if ("vnd.seltatec.cursor.item/vnd.tf.thinkdroid.copy".equals(type)) {
                String[] projection = CopyProvider.READ_COPY_PROJECTION;
                Cursor cursor = resolver.query(uri, projection, null, null, null);

                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String clipType = cursor.getString(cursor
                                .getColumnIndex("mime_type"));
                            return "text".equals(clipType);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        return false;
    }

    static final class UnderlineStrippingEditable extends SpannableStringBuilder {

        public UnderlineStrippingEditable(CharSequence text) {
            this(text, 0, text.length());
        }

        private UnderlineStrippingEditable(CharSequence text, int start, int end) {
            super(text, 0, end);
        }

        @Override
        public final SpannableStringBuilder replace(int start, int end, CharSequence source, int sourceStart, int sourceEnd) {
            if (source instanceof Spannable) {
                Spannable spannable = ((Spannable) source);
                UnderlineSpan[] ranges = spannable.getSpans(sourceStart, sourceEnd, UnderlineSpan.class);
                for (int i = 0; i < ranges.length; i++) {
                    spannable.removeSpan(ranges[i]);
                }
            }
            return super.replace(start, end, source, sourceStart, sourceEnd);
        }
    }
}
