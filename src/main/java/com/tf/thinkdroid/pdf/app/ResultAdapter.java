/*
 * Adapts the search manager's results vector to a list view, reading the manager's current index
 * each time a row is built.
 */
package com.tf.thinkdroid.pdf.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The search's matches as a list: each row the sentence around a match, the current match
 * highlighted.
 */
final class ResultAdapter extends BaseAdapter {
    private final SearchManager manager;

    ResultAdapter(SearchManager manager) {
        this.manager = manager;
    }

    @Override
    public int getCount() {
        return manager.results.size();
    }

    @Override
    public Object getItem(int position) {
        return manager.results.elementAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids change whenever the results do.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; otherwise a new one is made.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        SearchResult result = (SearchResult) getItem(position);
        view.setText(result.sentence);
        // Passing false here also clears a reused row that was the current one before.
        view.setSelected(position == manager.currentIndex);
        return view;
    }
}
