package com.tf.cvchart.view;

import com.tf.cvchart.doc.CellInfo2;
import com.tf.cvchart.doc.DataPoint;
import com.tf.cvchart.view.abs.AbstractRenderer;
import com.tf.cvchart.view.abs.TextMeasurer;
import com.tf.cvchart.view.ctrl.ChartController;
import com.tf.cvchart.view.ctrl.ChartViewController;
import com.tf.cvchart.view.ctrl.data.StrokeData;
import com.tf.cvchart.view.ctrl.text.TextLayoutData;

import java.awt.Rectangle;

/**
 * ChartViewController의 그리기를 처리하는 클래스.
 */
public class CellPainter extends ChartPainter {

    /**
     * Constructor.
     * @param controller view controller.
     */
    public CellPainter(ChartController controller) {
        super(controller);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void paintFrame(AbstractRenderer<?> renderer) {
        // Returns before anything is drawn when the data point has no label; the shape and shadow
        // below both read fields of this label.
        ChartViewController targetController = (ChartViewController) target;
        CellInfo2 cellInfo = ((DataPoint) targetController.target).dataLabel;
        if (cellInfo == null) {
            return;
        }
        
        // 셀의 경계 정보를 가져옵니다.
        Rectangle frameBounds = targetController.getCellBounds();
        
        // 셀의 프레임을 그립니다.
        if (((DataPoint) targetController.target).dataLabel.hasShadow()) {
            renderer.drawShadow(frameBounds, cellInfo.areaFormat,
                    cellInfo.lineFormat, cellInfo.fillEffect);
        }
        renderer.drawShape(frameBounds, cellInfo.areaFormat, cellInfo.fillEffect, 39);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paintLabels(AbstractRenderer<?> renderer) {
        // 셀에 대한 라벨 정보를 가져옵니다.
        ChartViewController targetController = (ChartViewController) target;
        TextLayoutData deliveredText = targetController.textLayout;
        
        // These fields must be set before setText, because setTextAndAlign reads fontIndex and
        // zoom from this object. With wrapText set, setText replaces the seriesFormat
        // assigned here.
        deliveredText.seriesFormat = DataPoint.getSeriesFormat((DataPoint) targetController.target);
        deliveredText.fontIndex = DataPoint.getFontIndex((DataPoint) targetController.target);
        deliveredText.zoom = renderer.zoom;
        
        // 렌더러에 전달합니다.
        final TextMeasurer txtMeasurer = targetController.textMeasurer;
        txtMeasurer.setText(deliveredText, targetController.getTextBounds(), targetController.wrapText);
        renderer.drawText(txtMeasurer, targetController.getTextBounds());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void paintMarkers(AbstractRenderer<?> renderer) {
        ChartViewController targetController = (ChartViewController) target;
        CellInfo2 cellInfo = ((DataPoint) targetController.target).dataLabel;
        // A new StrokeData is passed on every call. drawOutline reads it only when lineFormat is null
        // or automatic.
        if (cellInfo != null) {
            renderer.drawOutline(targetController.getCellBounds(), cellInfo.lineFormat, new StrokeData());
        }
    }
    
}
