/*
 * Supplies the comment list rows from a list of comment texts. Each row shows its 1-based number,
 * " : " and the text, and the one row at the selected position is tinted. The owning dialog keeps
 * rows aligned with the document by removing at the same index it deletes, and setSelectedPosition
 * triggers a redraw.
 */
package com.tf.thinkdroid.write.ni.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tf.thinkdroid.write.ni.R;

import java.util.ArrayList;

class MemoArrayListAdapter extends BaseAdapter {
    private ArrayList<String> mMemoList = new ArrayList<String>();

    private LayoutInflater inflater = null;
    /**
     * -1 means no row is highlighted, since positions start at 0.
     */
    private int mSelectedPos = -1;

    public MemoArrayListAdapter(Context context, ArrayList<String> memoList) {
        inflater = LayoutInflater.from(context);
        mMemoList = memoList;
    }

    public int getCount() {
        return mMemoList.size();
    }

    public Object getItem(int position) {
        return mMemoList.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void remove(int position) {
        // This does not notify the list; the caller must follow it with setSelectedPosition or
        // notifyDataSetChanged.
        mMemoList.remove(position);
    }

    public void setSelectedPosition(int pos) {
        mSelectedPos = pos;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 with the text "Fix" becomes "1 : Fix".
        String text = String.valueOf(position + 1) + " : " + mMemoList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.write_simple_list_item, null);
        }
        TextView t = (TextView) convertView.findViewById(R.id.memo_list_item);
        t.setText(text);
        // The background is set on every call because a recycled view may still carry the
        // highlight from another row.
        if (mSelectedPos == position) {
            convertView.setBackgroundColor(0xFFBBF1FF);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }
}
