/*
 * Asks for a new comment's text and, on OK, inserts it into the document through the native
 * interface, passing the device user name for both the author and initial arguments. All three
 * constructors mirror AlertDialog's and then run init(). show() clears the editor on each call
 * and, once the dialog is visible, requests the soft keyboard after a 200 ms delay on the
 * activity's handler.
 */
package com.tf.thinkdroid.write.ni.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.InputMethodUtil;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.util.CommentInputLengthFilter;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

public class NewMemoDialog extends AlertDialog implements View.OnClickListener {

    private EditText memoEditText;
    private boolean canceled;
    private WriteInterface mNativeInterface;
    private AbstractWriteActivity activity;
    private Resources res;

    public NewMemoDialog(Context context, WriteInterface natvieInterface, AbstractWriteActivity writeActivity) {
        super(context);
        mNativeInterface = natvieInterface;
        activity = writeActivity;
        init();
    }

    public NewMemoDialog(Context context, int theme, WriteInterface natvieInterface, AbstractWriteActivity writeActivity) {
        super(context, theme);
        mNativeInterface = natvieInterface;
        activity = writeActivity;
        init();
    }

    protected NewMemoDialog(Context context, boolean cancelable,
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
        View view = inflater.inflate(R.layout.write_new_memo_dialog, null);
        setView(view);

        setTitle(res.getString(R.string.comment));

        memoEditText = (EditText) view.findViewById(R.id.memo_text_edit);

        // The input filter is attached only when the edit view is found in the inflated layout.
        if (memoEditText != null) {
            InputFilter filters[] = { new CommentInputLengthFilter(activity) };
            memoEditText.setFilters(filters);
        }

        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                String comment = memoEditText.getText().toString();

                // The same user-name value is passed twice, once as author and once as initial.
                String author = DisplayUtils.getUserName(activity);
                mNativeInterface.insertComment(activity.getDocId(), author, author, comment, false);

                // Once the comment is inserted, the write view's caret handles are shown again.
                activity.getWriteView().setCaretHandlerVisible(true);
            }
        });

        // The empty listener only lets the dialog close, so nothing is inserted.
        setButton(BUTTON_NEUTRAL, context.getString(R.string.cancel), new OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    public void show() {
        // Reset on every show so text typed in an earlier use of this instance does not carry
        // over.
        memoEditText.setText(null);
        setTitle(res.getString(R.string.comment));
        // A new listener is set on each show and replaces the previous one.
        setOnShowListener(new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialog) {
                final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Show the soft keyboard shortly after the dialog appears
                activity.getHandler().postDelayed(new Runnable() {
                    public void run() {
                        InputMethodUtil.showSoftInput(imm, memoEditText, 0, null);
                    }
                }, 200L);
            }

        });
        super.show();
    }

    public void onClick(View v) {
    }
}
