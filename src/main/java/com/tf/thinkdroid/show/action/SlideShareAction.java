/*
 * Narrows ShareAction to the slides selected in the flow view and goes straight to export options,
 * skipping the share item list. performAction() copies the "FLOW_VIEW_SELECT_LIST" argument into
 * selectedSlides when the flow view fits to page. getSelectedIndices() prefers the flow view's
 * lastView and falls back to that copy.
 */
package com.tf.thinkdroid.show.action;

import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.pdf.export.TfPdfWriter;
import com.tf.thinkdroid.show.R;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.common.view.flow.FlowSlideView;

import java.util.ArrayList;

/**
 * Open Send dialog
 */
public final class SlideShareAction extends ShareAction {

	private ArrayList<Integer> selectedSlides = new ArrayList<Integer>();

	public SlideShareAction (ShowActivity showActivity, int actionid) {
		super(showActivity, actionid);
	}

	@Override
	protected final boolean performAction (final ActionArgs actionArgs) {
		// Cleared on each call so a previous share's selection is never reused. Outside
		// fit-to-page, the list stays empty.
		selectedSlides.clear();
		if (getShowActivity().getFlowController().fitToPage) {
			// In fit-to-page mode actionArgs must be non-null, because get is called on it
			// directly.
			Object selectedList = actionArgs.get("FLOW_VIEW_SELECT_LIST");
			if ( selectedList != null && selectedList instanceof ArrayList ) {
				@SuppressWarnings("unchecked")
				ArrayList<Integer> selected = (ArrayList<Integer>)selectedList;
				for (int i = 0; i < selected.size(); i++) {
					selectedSlides.add( selected.get( i ) );
				}
			}
		}

		if (android.os.Build.VERSION.SDK_INT < 19) {
			TfPdfWriter.isLoadedPdfLib();
		}
		showExportOptions();
		return false;
	}

	@Override
	protected final void showExportOptions () {
		if(getShowActivity().getFlowController().fitToPage) {
			FlowSlideView flowView = (FlowSlideView)getShowActivity().findViewById( R.id.show_ui_flow );
			// When lastView holds exactly one entry, sharing goes to ShareItemAction instead of
			// the options dialog.
			if(flowView.lastView.size() == 1) {
				ShareItemAction action = new ShareItemAction(getShowActivity(), R.id.show_action_share );
				action.action(new ActionArgs());
				return;
			}
		}
		super.showExportOptions();
	}

	@Override
	protected final Integer[] getSelectedIndices () {
		if (getShowActivity().getFlowController().fitToPage) {
			FlowSlideView flowView = (FlowSlideView)getShowActivity().findViewById( R.id.show_ui_flow );
			ArrayList<Integer> selectedList = flowView.lastView;
			// Example: an empty lastView and selectedSlides [1, 4] give {1, 4}. Outside
			// fit-to-page, null means all slides.
			if(selectedList.size() == 0) selectedList = selectedSlides;
			Integer[] selected = new Integer[selectedList.size()];
			for (int i = 0; i < selectedList.size(); i++) {
				selected[i] = selectedList.get( i ) ;
			}
			return selected;
		}
		return null;
	}
}
