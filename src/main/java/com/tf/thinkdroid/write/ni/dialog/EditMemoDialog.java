/*
 * Lists the open document's comments in a dialog. The user can pick one, edit its text, delete it,
 * or delete all of them, and every change goes through the native write interface keyed by the
 * activity's document id. show() loads the comment at the caret into the editor and then rebuilds
 * the list adapter from the native comment list. Item clicks and deletions move mCurIndex,
 * navigate the document to that comment, and refresh the editor, the author line and the
 * highlighted row. OK writes the editor text back to mCurIndex only while the editor is enabled.
 */
package com.tf.thinkdroid.write.ni.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tf.common.i18n.LocaleProvider;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.ui.CommentInfo;
import com.tf.thinkdroid.write.ni.util.CommentInputLengthFilter;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

import java.util.ArrayList;

public class EditMemoDialog extends AlertDialog {

    private ListView mListView;
    private EditText mComment;
    private MemoArrayListAdapter mAdapter;
    private EditText mAuthorAndInitial;
    private ImageButton mDeleteButton;
    /**
     * Zero-based index of the comment in the editor. The click, delete, OK and show paths all
     * share it, and it is passed as mCurIndex + 1 wherever goToWhatNumber is called.
     */
    private int mCurIndex;
    private WriteInterface mNativeInterface;
    private AbstractWriteActivity mWriteActivity;
    /**
     * True only when the document's bidi format status is 1 and the UI language is Arabic, Hebrew
     * or Persian. It decides which side of the author text the colon goes on and how the delete
     * button is aligned.
     */
    private boolean mIsRTL;
    private Resources res;

    public EditMemoDialog(Context context, WriteInterface natvieInterface, AbstractWriteActivity writeActivity) {
        super(context);
        mNativeInterface = natvieInterface;
        mWriteActivity = writeActivity;
        init();
    }

    private void init() {
        res = mWriteActivity.getResources();
        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.write_edit_memo_dialog, null);
        mListView = (ListView) view.findViewById(R.id.memo_list);

        mAuthorAndInitial = (EditText) view.findViewById(R.id.memo_author_initial);

        mDeleteButton = (ImageButton) view.findViewById(R.id.delete_memo);

        mIsRTL = mWriteActivity.getWriteStatusManager().getFormatStatus().bidi == 1
                && (LocaleProvider.getLanguage().equals("ar") || LocaleProvider.getLanguage().equals("he")
                        || LocaleProvider.getLanguage().equals("fa"));
        // In right-to-left mode, the delete button's parent row is left-aligned, but only if that
        // parent is a LinearLayout.
        if (mIsRTL) {
            ViewParent parent = mDeleteButton.getParent();
            if (parent instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) parent;
                layout.setGravity(Gravity.LEFT);
            }
        }

        mComment = (EditText) view.findViewById(R.id.edit_memo);
        // The input filter is attached only when the edit view is found in the inflated layout.
        if (mComment != null) {
            InputFilter filters[] = { new CommentInputLengthFilter(mWriteActivity) };
            mComment.setFilters(filters);
        }

        setView(view);

        setTitle(res.getString(R.string.show_all_comments));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                CommentInfo commentInfo = new CommentInfo();
                // goToWhatNumber takes a 1-based number, so the first row (position 0) is sent as
                // 1, while getCommentInfo takes the zero-based position.
                mNativeInterface.goToWhatNumber(mWriteActivity.getDocType(), mWriteActivity.getDocId(), 6,
                        position + 1, 0);
                mNativeInterface.getCommentInfo(mWriteActivity.getDocId(), position, commentInfo);

                mCurIndex = position;
                // Clicking a row re-enables editing and deletion, which show() turns off when the
                // caret is not on a comment.
                mComment.setEnabled(true);
                mDeleteButton.setEnabled(true);
                mComment.setText(commentInfo.data);
                if (commentInfo.data != null) {
                    mComment.setSelection(commentInfo.data.length());
                }

                if (mIsRTL) {
                    mAuthorAndInitial.setText(commentInfo.author + " :");
                } else {
                    mAuthorAndInitial.setText(": " + commentInfo.author);
                }

                // setSelectedPosition also notifies the adapter, so the highlight moves
                // immediately.
                mAdapter.setSelectedPosition(position);

                // Besides refilling the editor and author line, updateComments invalidates the
                // write view so the document redraws around the selected comment.
                updateComments(commentInfo);
            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteMemo();
            }
        });

        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String comment = mComment.getText().toString();
                // When show() found no comment at the caret, the editor stays disabled until a row
                // is clicked, and OK then only dismisses without saving.
                if (mComment.isEnabled()) {
                    mNativeInterface.modifyComment(mWriteActivity.getDocId(), mCurIndex, comment);
                }

                dialog.dismiss();
            }
        });

        setButton(BUTTON_NEUTRAL, context.getString(R.string.cancel), new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Removes every comment in the document, not just the selected one.
        setButton(BUTTON_NEGATIVE, res.getString(R.string.delete_drawnshape_all), new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommentInfo commentInfo = new CommentInfo();
                // Comment 0 is read only to learn the total count; if it is not found, the
                // document has no comments and nothing is deleted. With a total of 3, index 0 is
                // deleted three times.
                boolean result = mNativeInterface.getCommentInfo(mWriteActivity.getDocId(), 0, commentInfo);
                if (result) {
                    // Deleting the first comment repeatedly removes all of them
                    for (int index = 0; commentInfo.total > index; index++) {
                        mNativeInterface.deleteComment(mWriteActivity.getDocId(), 0);
                    }
                }

                dialog.dismiss();
            }
        });

    }

    /**
     * Fills the editor from the comment at the caret, or clears it and disables editing and
     * deletion when the caret is not on a comment. After the dialog appears, it rebuilds the list
     * and highlights mCurIndex.
     */
    public void show() {
        CommentInfo commentInfo = new CommentInfo();

        if (mNativeInterface.isComment(mWriteActivity.getDocId())) {

            mCurIndex = mNativeInterface.getCommentIndex(mWriteActivity.getDocId());

            mNativeInterface.getCommentInfo(mWriteActivity.getDocId(), mCurIndex, commentInfo);

            updateComments(commentInfo);
        } else {
            mComment.setText(null);
            mComment.setEnabled(false);
            mAuthorAndInitial.setText("");
            mDeleteButton.setEnabled(false);
        }

        super.show();

        // The adapter is rebuilt on every show so the list matches the document.
        mAdapter = null;
        updateCommentList();

        // mCurIndex is refreshed from the caret only in the first branch above, so the row is
        // selected only when that branch ran.
        if (mNativeInterface.isComment(mWriteActivity.getDocId())) {
            mListView.setSelection(mCurIndex);
            mAdapter.setSelectedPosition(mCurIndex);
        }
    }

    /**
     * Deletes the current comment and shows its neighbour. With three comments, deleting index 1
     * shows the old index 2 at index 1; deleting index 2 fails the lookup and wraps to index 0.
     * When none are left, the dialog is dismissed.
     */
    private void deleteMemo() {
        CommentInfo commentInfo = new CommentInfo();

        // The adapter row and the document comment are removed at the same index, which keeps list
        // positions aligned with comment indices.
        mAdapter.remove(mCurIndex);

        mNativeInterface.deleteComment(mWriteActivity.getDocId(), mCurIndex);

        mAuthorAndInitial.setText("");

        mComment.setText(null);

        mAuthorAndInitial.invalidate();
        mComment.invalidate();

        boolean found = mNativeInterface.getCommentInfo(mWriteActivity.getDocId(), mCurIndex, commentInfo);
        if (found == false) {

            mCurIndex = 0;
            found = mNativeInterface.getCommentInfo(mWriteActivity.getDocId(), mCurIndex, commentInfo);
            if (found == false) {
                dismiss();
            }
        }
        mNativeInterface.goToWhatNumber(mWriteActivity.getDocType(), mWriteActivity.getDocId(), 6, mCurIndex + 1, 0);
        mListView.setAdapter(mAdapter);
        mListView.setSelection(mCurIndex);
        mAdapter.setSelectedPosition(mCurIndex);
        updateComments(commentInfo);
        // mAdapter is not null here, so this only refreshes the rows; the list relies on the
        // adapter.remove above instead of a rebuild.
        updateCommentList();
    }

    /**
     * Puts the comment text in the editor with the caret at the end. The author's colon goes
     * before the name in left-to-right mode (": A") and after it in right-to-left mode ("A :").
     */
    private void updateComments(CommentInfo commentInfo) {
        mComment.setText(commentInfo.data);

        if (commentInfo.data != null) {
            mComment.setSelection(commentInfo.data.length());
        }

        if (mIsRTL) {
            mAuthorAndInitial.setText(commentInfo.author + " :");
        } else {
            mAuthorAndInitial.setText(": " + commentInfo.author);
        }
        mWriteActivity.getWriteView().invalidate();
    }

    /**
     * Builds the adapter only when mAdapter is null, querying indices 0, 1, 2 and so on until
     * getCommentInfo returns false, which gives one row per comment in document order.
     */
    private void updateCommentList() {
        boolean ret;
        int index = 0;
        CommentInfo commentInfo = new CommentInfo();
        ret = mNativeInterface.getCommentInfo(mWriteActivity.getDocId(), 0, commentInfo);

        if (mAdapter == null) {
            ArrayList<String> items = new ArrayList<String>();
            while (ret) {
                // Java string concatenation turns a null comment text into the text "null" rather
                // than adding a null entry.
                items.add(commentInfo.data + "");
                index++;
                ret = mNativeInterface.getCommentInfo(mWriteActivity.getDocId(), index, commentInfo);
            }
            mAdapter = new MemoArrayListAdapter(mWriteActivity, items);
            mListView.setAdapter(mAdapter);
        }
        // When the adapter already existed, only its views are refreshed and no data is reloaded.
        mAdapter.notifyDataSetChanged();
    }

}
