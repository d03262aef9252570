/*
 * Hosts a SortByDialog in a retained fragment and reports its result to the listener when the
 * dialog closes. The fragment keeps the last positions passed to its setters and applies them to
 * each dialog it creates. The setters also update a dialog that is already showing.
 */
package com.tf.thinkdroid.manager.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class SortByDialogFragment extends TFDialogFragment {

	private int sortOrder = 0;
	private int sortBy = 0;
	public OnSortByDismissListener listener;

	public interface OnSortByDismissListener {
		public void onSortChanged(boolean isConfirmed, int order, int by);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		SortByDialog sortByDlg = new SortByDialog(getActivity());

		sortByDlg.setSortBy(sortBy);
		sortByDlg.setSortOrder(sortOrder);

		return sortByDlg;		
	}
	
	/**
	 * Both branches pass the dialog's current selections and differ only in the flag, and order
	 * comes before by in the callback.
	 */
	public void onDismiss(DialogInterface dialog) {
		SortByDialog sd = (SortByDialog)dialog;
		if (listener != null && sd != null) {
			if (sd.confirmed == 1) {
				listener.onSortChanged(true, sd.getSortOrder(), sd.getSortBy());
			} else {
				listener.onSortChanged(false, sd.getSortOrder(), sd.getSortBy());
			}
		}
		super.onDismiss(dialog);
	}

	public final void setSortBy(int sortBy) {
		
		if (getDialog() != null) {
	    	((SortByDialog)getDialog()).setSortBy(sortBy);
		}
		this.sortBy = sortBy;
	}
	
	public final void setSortOrder(int sortOrder) {
		
		if (getDialog() != null) {
	    	((SortByDialog)getDialog()).setSortOrder(sortOrder);
		}
		this.sortOrder = sortOrder;
	}
}
