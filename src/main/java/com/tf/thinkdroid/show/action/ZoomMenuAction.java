package com.tf.thinkdroid.show.action;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.common.R;
import com.tf.thinkdroid.show.common.view.FlowViewScroller;
import com.tf.thinkdroid.show.common.view.flow.FlowSlideView;

public final class ZoomMenuAction extends ShowAction {

	public ZoomMenuAction (ShowActivity showActivity, int actionId) {
		super(showActivity, actionId);
		// Field initializers run before this loop even though they are declared below. Labels
		// follow percentSignFirst, e.g. "150%" or "%150". zoomLabels and zoomValues must stay the
		// same length.
		StringBuilder nStr = new StringBuilder(); //number string
		for(int i=0; i<zoomLabels.length; i++) {
			nStr.delete(0, nStr.length());
			if(showActivity.percentSignFirst == true) {
				nStr.append("%");
				nStr.append(zoomValues[i]);
			} else {
				nStr.append(zoomValues[i]);
				nStr.append("%");
			}
			zoomLabels[i] = nStr.toString();
		}
	}

	private String[] zoomLabels = new String[5];
	/**
	 * Percentages of the base zoom. The first entry resets the zoom instead of scaling to it.
	 */
	private int[] zoomValues = new int[] { 100, 150, 200, 300, 400 };
	private ArrayAdapter<String> zoomAdapter;
	private ListView zoomList;
	private Dialog zoomDialog;

	@Override
	protected final boolean performAction (ActionArgs actionArgs) {
		final ShowActivity showActivity = getShowActivity();
		zoomAdapter = new ArrayAdapter<String>( showActivity, android.R.layout.simple_list_item_1, zoomLabels );
		zoomDialog = new Dialog( showActivity );
		zoomDialog.setContentView( R.layout.show_layout_zoom_menu );
		zoomDialog.setTitle( showActivity.getResources().getString( R.string.zoom ) );
		zoomList = (ListView)zoomDialog.findViewById( R.id.zoom_menu_list );
		zoomList.setAdapter( zoomAdapter );

		zoomList.setSelector( R.drawable.actionbar_item_bg );
		zoomList.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick (AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
				int iterator = zoomValues[paramInt];
				float zoomValue;
				float newZoom;

				com.tf.thinkdroid.show.ShowZoomController pageManager;
				int xScrollOfset;
				int yScrollOfset;

				if (showActivity.isPortrait() && showActivity.getFlowController().fitToPage) {
					FlowViewScroller fScroller = showActivity.getFlowScroller();
					FlowSlideView mSlideView = showActivity.getFlowSlideView();

					float oldZoom;

					zoomValue = mSlideView.getFitZoom();
					// Target zoom as a fraction: with a fit zoom of 0.5, choosing 200 gives 1.0.
					newZoom = iterator * zoomValue / 100;

					// Factor from the current zoom to the target. With fit 0.5 and current 0.75
					// (rounded to 150%), choosing 200 gives 200/150, about 1.33. A current zoom
					// that rounds to 0% gives an infinite factor.
					oldZoom = (float)iterator / (float)(Math.round( mSlideView.getCurrentZoom() / zoomValue * 100 ));

					if (paramInt == 0) {
						fScroller.zoomAtCenter();
					} else {
						xScrollOfset = mSlideView.getWidth() / 2;
						yScrollOfset = mSlideView.getHeight() / 2;
						fScroller.zoomTo(oldZoom, xScrollOfset, yScrollOfset);
					}
					mSlideView.updateZoom();

				} else {
					pageManager = showActivity.getPageManager();
					zoomValue = pageManager.zoomState.computeFitZoom();

					newZoom = iterator * zoomValue / 100;

					// The first item resets through the page manager instead of setting newZoom.
					if (paramInt == 0) {
						showActivity.getShowState().deactivate();
						pageManager.refreshZoom(true);

					} else {
						pageManager.setZoom(newZoom);
						pageManager.fullScreenMode = true;
					}
				}
				showActivity.showZoomPercent(newZoom, zoomValue);
				zoomDialog.dismiss();
			}
		} );
		zoomDialog.show();
		return false;
	}
}
