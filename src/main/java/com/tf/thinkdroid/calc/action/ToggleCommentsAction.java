/*
 * Flips whether cell comments are shown across the whole workbook. doIt reads the activity's
 * hidden state, applies the opposite state to each comment through setCommentsHidden, notifies the
 * activity with an event on the active sheet, and stores the new state last.
 */
package com.tf.thinkdroid.calc.action;

import com.tf.cvcalc.doc.CellComment;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.drawing.DefaultShape;
import com.tf.drawing.IShape;
import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calcchart.util.CVMutableEvent;
import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.common.app.TFActivity;

import java.util.Iterator;

/**
 * Toggle the comment visibilities of the workbook.
 */
public final class ToggleCommentsAction extends CalcMenuAction {

  public ToggleCommentsAction(TFActivity activity, int actionID) {
    super(activity, actionID);
  }

  /**
   * The commentsHidden flag holds whether comments are currently hidden. Each call flips it, updates
   * every comment, then sends hideAllComments with the new hidden state.
   */
  @Override
  protected void doIt(ActionArgs args) {
    CalcViewerActivity activity = getCalcActivity();
    if (activity.isCommentsHidden() == true) {
      setCommentsHidden(false);
      CVMutableEvent evt = CVMutableEvent.obtain(activity.getBook().getActiveSheet(),
          "hideAllComments", null, false);
      activity.propertyChange(evt);
      // The event is recycled straight after propertyChange, so it is not used past that call.
      evt.recycle();
      activity.setCommentsHidden(false);
    } else {
      setCommentsHidden(true);
      CVMutableEvent evt = CVMutableEvent.obtain(activity.getBook().getActiveSheet(),
          "hideAllComments", null, true);
      activity.propertyChange(evt);
      evt.recycle();
      activity.setCommentsHidden(true);
    }
  }

  /**
   * Walks every sheet, not only the active one, keeping each comment's hidden field and its
   * shape's VISIBLE property in agreement.
   */
  private void setCommentsHidden(boolean hide) {
    CalcViewerActivity activity = getCalcActivity();
    Workbook wb = activity.getBook();
    for (int i = 0; i < wb.getSheetCount(); ++i) {
      Sheet sheet = wb.getSheet(i);
      Iterator<CellComment> it = sheet.getComments().iterator();
      while (it.hasNext()) {
        CellComment c = it.next();
        c.hidden = hide;
        // The cast requires each comment's shape to be a DefaultShape; any other kind throws
        // ClassCastException.
        DefaultShape shp = (DefaultShape) c.shape;
        shp.setOwnBooleanProperty(IShape.VISIBLE, !hide);
        // Hiding or showing also drops any selection on the comment's shape.
        if (c.shape.isSelected()) {
          c.shape.setSelected(false);
        }
      }
    }
  }

}
