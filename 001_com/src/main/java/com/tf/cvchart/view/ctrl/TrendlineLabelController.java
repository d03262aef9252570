package com.tf.cvchart.view.ctrl;

public final class TrendlineLabelController extends ChartViewController {
    public TrendlineLabelController(com.tf.cvchart.doc.ChartBase chartBase, ChartController parent) {
        super(chartBase, parent);
        this.painter = new com.tf.cvchart.view.TrendlineLabelRenderer(this);
    }
    
    @Override
    public final String getEquation(){
        return ((TrendlineController) this.parent).equationText;
    }

}
