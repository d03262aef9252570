/*
 * Handles taps on the slide drawer handle button. It reads whether the drawer view is currently
 * gone, then sets the activity's drawerEnabled flag, the button's talkback description and the
 * arrow icon to match, and turns play mode off.
 */
package com.tf.thinkdroid.show.view;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;

import com.tf.thinkdroid.show.R;
import com.tf.thinkdroid.show.ShowViewerActivity;

public final class DrawerToggleListener implements View.OnClickListener {

    final ShowViewerActivity activity;
    final ImageButton button;

    public DrawerToggleListener(ShowViewerActivity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        // If the activity has no drawer view, the tap does nothing at all, not even the play mode
        // change.
        View drawer = activity.findViewById(R.id.show_drawer);
        if (drawer != null) {
            Resources resources = activity.getResources();

            // This method does not change the drawer's visibility. A gone drawer sets
            // drawerEnabled to true with the unfold description, and a visible drawer sets it to
            // false with the fold description.
            if (drawer.getVisibility() == View.GONE) {
                activity.drawerEnabled = true;
                button.setContentDescription(resources
                        .getString(R.string.show_talkback_slide_unfold));
                // The arrow image mirrors in right-to-left layouts: left here becomes right there,
                // and the reverse.
                if (activity.rtl == false) {
                    button.setImageResource(R.drawable.btn_slide_preview_handler_arrow_left);

                } else {
                    button.setImageResource(R.drawable.btn_slide_preview_handler_arrow_right);
                }

            } else {
                activity.drawerEnabled = false;
                button.setContentDescription(resources
                        .getString(R.string.show_talkback_slide_fold));
                if (activity.rtl == false) {
                    button.setImageResource(R.drawable.btn_slide_preview_handler_arrow_right);
                } else {
                    button.setImageResource(R.drawable.btn_slide_preview_handler_arrow_left);
                }
            }
            activity.setPlayMode(false);
        }
    }
}
