/*
 * Shows a dialog of zoom levels, read from a resource array of percentages, and applies the chosen
 * one to the calc view. The constructor turns the percentages into factors once; doIt builds a
 * label per factor and shows the dialog with this action as its click listener, and onClick maps
 * the clicked position back into the same array.
 */
package com.tf.thinkdroid.calc.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ListView;

import com.tf.common.i18n.LocaleProvider;
import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.common.app.TFActivity;

public final class ShowZoomDialogAction extends CalcMenuAction implements DialogInterface.OnClickListener {

  /** zoom rate */
  private float[] zooms;

  public ShowZoomDialogAction(TFActivity activity, int actionId) {
    super(activity, actionId);
    int[] extZooms = activity.getResources().getIntArray(R.array.calc_extended_zoom_values);
    zooms = new float[extZooms.length];
    for (int i = 0; i < zooms.length; i++) {
      // Percentages become factors, so 150 is stored as 1.5.
      zooms[i] = extZooms[i] / 100F;
    }
  }

  @Override
  protected void doIt(ActionArgs args) {

    int zoomslen = zooms.length;
    String[] items = new String[zoomslen];
    for (int i = 0; i < zoomslen; i++) {
      // Labels put the percent sign last, as in 150%, except for the ar, iw and fa locale
      // languages, where it comes first, as in %150.
      if (!LocaleProvider.getLocale().getLanguage().equals("ar")
          && !LocaleProvider.getLocale().getLanguage().equals("iw")
          && !LocaleProvider.getLocale().getLanguage().equals("fa"))
        items[i] = (int) (zooms[i] * 100) + "%";
      else
        items[i] = "%" + (int) (zooms[i] * 100);
    }

    AlertDialog.Builder b = new AlertDialog.Builder(getCalcActivity());
    b.setTitle(R.string.zoom);
    b.setItems(items, this);
    AlertDialog dialog = b.create();

    ListView list = dialog.getListView();
    list.setSelector(getCalcActivity().getResources().getDrawable(com.tf.thinkdroid.calc.viewer.R.drawable.actionbar_item_bg));
    // Full screen - no status bar!
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    dialog.show();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    float select;
    try {
      select = zooms[which];
    } catch (RuntimeException e) {
      Log.e("ShowZoomDialog", "unexpected exception", e);
      return;
    } finally {
      // Runs even on the early return, so the dialog closes whether or not the index was valid.
      dialog.dismiss();
    }
    getCalcActivity().getSheetBookView().autoZoom = false;
    // Picking the sheet's current zoom only shows the zoom popup; any other value sets the new
    // zoom.
    if (select == getCalcActivity().getBook().getActiveSheet().getZoom()) {
      getCalcActivity().showZoomPopup(select);
    } else {
      getCalcActivity().setZoom(select);
    }
  }
}
