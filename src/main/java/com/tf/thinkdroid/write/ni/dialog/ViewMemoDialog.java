/*
 * Shows one comment at a time, read-only, titled with its initial and 1-based number. Previous and
 * next buttons cycle through all comments with wrap-around. show() starts at the comment under the
 * caret, or at the first comment otherwise, and moves the document there; each arrow click moves
 * curIndex, reloads the text and title, and navigates again. setOnCancelListener and
 * setOnDismissListener have empty bodies, so listeners passed to them are not registered.
 */
package com.tf.thinkdroid.write.ni.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;

import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.ui.CommentInfo;
import com.tf.thinkdroid.write.ni.util.CommentInputLengthFilter;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

public class ViewMemoDialog extends AlertDialog implements View.OnClickListener {

    private EditText memoEditText;
    private ImageButton prevButton;
    private ImageButton nextButton;
    /**
     * Zero-based index of the displayed comment; document navigation receives curIndex + 1.
     */
    private int curIndex;
    private boolean canceled;
    private int mActionId;

    private WriteInterface mNativeInterface;

    private AbstractWriteActivity activity;

    private Resources res;

    public ViewMemoDialog(Context context, WriteInterface natvieInterface, AbstractWriteActivity writeActivity) {
        super(context);
        mNativeInterface = natvieInterface;
        activity = writeActivity;
        init();
    }

    public ViewMemoDialog(Context context, int theme, WriteInterface natvieInterface, AbstractWriteActivity writeActivity) {
        super(context, theme);
        mNativeInterface = natvieInterface;
        activity = writeActivity;

        init();
    }

    protected ViewMemoDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener, WriteInterface natvieInterface, AbstractWriteActivity writeActivity) {
        super(context, cancelable, cancelListener);
        mNativeInterface = natvieInterface;
        activity = writeActivity;

        init();
    }

    private void init() {
        res = activity.getResources();
        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.write_view_memo_dialog, null);
        setView(view);
        setTitle(res.getString(R.string.comment));
        memoEditText = (EditText) view.findViewById(R.id.memo_text_edit);
        // Making the editor non-focusable and non-long-clickable turns it into a display-only
        // field.
        memoEditText.setFocusable(false);
        memoEditText.setLongClickable(false);
        prevButton = (ImageButton) view.findViewById(R.id.memo_left_button);
        nextButton = (ImageButton) view.findViewById(R.id.memo_right_button);

        // Both arrows become squares as wide as the next-arrow drawable, centered, with a 10-pixel
        // margin on their outer side: left for previous, right for next.
        int width = activity.getResources().getDrawable(R.drawable.memo_dialog_next).getIntrinsicWidth();
        TableRow.LayoutParams lp = new TableRow.LayoutParams(width, width);
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = 10;
        prevButton.setLayoutParams(lp);

        lp = new TableRow.LayoutParams(width, width);
        lp.gravity = Gravity.CENTER;
        lp.rightMargin = 10;
        nextButton.setLayoutParams(lp);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        if (memoEditText != null) {
            InputFilter filters[] = { new CommentInputLengthFilter(activity) };
            memoEditText.setFilters(filters);
        }

        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }

        });
    }

    /**
     * Records the action id and then runs the normal show().
     */
    public void show(int actionId) {
        mActionId = actionId;
        show();
    }

    public void setOnCancelListener(OnCancelListener listener) {
    }

    public void setOnDismissListener(OnDismissListener listener) {
    }

    public void show() {
        CommentInfo commentInfo = new CommentInfo();
        boolean result = false;
        boolean prevNextBtnEnable = false;
        if (mNativeInterface.isComment(activity.getDocId())) {
            curIndex = mNativeInterface.getCommentIndex(activity.getDocId());
            mNativeInterface.getCommentInfo(activity.getDocId(), curIndex, commentInfo);
            memoEditText.setText(commentInfo.data);
            // For initial "AB" at index 0, the title is the comment label followed by " [AB1]".
            setTitle(res.getString(R.string.comment) + " [" + commentInfo.initial + (commentInfo.index + 1) + "]");
            mNativeInterface.goToWhatNumber(activity.getDocType(), activity.getDocId(), 6, curIndex + 1, 0);
        } else {
            // With no comment at the caret, the dialog starts at the first comment; text and title
            // change only if that comment exists, otherwise the previous ones stay.
            curIndex = 0;
            mNativeInterface.goToWhatNumber(activity.getDocType(), activity.getDocId(), 6, curIndex + 1, 0);
            result = mNativeInterface.getCommentInfo(activity.getDocId(), curIndex, commentInfo);
            if (result) {
                memoEditText.setText(commentInfo.data);
                setTitle(res.getString(R.string.comment) + " [" + commentInfo.initial + (commentInfo.index + 1) + "]");
            }
        }
        memoEditText.setSelection(memoEditText.length());

        // Comment 0 is read here only for its total count.
        result = mNativeInterface.getCommentInfo(activity.getDocId(), 0, commentInfo);
        int cnt = commentInfo.total;

        if (prevButton.getVisibility() != View.VISIBLE) {
            prevButton.setVisibility(View.VISIBLE);
        }

        if (nextButton.getVisibility() != View.VISIBLE) {
            nextButton.setVisibility(View.VISIBLE);
        }
        // Both arrows are enabled only with more than one comment; prevNextBtnEnable is false, so
        // next follows the same rule. With one comment, both are disabled.
        prevButton.setEnabled(cnt > 1);
        nextButton.setEnabled(cnt > 1 ? true : prevNextBtnEnable);

        super.show();
    }

    /**
     * On Tab, marks whichever arrow currently has focus as hovered and clears the other, or clears
     * both when focus is elsewhere. The check runs before super handles the key, so it reflects
     * focus before the move.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_TAB) {
            View curFocus = getCurrentFocus();
            if (curFocus != null) {
                if (curFocus.equals(prevButton)) {
                    prevButton.requestFocus();
                    prevButton.setHovered(true);
                    nextButton.setHovered(false);
                } else if (curFocus.equals(nextButton)) {
                    nextButton.requestFocus();
                    nextButton.setHovered(true);
                    prevButton.setHovered(false);
                } else {
                    nextButton.setHovered(false);
                    prevButton.setHovered(false);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void onClick(View v) {
        CommentInfo commentInfo = new CommentInfo();
        if (v.getId() == R.id.memo_right_button) {

            // Past the last comment the lookup fails and the index wraps to 0. With three
            // comments, index 2 goes to 3, fails, and becomes 0.
            curIndex++;
            boolean result = mNativeInterface.getCommentInfo(activity.getDocId(), curIndex, commentInfo);
            if (result == false) {
                curIndex = 0;
                result = mNativeInterface.getCommentInfo(activity.getDocId(), curIndex, commentInfo);
            }

            setTitle(res.getString(R.string.comment) + " [" + commentInfo.initial + (commentInfo.index + 1) + "]");
            memoEditText.setText(commentInfo.data);
            memoEditText.setSelection(commentInfo.data.length());
            // Clears any hover left on the other arrow by Tab handling.
            prevButton.setHovered(false);

        } else if (v.getId() == R.id.memo_left_button) {
            // From the first comment, the total is read from comment 0 and the index jumps to the
            // last one; with a total of 3, it becomes 2.
            if (curIndex == 0) {
                mNativeInterface.getCommentInfo(activity.getDocId(), 0, commentInfo);
                curIndex = commentInfo.total - 1;
            } else {
                curIndex--;
            }
            mNativeInterface.getCommentInfo(activity.getDocId(), curIndex, commentInfo);
            setTitle(res.getString(R.string.comment) + " [" + commentInfo.initial + (commentInfo.index + 1) + "]");
            memoEditText.setText(commentInfo.data);
            memoEditText.setSelection(commentInfo.data.length());
            nextButton.setHovered(false);
        }

        // After either arrow, the document moves to the comment now shown, using its 1-based
        // number.
        mNativeInterface.goToWhatNumber(activity.getDocType(), activity.getDocId(), 6, curIndex + 1, 0);
    }

}
