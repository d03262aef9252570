/*
 * Menu action that runs one of two SaveController exports, chosen by the format fixed at
 * construction.
 */
package com.tf.thinkdroid.calc.action;

import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.common.app.TFActivity;

/**
 * Exports the active sheet's pages through SaveController: as PNG images in a zip file that is
 * then mailed (ZIP), or as a PDF file (PDF).
 */
public final class ExportAction extends CalcMenuAction {

  public static final int ZIP = 1;

  public static final int PDF = 2;

  private final int format;

  public ExportAction(TFActivity activity, int actionId, int format) {
    super(activity, actionId);
    this.format = format;
  }

  @Override
  protected void doIt(ActionArgs args) {
    SaveController controller = new SaveController(getCalcActivity());
    // Any format other than PDF, ZIP included, takes the exportDocument path.
    if (format == PDF) {
      controller.exportPdf();
    } else {
      controller.exportDocument(1, 0);
    }
  }
}
