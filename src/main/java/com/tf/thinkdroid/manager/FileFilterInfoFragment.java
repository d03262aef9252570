/*
 * Shows a per-type document summary: five tappable rows, each with a count of matching files, and
 * opens the full document list for a row when it is tapped. onCreateView builds the rows and shows
 * 0 for every count; onActivityCreated then starts one background count per row, and each task
 * writes its result into that row's count view. Rows, counts and clicks all use the same filter
 * index for a given type.
 */
package com.tf.thinkdroid.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tf.thinkdroid.manager.local.SearchQueries;
import com.tf.thinkdroid.manager.viewer.R;

public class FileFilterInfoFragment extends Fragment implements View.OnClickListener {
	/**
	 * Count labels, one per row, assigned in onCreateView and read in onActivityCreated, which the
	 * fragment lifecycle runs later.
	 */
	private TextView	writeCountView;
	private TextView	calcCountView;
	private TextView	showCountView;
	private TextView	pdfCountView;
	private TextView	hwpCountView;


	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent; the fragment framework attaches the returned view itself.
		View filterInfo = inflater.inflate(R.layout.file_filter_info, null);
		
		filterInfo.findViewById(R.id.file_filter_info_write).setOnClickListener(this);
		writeCountView = (TextView)filterInfo.findViewById(R.id.file_filter_info_write_count);
		writeCountView.setText(String.format("%d", 0));
		
		filterInfo.findViewById(R.id.file_filter_info_calc).setOnClickListener(this);
		calcCountView = (TextView)filterInfo.findViewById(R.id.file_filter_info_calc_count);
		calcCountView.setText(String.format("%d", 0));
		
		filterInfo.findViewById(R.id.file_filter_info_show).setOnClickListener(this);
		showCountView = (TextView)filterInfo.findViewById(R.id.file_filter_info_show_count);
		showCountView.setText(String.format("%d", 0));
		
		filterInfo.findViewById(R.id.file_filter_info_pdf).setOnClickListener(this);
		pdfCountView = (TextView)filterInfo.findViewById(R.id.file_filter_info_pdf_count);
		pdfCountView.setText(String.format("%d", 0));
		
		filterInfo.findViewById(R.id.file_filter_info_hwp).setOnClickListener(this);
		hwpCountView = (TextView)filterInfo.findViewById(R.id.file_filter_info_hwp_count);
		hwpCountView.setText(String.format("%d", 0));
		// The HWP row, its divider and its count are forced visible, overriding whatever
		// visibility the layout declares.
		filterInfo.findViewById(R.id.file_filter_info_hwp_divider).setVisibility(View.VISIBLE);
		filterInfo.findViewById(R.id.file_filter_info_hwp).setVisibility(View.VISIBLE);
		hwpCountView.setVisibility(View.VISIBLE);

		return filterInfo;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		
		// The index given here must match the one onClick sends for the same row, or the count and
		// the list it opens would disagree.
		String selection = SearchQueries.getSelection(activity, 1);
		// THREAD_POOL_EXECUTOR lets the five counts run at once rather than one after another, so
		// results may arrive in any order; each task writes only to its own view.
		new CountTask(activity, writeCountView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selection);
		
		selection = SearchQueries.getSelection(activity, 2);
		new CountTask(activity, calcCountView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selection);
		
		selection = SearchQueries.getSelection(activity, 3);
		new CountTask(activity, showCountView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selection);
		
		selection = SearchQueries.getSelection(activity, 4);
		new CountTask(activity, pdfCountView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selection);
		
		selection = SearchQueries.getSelection(activity, 5);
		new CountTask(activity, hwpCountView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selection);
	}
	
    /**
     * Counts files off the UI thread with the single selection passed to executeOnExecutor, then
     * shows the result on the UI thread in the view given at construction.
     */
    final class CountTask extends AsyncTask<String, Void, Integer> {
    	
    	private Context context;
    	private TextView countView;
    	
    	public CountTask (Context context, TextView countView) {
    		this.context = context;
    		this.countView = countView;
    	}

		@Override
		protected final Integer doInBackground (String... selection) {
			// Only the first argument is read; each caller passes exactly one selection.
			return SearchQueries.countFiles(context, selection[0]);
		}

		@Override
		protected final void onPostExecute (Integer count) {
			countView.setText(String.format("%d", count));
		}
    	
    }


	@Override
	public void onClick (View v) {
		// Clicks from any view other than the five rows do nothing.
		Activity activity = getActivity();
		int id = v.getId();
		// Filter indices: 1 write, 2 calc, 3 show, 4 pdf, 5 hwp.
		if (id == R.id.file_filter_info_write) {
			ActivityHelper.get().startAllDocs(activity, 1);
		} else if (id == R.id.file_filter_info_calc) {
			ActivityHelper.get().startAllDocs(activity, 2);
		} else if (id == R.id.file_filter_info_show) {
			ActivityHelper.get().startAllDocs(activity, 3);
		} else if (id == R.id.file_filter_info_pdf) {
			ActivityHelper.get().startAllDocs(activity, 4);
		} else if (id == R.id.file_filter_info_hwp) {
			ActivityHelper.get().startAllDocs(activity, 5);
		}

	}

}
