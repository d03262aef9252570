/*
 * Builds the outline shapes a plot plane is drawn and bounded by, from the projected vertices of
 * the chart's 3D view. updateBounds reads light mode from the ChartCtrl three parents up, then
 * picks its work from the parent PlotController's plane type and rotation. Type 0 traces a
 * four-vertex front face. Type 1 also joins that face with the default face's outline. Both need
 * `parent` to be a PlotController and `parent.parent.parent` a ChartCtrl whose view3D already
 * holds a chart3D.
 */
package com.tf.cvchart.view.ctrl;

import com.tf.awt.geom.area.AreaUnion;
import com.tf.cvchart.view.ctrl.chart3d.Chart3D;

// for calculating and storing the bounds for the chart plots
public final class PlaneBoundsController extends ChartController {
    /**
     * shape handed out as the plane's overall bounds; for plane type 1 in full mode it covers the
     * front face and the default-face outline together.
     */
    private java.awt.b boundsShape;
    public java.awt.b frontShape, projectedShape;
    
    // for lightweight bounds
    public boolean useSimpleMode = false;

    public PlaneBoundsController(com.tf.cvchart.doc.ChartBase chartBase, ChartController parent){
        super(chartBase, parent);
        this.painter = new com.tf.cvchart.view.PlaneBoundsRenderer(this);
    }
    
    /**
     * Plane types other than 0 and 1 leave every shape untouched, and so does type 0 in simple
     * mode, so the shapes from an earlier call stay in place.
     */
    public final void updateBounds(){
        // check if we're running in light mode for chart rendering, as this affects
        // how we calculate its boundaries as well.
        this.useSimpleMode = ((ChartCtrl) this.parent.parent.parent).isLightMode();
        
        // vertex indices of the face corners; by default the path goes through 0, 4, 7 and 3 (x1,
        // y, x, z1).
        int x = 7, y = 4, z1 = 3, x1 = 0;
        switch (this.getViewType()){
            case 0:
                if (!useSimpleMode){
                    Chart3D chart3D = this.getChart3D();
                    // with zero rotation the corners 0, 1, 2 and 3 are used instead.
                    if (this.isAxisAligned()){
                        x = 2;
                        y = 1;
                    }
                    
                    java.awt.geom.g path = new java.awt.geom.g();
                    path.a(chart3D.getX(0), chart3D.getY(0));
                    path.b(chart3D.getX(y), chart3D.getY(y));
                    path.b(chart3D.getX(x), chart3D.getY(x));
                    path.b(chart3D.getX(3), chart3D.getY(3));
                    path.a();
                    this.frontShape = path;
                    this.boundsShape = this.frontShape;
                    break;
                }
                break;
            case 1:
                if (!useSimpleMode){
                    Chart3D chart3D = this.getChart3D();
                    if (this.isAxisAligned()){
                        x = 2;
                        y = 1;
                    }else if (!chart3D.isStandardPlane()){
                        // a non-standard plane moves the face to corners 1, 5, 6 and 2.
                        y = 5;
                        x = 6;
                        z1 = 2;
                        x1 = 1;
                    }
                    
                    java.awt.geom.g path = new java.awt.geom.g();
                    path.a(chart3D.getX(x1), chart3D.getY(x1));
                    path.b(chart3D.getX(y), chart3D.getY(y));
                    path.b(chart3D.getX(x), chart3D.getY(x));
                    path.b(chart3D.getX(z1), chart3D.getY(z1));
                    path.a();
                    this.frontShape = path;
                
                    Chart3D chart3D1 = this.getChart3D();
                    // the default face's outline is joined with the front face below, so the
                    // bounds cover both.
                    this.projectedShape = chart3D1.getOutline(chart3D1.getDefaultFace());
                    java.awt.geom.b frontArea = new java.awt.geom.b(this.frontShape);
                    java.awt.geom.b projectedArea = new java.awt.geom.b(this.projectedShape);
                
                    // union the two bounds shapes
                    frontArea.a = new AreaUnion().apply(frontArea.a, projectedArea.a);
                    frontArea.b = null;
                    this.boundsShape = frontArea;
                    break;
                }
                // in light mode only the outline from getOutline(true) is kept, and projectedShape
                // is not refreshed.
                this.frontShape = getChart3D().getOutline(true);    // use simple mode
                this.boundsShape = this.frontShape;
                break;  
        }
    }

    private boolean isAxisAligned(){
        // any non-zero rotation counts as not aligned.
        return ((PlotController) this.parent).getRotation() == 0;
    }
    
    public final byte getViewType(){
        return ((PlotController) this.parent).getPlaneType();
    }
        
    private Chart3D getChart3D(){
        // the 3D geometry is shared with the whole chart, not owned by this controller.
        return ((ChartCtrl) this.parent.parent.parent).view3D.chart3D;
    }
}
