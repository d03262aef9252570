/*
 * Shows a list of zoom presets and applies the one picked. The constructor builds labels from
 * zoomValues, placing the percent sign before or after the number according to percentSignFirst.
 * performAction() builds a fresh dialog on each call. Its item handler zooms the flow slide view
 * in portrait fit-to-page mode, or the page manager otherwise, and then displays the resulting
 * percent.
 */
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
		// Field initializers run before this body, so both arrays already exist here. Labels and
		// values share an index, five each. Example: 150 becomes "150%", or "%150" when
		// percentSignFirst is set.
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
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				int percent = zoomValues[position];
				float fitZoom;
				float newZoom;

				com.tf.thinkdroid.show.ShowZoomController pageManager;
				int centerX;
				int centerY;

				if (showActivity.isPortrait() && showActivity.getFlowController().fitToPage) {
					FlowViewScroller scroller = showActivity.getFlowScroller();
					FlowSlideView slideView = showActivity.getFlowSlideView();

					float zoomFactor;

					fitZoom = slideView.getFitZoom();
					// The new zoom is a percent of the fit zoom. Example: fit 0.5 at 200% gives
					// 1.0.
					newZoom = percent * fitZoom / 100;

					// The factor is relative to the current percent of fit. Example: at 100% of
					// fit, picking 300 gives 3.0, and at 200%, picking 400 gives 2.0.
					zoomFactor = (float)percent / (float)(Math.round( slideView.getCurrentZoom() / fitZoom * 100 ));

					// Position 0 (100%) re-centers through zoomAtCenter instead of scaling around
					// the view center.
					if (position == 0) {
						scroller.zoomAtCenter();
					} else {
						centerX = slideView.getWidth() / 2;
						centerY = slideView.getHeight() / 2;
						scroller.zoomTo(zoomFactor, centerX, centerY);
					}
					slideView.updateZoom();

				} else {
					pageManager = showActivity.getPageManager();
					fitZoom = pageManager.zoomState.computeFitZoom();

					newZoom = percent * fitZoom / 100;

					if (position == 0) {
						// At 100%, the show state is deactivated and the zoom refreshed instead of
						// set. fullScreenMode is turned on only for the larger presets.
						showActivity.getShowState().deactivate();
						pageManager.refreshZoom(true);

					} else {
						pageManager.setZoom(newZoom);
						pageManager.fullScreenMode = true;
					}
				}
				// Both branches report newZoom against fitZoom, including the 100% reset path.
				showActivity.showZoomPercent(newZoom, fitZoom);
				zoomDialog.dismiss();
			}
		} );
		zoomDialog.show();
		return false;
	}
}
