/*
 * Builds one drop bar per category point by comparing the first and last series values at that
 * point. Points where either value is missing get a null child, so child index always equals point
 * index.
 */
package com.tf.cvchart.view.ctrl;

import com.tf.cvchart.doc.ChartBase;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.DropBar;
import com.tf.cvchart.view.ctrl.data.ChartData;

public final class UpDownBarsController extends ContainerController {
  public UpDownBarsController(ChartBase model, ChartController parent) {
    super(model, parent);
  }

  @Override
  public final void layout() {
    this.removeAllChildren();
    ChartGroup group = (ChartGroup) this.model;
    DropBar upBars = group.firstDropBar;
    DropBar downBars = group.secondDropBar;
    int pointCount = ((ChartGroupController) this.parent).data.getPointCount();
    int lastSeries = ((ChartGroupController) this.parent).data.getSeriesCount() - 1;
    ChartData data = ((ChartGroupController) this.parent).data;
    int px = 0;
    while (px < pointCount) {
      // compare the first and the last series of each point
      Double v = data.getValueAt((byte) 0, 0, px);
      Double cv = data.getValueAt((byte) 0, lastSeries, px);
      if (v != null && cv != null) {
        UpDownBarItem box;
        // Equal values give a down bar, so first 10 and last 12 give an up bar, but 10 and 10 give
        // a down bar.
        if (cv > v) {
          box = new UpDownBarItem(upBars, this);
          box.direction = 0;
        } else {
          box = new UpDownBarItem(downBars, this);
          box.direction = 1;
        }
        this.addChild(box);
      } else {
        this.addChild((ChartController) null);
      }
      ++px;
    }
  }
}
