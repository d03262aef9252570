/*
 * Asks where a slideshow should start and then starts it. performAction() returns early when the
 * deck has no slides. Otherwise it inflates a dialog with start-point radio buttons and a
 * presenter-mode switch. The OK handler reads the checked radio button, moves the document state
 * to the chosen slide and calls startSlideShow().
 */
package com.tf.thinkdroid.show.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.show.ShowDocContext;
import com.tf.thinkdroid.show.R;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.common.view.flow.FlowSlideView;

public final class SlideshowDialogAction extends ShowAction {

	public SlideshowDialogAction (ShowActivity showActivity, int actionId) {
		super(showActivity, actionId);
	}

	@Override
	protected final boolean performAction (ActionArgs actionArgs) {
		// slideshow 실행전 슬라이드가 존재하는지 체크한다.
		final ShowActivity showActivity = getShowActivity();
		ShowDocContext showContext = showActivity.getDocumentState();
		if (showContext.getSession().accessor.getSlideCount() == 0) {
			return false;
		}

		LayoutInflater inflater = (LayoutInflater)showActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		CharSequence text = showActivity.getResources().getText( R.string.show_slideshow_dialog_title );
		// If the activity already holds that radio group, the layout is attached to it and the
		// returned view is that group; otherwise the bare layout is returned. Either way, the
		// lookups below search its descendants.
		View view = inflater.inflate( R.layout.show_layout_slideshow_dialog, (ViewGroup)showActivity.findViewById( R.id.show_ui_slide_slideshow_dialog_radiobutton_group ) );

		RadioButton fromBeginningRadiobutton = (RadioButton)view.findViewById( R.id.show_ui_slide_slideshow_dialog_frombeginning_radiobutton );
		// These listeners do nothing; the chosen start point is read from the radio group only
		// when OK is pressed.
		fromBeginningRadiobutton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick (View v) {
			}
		});

		RadioButton fromCurrRadiobutton = (RadioButton)view.findViewById( R.id.show_ui_slide_slideshow_dialog_fromcurrent_radiobutton );
		fromCurrRadiobutton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick (View v) {
			}
		});

		Switch switchView = (Switch)view.findViewById( R.id.show_ui_slide_slideshow_dialog_presenter_mode_switch );
		// The switch always starts unchecked and is enabled only while the activity scrolls
		// vertically. The OK handler does not read its state.
		if (switchView != null) {
			switchView.setChecked( false );
			if (showActivity.isVerticalScrolling()) {
				switchView.setEnabled( true );
			} else {
				switchView.setEnabled( false );
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(showActivity);
		builder.setView( view );
		builder.setTitle( text );

		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick (DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					AlertDialog dialog2 = (AlertDialog)dialog;
					RadioGroup radioGroup = (RadioGroup)dialog2.findViewById( R.id.show_ui_slide_slideshow_dialog_radiobutton_group );
					View radioButton = dialog2.findViewById( radioGroup.getCheckedRadioButtonId() );
					// Index 0 means from the beginning. Any other index takes the current-slide
					// branch.
					int index = radioGroup.indexOfChild( radioButton );
					if (index == 0) {
						showActivity.getDocumentState().moveToSlide(0, false, false, true, false);
					} else {
						// Outside fit-to-page mode, no move is made, so the show starts from
						// whatever slide the document state already holds.
						if (showActivity.getFlowController().fitToPage) {
							int slideNo = ((FlowSlideView)showActivity.findViewById( R.id.show_ui_flow )).getCurrentSlideIndex();
							showActivity.getDocumentState().moveToSlide(slideNo, false, false, true, false);
						}
					}
					// Reached for either choice, after any slide move.
					showActivity.startSlideShow();
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					// The negative button only dismisses the dialog, and the show does not start.
					dialog.dismiss();
				}
			}
		};

		CharSequence positiveLabel = showActivity.getResources().getText( R.string.show_label_ok );
		CharSequence negativeLabel = showActivity.getResources().getText( R.string.show_label_cancel );
		builder.setPositiveButton( positiveLabel, buttonListener );
		builder.setNegativeButton( negativeLabel, buttonListener );
		builder.show();

		return false;
	}
}
