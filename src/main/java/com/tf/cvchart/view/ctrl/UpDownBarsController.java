package com.tf.cvchart.view.ctrl;

import com.tf.cvchart.doc.ChartBase;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.DropBar;
import com.tf.cvchart.view.ctrl.data.ChartData;

/**
 * Adds one child per point, comparing the first and the last series.
 */
public final class UpDownBarsController extends ContainerController {
  public UpDownBarsController(ChartBase model, ChartController parent) {
    super(model, parent);
  }

  @Override
  public final void layout() {
    this.removeAllChildren();
    ChartGroup dLabel = (ChartGroup) this.model;
    DropBar upPoint = dLabel.firstDropBar;
    DropBar downPoint = dLabel.secondDropBar;
    int pCount = ((ChartGroupController) this.parent).data.getPointCount();
    // With one series both ends are the same series, so every bar is a down bar.
    int vSize = ((ChartGroupController) this.parent).data.getSeriesCount() - 1;
    ChartData pVec = ((ChartGroupController) this.parent).data;
    int px = 0;
    while (px < pCount) {
      // compare the first and the last series of each point
      Double v = pVec.getValueAt((byte) 0, 0, px);
      Double cv = pVec.getValueAt((byte) 0, vSize, px);
      if (v != null && cv != null) {
        UpDownBarItem box;
        // Equal values give a down bar.
        if (cv > v) {
          box = new UpDownBarItem(upPoint, this);
          box.direction = 0;
        } else {
          box = new UpDownBarItem(downPoint, this);
          box.direction = 1;
        }
        this.addChild(box);
      } else {
        // A null child keeps each child index equal to its point index.
        this.addChild((ChartController) null);
      }
      ++px;
    }
  }
}
