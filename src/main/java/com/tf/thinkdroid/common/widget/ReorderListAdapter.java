package com.tf.thinkdroid.common.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * This class delegates list items {@link View}s to a {@link CheckableItemAdapter}
 * and maps item positions while an item is being dragged.
 *
 */
final class ReorderListAdapter extends ListAdapterDelegate {

	/** for notify */
	DataSetObservable dataSetObservable = new DataSetObservable();
	
	/** 이동될 위치 */
	private int checkedPosition = ListView.INVALID_POSITION;

	/** 드래그에 의해 교환될 위치 */
	int dragPosition = ListView.INVALID_POSITION;
	
	/**
	 * Constructs a ReorderListAdapter which associates a specified
	 * Adapter object.
	 * 
	 * @param adapter  A delegated Adapter object.
	 */
	ReorderListAdapter(final ListAdapter adapter) {
		
		// An adapter that is already a CheckableItemAdapter is used as is, so item views are never
		// wrapped twice.
		super(adapter instanceof CheckableItemAdapter? adapter :
			  new CheckableItemAdapter(adapter));	// for CheckableItemAdapter
	}
	
	final boolean hasCheckedItem() {
		return 0 <= checkedPosition;
	}
	
	/**
	 * Checking takes effect only when nothing is checked, and the inner test then only rejects
	 * INVALID_POSITION. Both positions start equal, so the mapping is the identity until
	 * dragPosition moves. Each change notifies the observers.
	 */
	final void setReorderState(final boolean checked, final int position) {
		if (checked) {
			if (!hasCheckedItem()) {	// checkedPosition가 유효하지 않은 경우
				if (position != checkedPosition) {
					checkedPosition = position;
					dragPosition = position;
					dataSetObservable.notifyChanged();
				}
			}
		} else {
			if (hasCheckedItem()) {	// checkedPosition가 유효한 경우
				checkedPosition = ListView.INVALID_POSITION;
				dragPosition = ListView.INVALID_POSITION;
				dataSetObservable.notifyChanged();
			}
		}
	}
	
	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public final Object getItem(int position) {
		return super.getItem(hasCheckedItem()? mapPosition(position) : position);
	}
	
	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public final long getItemId(int position) {
		return super.getItemId(hasCheckedItem()? mapPosition(position) : position);
	}
	
	/**
	 * @see android.widget.Adapter#getItemViewType(int)
	 */
	@Override
	public final int getItemViewType(int position) {
		return super.getItemViewType(hasCheckedItem()? mapPosition(position) : position);
	}
	
	/**
	 * @see android.widget.Adapter#getView(int, View, ViewGroup)
	 */
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		if (hasCheckedItem()) {
			final View child = super.getView(mapPosition(position), convertView, parent);
			// The slot at dragPosition is hidden, leaving an empty gap.
			child.setVisibility(position == dragPosition ? View.INVISIBLE : View.VISIBLE);
			return child;
		} else {
			final View child = super.getView(position, convertView, parent);
			// Recycled views may have been hidden during a drag, so visibility is restored.
			child.setVisibility(View.VISIBLE);
			return child;
		}
	}
	
	/**
	 * 주어진 index를 checked된 index와 drag된 position을 고려하여 매핑된 위치로 변경해 주는 메소드.
	 */
	private int mapPosition(final int position) {
		// Shifts the items between checked and drag by one and puts the checked item at drag. For
		// checked=2, drag=5: positions 2..4 show items 3..5, and position 5 shows item 2. For
		// drag=1, checked=4: positions 2..4 show items 1..3, and position 1 shows item 4.
		final int checked = checkedPosition;
        final int drag = dragPosition;
        if (drag != checked) {
        	if (drag < checked) {		// drag가 checked보다 위쪽인 경우
        		if (position >= drag && position <= checked) {
	        		if (position != drag) {
	        			return position - 1;
	        		} else {	// position == drag
	                    return checked;
	                }
        		}
        	} else {					// drag가 checked보다 아래쪽인 경우
        		if (position >= checked && position <= drag) {
	        		if (position != drag) {
	        			return position + 1;
	        		} else {
	                    return checked;
	                }
        		}
        	}
        }
        return position;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void registerDataSetObserver(final DataSetObserver observer) {
		// Registered on both, so the observer hears the wrapped adapter's changes and
		// reorder-state changes.
		super.registerDataSetObserver(observer);
		dataSetObservable.registerObserver(observer);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void unregisterDataSetObserver(final DataSetObserver observer) {
		// If the delegate throws, the local unregister is skipped as well.
		try {
			super.unregisterDataSetObserver(observer);
			dataSetObservable.unregisterObserver(observer);
		} catch (IllegalStateException e) {
			// the observer was not registered; ignored
		}
	}
}
